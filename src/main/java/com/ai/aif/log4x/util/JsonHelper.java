/*
 * Holds the one shared Jackson mapper and wraps writing with it, so a failure is logged and turned
 * into an empty JSON object instead of an exception. Its serializer makes every Log, wherever it
 * sits inside a value, appear as the text from its toJsonString rather than as bean properties.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.message.format.Log;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import org.pmw.tinylog.Logger;

import java.io.IOException;

/**
 * The one JSON mapper of log4x.
 */
public final class JsonHelper {

	/**
	 * A Log (and its subclasses) is written as its JSON text, the content, not as a bean.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(
			new SimpleModule().addSerializer(new StdSerializer<Log>(Log.class) {
				@Override
				public void serialize(Log log, JsonGenerator gen, SerializerProvider provider) throws IOException {
					// writeRawValue inserts the text as is, without checking or escaping it, so
					// toJsonString must already return well-formed JSON.
					gen.writeRawValue(log.toJsonString());
				}
			}));

	private static final String EMPTY_JSON = "{}";

	private JsonHelper() {
	}

	/**
	 * Shared instance: any configuration change made through it affects every caller.
	 */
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

	/**
	 * Same fallback as writeValueAsString, given as the UTF-8 bytes of the empty object.
	 */
	public static byte[] writeValueAsBytes(Object value) {
		try {
			return MAPPER.writeValueAsBytes(value);
		} catch (JsonProcessingException e) {
			Logger.error(e, "Unable to write JSON");
			return EMPTY_JSON.getBytes(Charsets.UTF_8);
		}
	}
}
