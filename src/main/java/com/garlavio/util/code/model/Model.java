package com.garlavio.util.code.model;

/**
 * A named value handed to the templates. A repeatable model holds a collection or an array, and
 * each of its items gets a generation of its own.
 */
public class Model {

	private String name;

	private Object value;

	private boolean repeatable;

	public Model(String name, Object value) {
		this(name, value, false);
	}

	public Model(String name, Object value, boolean repeatable) {
		this.name = name;
		this.value = value;
		this.repeatable = repeatable;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public boolean isRepeatable() {
		return repeatable;
	}
}
