// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.excel;

import com.odianyun.util.excel.exporter.ExcelExporter;

public class Excels {

    public static ExcelExporter newExcelExporter(ExcelFileType type) {
        return new ExcelExporter(type);
    }
}
