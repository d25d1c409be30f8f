/*
 * Holds the shared UTF-8 charset constant; the class cannot be instantiated.
 */
package com.ai.aif.log4x.util;

import java.nio.charset.Charset;

/**
 * Charsets log4x uses.
 */
public final class Charsets {

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	private Charsets() {
	}
}
