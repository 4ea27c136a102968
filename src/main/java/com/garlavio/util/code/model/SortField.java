package com.garlavio.util.code.model;

/**
 * A field of an order by clause, ascending or descending.
 */
public class SortField {

	private FieldBean field;

	private boolean asc;

	public SortField(FieldBean field, boolean asc) {
		this.field = field;
		this.asc = asc;
	}

	public FieldBean getField() {
		return field;
	}

	public boolean isAsc() {
		return asc;
	}
}
