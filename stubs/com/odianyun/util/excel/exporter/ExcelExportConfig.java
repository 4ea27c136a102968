// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.excel.exporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The columns of a sheet: each data key with its title, in the order they were mapped.
 */
public class ExcelExportConfig {

    private final Map<String, String> colNames = new LinkedHashMap<>();

    public ExcelExportConfig mapColName(String key, String title) {
        colNames.put(key, title);
        return this;
    }

    Map<String, String> getColNames() {
        return colNames;
    }
}
