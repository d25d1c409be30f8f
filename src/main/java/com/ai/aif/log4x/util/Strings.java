/*
 * Null-tolerant string utilities: emptiness and blank tests, comparisons, splitting, clamped
 * substrings, replacing and quoting, plus setting lookups in system properties and then the
 * environment. Most methods accept null as normal input and return null, false or the input
 * unchanged instead of throwing.
 */
package com.ai.aif.log4x.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe string helpers.
 */
public final class Strings {

	/**
	 * Read once at class load; falls back to a bare newline when the property is unset.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private Strings() {
	}

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * Null and the empty string both count as blank, as does a string made only of whitespace such
	 * as tabs or newlines.
	 */
	public static boolean isBlank(CharSequence cs) {
		if (cs != null) {
			for (int i = 0; i < cs.length(); i++) {
				if (!Character.isWhitespace(cs.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence cs) {
		return !isBlank(cs);
	}

	public static String defaultIfBlank(String str, String defaultStr) {
		return isBlank(str) ? defaultStr : str;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean endsWith(String str, String suffix) {
		return str != null && suffix != null && str.endsWith(suffix);
	}

	/**
	 * True for a non-empty string of digits only.
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts digits of other scripts, not only 0 to 9; a sign is
			// never accepted, so -1 is false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The system property of that name, else the environment variable.
	 */
	public static String getPropertyOrEnv(String key) {
		String value = System.getProperty(key);
		// A system property wins even when it is empty; only a missing property falls through to
		// the environment.
		return value != null ? value : System.getenv(key);
	}

	public static String getPropertyOrEnv(String key, String defaultValue) {
		String value = getPropertyOrEnv(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * Null elements become empty fields that still get their separator, so a, null, c gives a,,c.
	 */
	public static String join(Iterator<?> iterator, char separator) {
		StringBuilder buf = new StringBuilder();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj != null) {
				buf.append(obj);
			}
			if (iterator.hasNext()) {
				buf.append(separator);
			}
		}
		return buf.toString();
	}

	/**
	 * Splits at any of the separator characters, keeping empty fields: "a##c" gives a, "", c.
	 */
	public static String[] splitPreserveAllTokens(String str, String separatorChars) {
		if (str == null) {
			return null;
		}
		// Empty input gives no fields at all rather than one empty field.
		if (str.isEmpty()) {
			return new String[0];
		}
		List<String> fields = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < str.length(); i++) {
			// Each character of separatorChars is a separator on its own, and a trailing separator
			// yields a trailing empty field: "a#" gives a and "".
			if (separatorChars.indexOf(str.charAt(i)) >= 0) {
				fields.add(str.substring(start, i));
				start = i + 1;
			}
		}
		fields.add(str.substring(start));
		return fields.toArray(new String[0]);
	}

	/**
	 * Like String.substring, with the bounds clamped to the string; null gives null.
	 */
	public static String substring(String str, int start, int end) {
		if (str == null) {
			return null;
		}
		// Negative indexes are clamped to 0 instead of counting from the end: ("abc", -1, 2) gives
		// ab, and ("abc", 2, 1) gives an empty string.
		end = Math.min(end, str.length());
		start = Math.max(start, 0);
		return start > end ? "" : str.substring(start, end);
	}

	/**
	 * Delegates to substring with the same clamping.
	 */
	public static String subString(String str, int start, int end) {
		return substring(str, start, end);
	}

	public static String substringBefore(String str, String separator) {
		if (isEmpty(str) || separator == null) {
			return str;
		}
		int pos = str.indexOf(separator);
		// Only the first occurrence counts; with no match the whole string is returned.
		return pos < 0 ? str : str.substring(0, pos);
	}

	public static String replace(String text, String search, String replacement) {
		// An empty search string returns the text unchanged, whereas String.replace would insert
		// the replacement between every character.
		if (isEmpty(text) || isEmpty(search) || replacement == null) {
			return text;
		}
		return text.replace(search, replacement);
	}

	public static String quote(String str) {
		return str == null ? null : "'" + str + "'";
	}

	public static String dquote(String str) {
		return str == null ? null : "\"" + str + "\"";
	}

	public static byte[] toUTF8Bytes(String str) {
		// Unlike the other helpers, str must not be null, since getBytes is called on it directly.
		return str.getBytes(Charsets.UTF_8);
	}
}
