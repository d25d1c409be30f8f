/*
 * Checked exception carrying only a message, thrown when sending a batch fails.
 */
package com.ai.aif.log4x.util;

/**
 * A {@link ProtocolAdapter} could not send a batch of events.
 */
public class AdapterException extends Exception {
	private static final long serialVersionUID = 1L;

	public AdapterException(String message) {
		super(message);
	}
}
