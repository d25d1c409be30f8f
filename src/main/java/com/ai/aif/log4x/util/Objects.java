/*
 * Converts an untyped value to long: a Number is taken directly, truncating 3.7 to 3, and anything
 * else is parsed from its string form.
 */
package com.ai.aif.log4x.util;

/**
 * Conversions of values that may be missing.
 */
public final class Objects {

	private Objects() {
	}

	/**
	 * The value as a long, or the default when it is null or not a number.
	 */
	public static long toLong(Object value, Long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			// Null turns into the text null, which fails to parse and lands here; defaultValue
			// must not be null, since it is unboxed to the long result.
			return defaultValue;
		}
	}
}
