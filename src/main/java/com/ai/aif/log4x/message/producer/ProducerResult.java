/*
 * Created through build and changed in place through setValue, so one result object can be reused
 * for later sends; message holds the error text when success is false.
 */
package com.ai.aif.log4x.message.producer;

/**
 * Outcome of a send: whether it succeeded, and the error message when it did not.
 */
public class ProducerResult {

	private boolean success;
	private String message;

	private ProducerResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public static ProducerResult build(boolean success, String message) {
		return new ProducerResult(success, message);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public void setValue(boolean success, String message) {
		this.success = success;
		this.message = message;
	}
}
