/*
 * Pairs a source field with a target field. It is a plain holder with no checks, so either side
 * may be null, including after the no-argument constructor.
 */
package com.garlavio.util.code.model;

public class FieldMapping {

	private FieldBean source;
	
	private FieldBean target;
	
	public FieldMapping() {
	}
	
	public FieldMapping(FieldBean source, FieldBean target) {
		this.source = source;
		this.target = target;
	}

	public FieldBean getSource() {
		return source;
	}

	public void setSource(FieldBean source) {
		this.source = source;
	}

	public FieldBean getTarget() {
		return target;
	}

	public void setTarget(FieldBean target) {
		this.target = target;
	}
	
}
