/*
 * Describes one field of a generated model: its column, its Java type, its constraints and the
 * settings used when rendering its form tag. setTypeFullName, also called by the four-argument
 * constructor, derives the simple type name and loads the Class. The type checks, such as
 * isNumber, rely on those derived values. Required and nullable are two views of the same flag.
 */
package com.garlavio.util.code.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.odianyun.util.exception.ExceptionUtils;
import com.odianyun.util.value.ValueUtils;

import org.springframework.util.StringUtils;

public class FieldBean implements Cloneable {

	private String name;
	
	private String title;
	
	private String column;
	
	/**
	 * Set only through setTypeFullName, so it is null on an instance built with the no-argument
	 * constructor until a type name is given.
	 */
	private Class<?> type;
	
	private String typeFullName;
	
	private String typeName;
	
	private boolean primaryKey;
	
	private boolean nullable;
	
	/**
	 * True for columns kept because the column parser marks them as public.
	 */
	private boolean common;
	
	private int size;
	
	private Integer min;
	
	private Integer max;
	
	private Integer precision;
	
	private boolean multiple;
	
	private String readonly;
	
	private String tag;
	
	private Integer tagSize;
	
	/**
	 * JSON object text that getTagAttrs expands into HTML-style attributes.
	 */
	private String tagAttributes;
	
	private String dataSourceType;
	
	private String dataSourceKey;
	
	private DefaultValue defaultValue;
	
	private String table;
	
	private String modelName;
	
	private String relName;
	
	
	public FieldBean() {
	}
	
	public FieldBean(String name, String column, String typeFullName, String title) {
		this.name = name;
		this.column = column;
		setTypeFullName(typeFullName);
		this.title = title;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCapName() {
		return StringUtils.capitalize(name);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public Class<?> getType() {
		return type;
	}

	public String getTypeFullName() {
		return typeFullName;
	}
	
	public String getTypeName() {
		return typeName;
	}

	/**
	 * For example, "java.math.BigDecimal" gives typeName "BigDecimal" and loads that class, while
	 * "Integer" keeps typeName "Integer" and loads java.lang.Integer. A name the class loader
	 * cannot find, such as "int", which becomes "java.lang.int", fails with an unchecked
	 * exception. A null name fails at lastIndexOf.
	 */
	public void setTypeFullName(String typeFullName) {
		this.typeFullName = typeFullName;
		this.typeName = typeFullName;
		
		String className = typeFullName;
		int idx = typeFullName.lastIndexOf(".");
		if (idx != -1) {
			typeName = typeFullName.substring(idx + 1);
		}
		else {
			className = "java.lang." + typeFullName;
		}
		
		try {			
			type = Class.forName(className);
		}
		catch (Exception e) {
			throw ExceptionUtils.wrap2Runtime(e);
		}
	}
	
	/**
	 * True only when the package part differs from exactly "java.lang". So "java.util.Date" needs
	 * an import, "String" and "java.lang.String" do not, and "java.lang.reflect.Method" does.
	 */
	public boolean isRequireTypeImport() {
		int idx = typeFullName.lastIndexOf(".");
		if (idx != -1) {
			return !"java.lang".equals(typeFullName.substring(0, idx));
		}
		
		return false;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
	
	public boolean isCommon() {
		return common;
	}

	public void setCommon(boolean common) {
		this.common = common;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Integer getTagSize() {
		return tagSize;
	}

	public void setTagSize(Integer tagSize) {
		this.tagSize = tagSize;
	}

	public String getTagAttributes() {
		return tagAttributes;
	}

	public void setTagAttributes(String tagAttributes) {
		this.tagAttributes = tagAttributes;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getDataSourceKey() {
		return dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	public DefaultValue getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(DefaultValue defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Falls back to the field name when no relation name was set.
	 */
	public String getRelName() {
		return ValueUtils.ifNull(relName, name);
	}

	public void setRelName(String relName) {
		this.relName = relName;
	}
	
	/**
	 * Checks the loaded Class, so it throws if no type name was ever set.
	 */
	public boolean isNumber() {
		return Number.class.isAssignableFrom(type);
	}
	
	/**
	 * Compares the simple name only, so any class whose simple name is String would also count.
	 */
	public boolean isString() {
		return "String".equals(typeName);
	}
	
	/**
	 * A String column longer than 500 characters counts as text, so a size of 501 is text and 500
	 * is not.
	 */
	public boolean isText() {
		return isString() && getSize() > 500;
	}
	
	public boolean isDate() {
		return "Date".equals(typeName);
	}
	
	public boolean isRequired() {
		return !nullable;
	}
	
	/**
	 * Writes the same flag as setNullable, inverted, so whichever setter is called last wins.
	 */
	public void setRequired(boolean required) {
		this.nullable = !required;
	}
	
	/**
	 * For example, {"rows":"3"} gives ` rows="3"`, with a leading space before each attribute.
	 * Blank or null settings give an empty string.
	 */
	public String getTagAttrs() {
		if (StringUtils.hasText(tagAttributes)) {
			JSONObject json = JSON.parseObject(tagAttributes);
			StringBuilder buff = new StringBuilder();
			for (String key : json.keySet()) {
				buff.append(" ").append(key).append("=\"").append(json.getString(key)).append("\"");
			}
			
			return buff.toString();
		}
		
		return "";
	}
	
	@Override
	public String toString() {	
		return "name:" + name + ",title:" + title + ", pk:" + primaryKey + ", nullable:" + nullable;
	}
	
	/**
	 * Object.clone copies field by field, so the clone shares the same DefaultValue instance. The
	 * catch cannot run, because the class implements Cloneable.
	 */
	@Override
	protected FieldBean clone() {
		try {
			return (FieldBean)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
