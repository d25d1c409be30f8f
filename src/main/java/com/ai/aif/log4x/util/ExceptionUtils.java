/*
 * Formats a throwable for one-line logging; null gives an empty result, and a null message leaves
 * nothing after the colon, e.g. new IOException() gives IOException: followed by a space.
 */
package com.ai.aif.log4x.util;

/**
 * Exception helpers.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * "SimpleClassName: message", for one-line logs.
	 */
	public static String getMessage(Throwable t) {
		if (t == null) {
			return "";
		}
		return t.getClass().getSimpleName() + ": " + (t.getMessage() == null ? "" : t.getMessage());
	}
}
