// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.excel;

public enum ExcelFileType {
    XLSX
}
