/*
 * Turns a Throwable into three strings at construction, so the JSON can be written later without
 * holding the Throwable; only the getters feed JSON.
 */
package com.ai.aif.log4x.message.format.misc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * The JSON form of a trace's exception: its class, message and stack.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class Thrown implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final String message;
	private final String stack;

	public Thrown(Throwable t) {
		this.className = t.getClass().getName();
		this.message = t.getMessage();
		StringWriter writer = new StringWriter();
		// The stack text includes any cause chain, as printStackTrace prints it; the message may
		// be null.
		t.printStackTrace(new PrintWriter(writer));
		this.stack = writer.toString();
	}

	public String getClassName() {
		return className;
	}

	public String getMessage() {
		return message;
	}

	public String getStack() {
		return stack;
	}
}
