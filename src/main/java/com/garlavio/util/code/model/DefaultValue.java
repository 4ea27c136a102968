/*
 * Holds a Java source expression used as a field's default value, together with the imports it
 * needs. Calls to addImport and addImports return the same object, so they can be chained after
 * construction.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.ImmutableMap;
import com.odianyun.util.string.StringPlaceHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultValue {

	private String text;
	
	private List<String> imports;

	public DefaultValue(String text) {
		this.text = text;
	}
	
	/**
	 * The import list is created only on first use. getImports therefore returns null, not an
	 * empty list, when nothing was added, and DefaultValueHelper checks for that.
	 */
	public DefaultValue addImport(String impt) {
		if (imports == null) {
			imports = new ArrayList<>();
		}
		
		imports.add(impt);
		return this;
	}
	
	public DefaultValue addImports(List<String> impts) {
		if (imports == null) {
			imports = new ArrayList<>();
		}
		
		imports.addAll(impts);
		return this;
	}
	
	@Override
	public String toString() {	
		return text;
	}

	public String getText() {
		return text;
	}

	public List<String> getImports() {
		return imports;
	}
	
	/**
	 * Fills the entity placeholder that DefaultValueHelper writes into the text with the given
	 * expression, leaving the stored text unchanged.
	 */
	public String get(String entity) {
		return StringPlaceHolderUtils.replace(text, ImmutableMap.of("entity", entity));
	}

}
