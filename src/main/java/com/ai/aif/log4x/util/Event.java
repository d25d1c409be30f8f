/*
 * Mutable name-to-bytes map; addValue returns this for chaining, a repeated name replaces the
 * earlier value, and an absent name reads as null.
 */
package com.ai.aif.log4x.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One record read from a resend file: named raw values, e.g. "line" for the line's bytes.
 */
public class Event {
	private final Map<String, byte[]> values = new HashMap<String, byte[]>();

	public Event addValue(String name, byte[] value) {
		values.put(name, value);
		return this;
	}

	public byte[] getValue(String name) {
		return values.get(name);
	}
}
