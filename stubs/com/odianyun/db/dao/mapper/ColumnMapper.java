// Stand-in for the maker's com.odianyun db library, which cannot be had: only the members this project calls.
package com.odianyun.db.dao.mapper;

public interface ColumnMapper {

    String column2Field(String table, String column);
}
