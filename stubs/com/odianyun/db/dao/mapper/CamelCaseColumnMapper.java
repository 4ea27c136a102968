// Stand-in for the maker's com.odianyun db library, which cannot be had: only the members this project calls.
package com.odianyun.db.dao.mapper;

/**
 * "f_user_name" with column prefix "f_" gives "userName", then field prefix and suffix are added.
 */
public class CamelCaseColumnMapper implements ColumnMapper {

    private String columnPrefix = "";
    private String columnSuffix = "";
    private String fieldPrefix = "";
    private String fieldSuffix = "";

    @Override
    public String column2Field(String table, String column) {
        return fieldPrefix + CamelCaseTableMapper.toCamelCase(CamelCaseTableMapper.strip(column, columnPrefix, columnSuffix)) + fieldSuffix;
    }

    public void setColumnPrefix(String columnPrefix) {
        this.columnPrefix = columnPrefix;
    }

    public void setColumnSuffix(String columnSuffix) {
        this.columnSuffix = columnSuffix;
    }

    public void setFieldPrefix(String fieldPrefix) {
        this.fieldPrefix = fieldPrefix;
    }

    public void setFieldSuffix(String fieldSuffix) {
        this.fieldSuffix = fieldSuffix;
    }
}
