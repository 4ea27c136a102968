/*
 * Turns a configured default-value text into a Java expression that matches the field's type.
 * transferText chooses the conversion from the text's shape and the field type. Any placeholders
 * are converted one by one through the same method and substituted back. findBean and findField
 * resolve references to columns of the current model or its direct relations.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.odianyun.util.date.DateFormat;
import com.odianyun.util.string.StringPlaceHolderUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据类型和表达式，转换默认值
 */
public class DefaultValueHelper {
	
	/**
	 * A text with no placeholders is converted by itself. Otherwise each placeholder is converted
	 * recursively, its text is substituted, and all imports are collected. A null text fails
	 * before any branch.
	 */
	public static DefaultValue transferText(POBean bean, FieldBean field, String text) {
		Set<String> placeHolders = StringPlaceHolderUtils.getPlaceHolders(text);
		if (placeHolders.isEmpty()) {
			// "#column" reads another field of the same entity, and "#table.column" reads a field
			// of a related entity through its getter. For example, "#status", resolving to a field
			// named status, gives "${entity}.getStatus()". The "${entity}" part is filled in later
			// by DefaultValue.get.
			if (text.startsWith("#")) {
				int modelFieldSplitIndex = text.indexOf(".");
				String entity = "${entity}";
				FieldBean targetField = null;
				if (modelFieldSplitIndex == -1) {
					targetField = findField(bean, text.substring(1));
				}
				else {
					POBean targetBean = findBean(bean, text.substring(1, modelFieldSplitIndex));
					// A prefix naming the bean's own table needs no extra getter hop.
					if (targetBean != bean) {
						entity = "${entity}." + "get" + targetBean.getName() + "()";
					}
					targetField = findField(targetBean, text.substring(modelFieldSplitIndex + 1));
				}
				
				return new DefaultValue(entity + ".get" + targetField.getCapName() + "()");
			}
			else if (String.class.isAssignableFrom(field.getType())) {
				// Bare text for a String field is wrapped in quotes, so abc becomes "abc". Text
				// that already starts with a quote is kept as written.
				if (!text.startsWith("\"")) {					
					return new DefaultValue("\"" + text + "\"");
				}
				return new DefaultValue(text);
			}
			else if (Date.class.isAssignableFrom(field.getType())) {
				// A constructor call written with a java.util or java.sql prefix is used as is.
				// Any other "new" expression gets a java.util.Date import.
				if (text.startsWith("new ")) {
					if (text.startsWith("new java.util.") || text.startsWith("new java.sql.")) {
						return new DefaultValue(text);
					}
					else {
						return new DefaultValue(text).addImport("java.util.Date");
					}
				}
				else {					
					// A literal date string is wrapped in a DateUtils.str2Date call. The pattern
					// is the one DateFormat.match picks for that text.
					return new DefaultValue("DateUtils.str2Date(\"" + text + "\", \"" + DateFormat.match(text).getPattern() + "\")").addImport("com.odianyun.util.date.DateUtils");
				}
			}
			else if (BigDecimal.class.isAssignableFrom(field.getType())) {
				// A plain number such as 1.5 becomes BigDecimal.valueOf(1.5). Expressions that
				// already build a BigDecimal are kept, but both cases add the import.
				if (text.startsWith("new BigDecimal(") || text.startsWith("BigDecimal.valueOf(")) {
					return new DefaultValue(text).addImport("java.math.BigDecimal");
				}
				else {					
					return new DefaultValue("BigDecimal.valueOf(" + text + ")").addImport("java.math.BigDecimal");
				}
			}
			
			// For any other field type, the text is used verbatim as the expression.
			return new DefaultValue(text);
		}
		else {
			List<String> imports = Lists.newArrayList();
			Map<String, String> placedMap = Maps.newHashMap();
			for (String placeHolder : placeHolders) {
				DefaultValue value = transferText(bean, field, placeHolder);
				if (value.getImports() != null) {
					imports.addAll(value.getImports());
				}
				
				placedMap.put(placeHolder, value.getText());
			}
			
			return new DefaultValue(StringPlaceHolderUtils.replace(text, placedMap)).addImports(imports);
		}
	}

	/**
	 * The table compare is exact and case-sensitive, and only the bean itself and its direct
	 * one-to-one and one-to-many relations are searched.
	 */
	private static POBean findBean(POBean bean, String table) {
		if (bean.getTable().equals(table)) {
			return bean;
		}
		
		if (bean.getRelOneList() != null) {
			for (POBean rel : bean.getRelOneList()) {
				if (rel.getTable().equals(table)) {
					return rel;
				}
			}
		}
		
		if (bean.getRelManyList() != null) {
			for (POBean rel : bean.getRelManyList()) {
				if (rel.getTable().equals(table)) {
					return rel;
				}
			}
		}
		
		throw new IllegalArgumentException("Entity by table " + table + " is not found");
	}

	/**
	 * The column compare is exact and case-sensitive, unlike the key matching in
	 * DatabaseModelProvider, which ignores case.
	 */
	private static FieldBean findField(POBean bean, String column) {
		FieldBean result = bean.getFields().stream().filter(f -> f.getColumn().equals(column)).findFirst().orElse(null);
		if (result == null) {
			throw new IllegalArgumentException("Field by column " + column + " is not found");
		}
		
		return result;
	}
	
}
