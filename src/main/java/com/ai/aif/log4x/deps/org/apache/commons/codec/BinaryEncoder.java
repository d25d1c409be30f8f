package com.ai.aif.log4x.deps.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Commons Codec <code>BinaryEncoder</code> interface. Defines common encoding
 * methods for byte array encoders.
 * <p>
 * An Encoder is a converter between two objects in the same type system, e.g.
 * byte[] to byte[]. For instance an implementation could transform one byte
 * array to another byte array by XOR'ing with a given array.
 * </p>
 */
public interface BinaryEncoder extends Encoder {

	/**
	 * Encodes a byte array and return the encoded data as a byte array.
	 *
	 * @param source
	 *            Data to be encoded
	 * @return A byte array containing the encoded data
	 * @throws EncoderException
	 *             thrown if the Encoder encounters a failure condition during the
	 *             encoding process.
	 */
	byte[] encode(byte[] source) throws EncoderException;
}
