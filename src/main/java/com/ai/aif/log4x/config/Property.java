/*
 * Immutable name-value pair; its Serializable promise holds only when both the name and the value
 * types are serializable.
 */
package com.ai.aif.log4x.config;

import java.io.Serializable;

/**
 * A name and its value, such as a mask entry's type and pattern.
 */
public class Property<N, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final N name;
	private final V value;

	public Property(N name, V value) {
		this.name = name;
		this.value = value;
	}

	public N getName() {
		return name;
	}

	public V getValue() {
		return value;
	}
}
