/*
 * Unchecked, so configuration readers can throw it without declaring it; it carries only a
 * message.
 */
package com.ai.aif.log4x.config;

/**
 * A configuration that cannot be read or parsed.
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
