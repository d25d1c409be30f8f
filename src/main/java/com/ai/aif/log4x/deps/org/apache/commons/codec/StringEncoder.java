package com.ai.aif.log4x.deps.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Commons Codec <code>StringEncoder</code> interface. Defines the common
 * encoding methods for String encoders.
 *
 * <p>
 * A <code>String</code> Encoder is a converter between <code>String</code> and
 * <code>String</code>. For instance you may want to {@link StringEncoder} an
 * email header or a URL.
 * </p>
 */
public interface StringEncoder extends Encoder {
	/**
	 * Encodes a String and returns a String.
	 *
	 * @param source
	 *            the String to encode
	 * @return the encoded String
	 * @throws EncoderException
	 *             thrown if there is an error condition during the Encoding
	 *             process.
	 */
	String encode(String source) throws EncoderException;
}
