package com.ai.aif.log4x.deps.org.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

/**
 * Commons Codec <code>BinaryDecoder</code> interface. Defines the decoding of
 * raw binary input to byte[].
 *
 * <p>
 * A Decoder is a converter between byte[] and Object.
 * </p>
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * Decodes a byte array and returns the results as a byte array.
	 *
	 * @param source
	 *            A byte array which has been encoded with the appropriate
	 *            encoder
	 * @return a byte array that contains decoded content
	 * @throws DecoderException
	 *             A decoder exception is thrown if a Decoder encounters a failure
	 *             condition during the decode process.
	 */
	byte[] decode(byte[] source) throws DecoderException;
}
