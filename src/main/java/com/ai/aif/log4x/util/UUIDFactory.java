/*
 * Makes random identifiers from UUID.randomUUID with the dashes stripped, which leaves 32
 * lowercase hex characters.
 */
package com.ai.aif.log4x.util;

import java.util.UUID;

/**
 * Identifiers for traces and names.
 */
public final class UUIDFactory {

	private UUIDFactory() {
	}

	/**
	 * A random UUID as 32 hex digits, without dashes.
	 */
	public static String createUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
