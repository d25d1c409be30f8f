/*
 * Pulls one value out of JSON text with a regular expression rather than a parser, so nesting is
 * ignored and the first match anywhere in the text wins.
 */
package com.ai.aif.log4x.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads single values out of JSON text without parsing all of it.
 */
public final class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * The first value of the key that is a string or a bare literal (number, boolean); null when
	 * the key is absent or its value is an object or array. A string keeps its escapes.
	 */
	public static String foundSimpleValue(String json, String key) {
		if (json == null || key == null) {
			return null;
		}
		// Group 1 takes a quoted string and steps over backslash escapes; group 2 takes an
		// unquoted run that stops at whitespace, a comma, a quote or a bracket, so "n": 12} gives
		// 12.
		Matcher matcher = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s,}\\]\"{\\[]+))")
				.matcher(json);
		if (!matcher.find()) {
			return null;
		}
		return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
	}
}
