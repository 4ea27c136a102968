// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.excel.exporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.odianyun.util.excel.ExcelFileType;
import com.odianyun.util.reflect.ReflectUtils;

/**
 * Writes one sheet: a header row of the mapped titles, then a row per data item (a Map or a bean).
 */
public class ExcelExporter {

    private List<?> data;
    private ExcelExportConfig config;

    public ExcelExporter(ExcelFileType type) {
    }

    public ExcelExporter setSheetData(List<?> data, ExcelExportConfig config) {
        this.data = data;
        this.config = config;
        return this;
    }

    public void export(OutputStream os) throws IOException {
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            int col = 0;
            for (String title : config.getColNames().values()) {
                header.createCell(col++).setCellValue(title);
            }
            int rowIdx = 1;
            for (Object item : data) {
                Row row = sheet.createRow(rowIdx++);
                col = 0;
                for (String key : config.getColNames().keySet()) {
                    Object value = item instanceof Map ? ((Map<?, ?>) item).get(key) : ReflectUtils.callGetMethod(item, key);
                    row.createCell(col++).setCellValue(value == null ? "" : value.toString());
                }
            }
            workbook.write(os);
        }
    }
}
