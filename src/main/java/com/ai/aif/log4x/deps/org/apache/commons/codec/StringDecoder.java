package com.ai.aif.log4x.deps.org.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

/**
 * Commons Codec <code>StringDecoder</code> interface. Defines the common
 * decoding methods for String decoders.
 *
 * <p>
 * A <code>String</code> Decoder is a converter between <code>String</code> and
 * <code>String</code>. For instance you may want to {@link StringDecoder} an
 * email header or a URL.
 * </p>
 */
public interface StringDecoder extends Decoder {
	/**
	 * Decodes a String and returns a String.
	 *
	 * @param source
	 *            the String to decode
	 * @return the decoded String
	 * @throws DecoderException
	 *             thrown if there is an error condition during the Decoding
	 *             process.
	 */
	String decode(String source) throws DecoderException;
}
