package com.ai.aif.log4x.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.pmw.tinylog.Logger;

/**
 * The one JSON mapper of log4x.
 */
public final class JsonHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String EMPTY_JSON = "{}";

	private JsonHelper() {
	}

	public static ObjectMapper getMapper() {
		return MAPPER;
	}

	/**
	 * The JSON text of the value; "{}" when it cannot be written, which is never sent.
	 */
	public static String writeValueAsString(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			Logger.error(e, "Unable to write JSON");
			return EMPTY_JSON;
		}
	}

	public static byte[] writeValueAsBytes(Object value) {
		try {
			return MAPPER.writeValueAsBytes(value);
		} catch (JsonProcessingException e) {
			Logger.error(e, "Unable to write JSON");
			return EMPTY_JSON.getBytes(Charsets.UTF_8);
		}
	}
}
