/*
 * Unchecked, so producer failures reach callers without throws clauses, keeping the original
 * cause.
 */
package com.ai.aif.log4x.message.producer;

/**
 * A producer that fails to write or send.
 */
public class ProducerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProducerException(String message, Throwable cause) {
		super(message, cause);
	}
}
