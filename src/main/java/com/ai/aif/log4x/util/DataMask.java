/*
 * Applies configured regex masking to a message in place: getMaskPattern picks the pattern map for
 * the message's type, dataMasking walks its entries, getMap finds the Trace map an entry targets,
 * and mask rewrites the matched text. The message object itself is changed and nothing is copied,
 * so callers see the masked values afterwards.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.CustomMessage;
import com.ai.aif.log4x.config.Property;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks sensitive values before a message is sent. Each mask entry maps a name to a type and a
 * pattern; every match of the pattern becomes '*' of the same length. For a Trace the entry's
 * name is a key of the map its type names (rpc, spec or ext); for a Log it is the content.
 */
public final class DataMask {

	private DataMask() {
	}

	public static void dataMasking(Message message) {
		Map<String, Property<String, Pattern>> patterns = getMaskPattern(message);
		// When masking is off for the message's kind, or no patterns are set, the message is left
		// untouched.
		if (patterns == null || patterns.isEmpty()) {
			return;
		}
		for (Map.Entry<String, Property<String, Pattern>> entry : patterns.entrySet()) {
			Pattern pattern = entry.getValue().getValue();
			if (message instanceof Trace) {
				Map<String, Object> map = getMap((Trace) message, entry.getValue().getName());
				// Only String values are masked; a missing key, a non-string value or an unknown
				// map type is skipped without error.
				if (map != null && map.get(entry.getKey()) instanceof String) {
					map.put(entry.getKey(), mask((String) map.get(entry.getKey()), pattern));
				}
			} else if (message instanceof Log) {
				Log log = (Log) message;
				// For a Log every entry's pattern runs over the content in turn, so later patterns
				// see the stars left by earlier ones.
				if (log.getContent() != null) {
					log.setContent(mask(log.getContent(), pattern));
				}
			}
		}
	}

	/**
	 * The patterns of the message's kind when its masking is on: its custom message first, then
	 * trace or log.
	 */
	private static Map<String, Property<String, Pattern>> getMaskPattern(Message message) {
		Configuration config = Log4xManager.config();
		for (CustomMessage cm : config.getCustomMessageConf()) {
			// A matching custom message decides alone: if its masking is off, null is returned and
			// the trace or log settings are never consulted.
			if (message.sameType(cm.getName())) {
				return cm.isMaskEnabled() ? cm.getMaskPattern() : null;
			}
		}
		if (message instanceof Trace) {
			return config.isTraceMaskEnabled() ? config.getTraceMaskPattern() : null;
		}
		if (message instanceof Log) {
			return config.isLogMaskEnabled() ? config.getLogMaskPattern() : null;
		}
		return null;
	}

	private static Map<String, Object> getMap(Trace trace, String type) {
		// Type names match ignoring case, so RPC and rpc pick the same map.
		if ("rpc".equalsIgnoreCase(type)) {
			return trace.getRpcMap();
		} else if ("spec".equalsIgnoreCase(type)) {
			return trace.getSpecAttrMap();
		} else if ("ext".equalsIgnoreCase(type)) {
			return trace.getExtMap();
		}
		return null;
	}

	private static String mask(String value, Pattern pattern) {
		Matcher matcher = pattern.matcher(value);
		StringBuffer buf = new StringBuffer();
		while (matcher.find()) {
			// The replacement has as many stars as the match has characters, e.g. pattern \d{4} on
			// card 1234 gives card ****; stars hold no $ or backslash, so appendReplacement takes
			// them literally.
			char[] stars = new char[matcher.end() - matcher.start()];
			Arrays.fill(stars, '*');
			matcher.appendReplacement(buf, new String(stars));
		}
		matcher.appendTail(buf);
		return buf.toString();
	}
}
