/*
 * Writes the rows of a loaded ExportGeneratorHelper to an .xlsx sheet: a header row with ten
 * titles, then one row per item in list order. Configure the shared instance with
 * setTemporaryDirectoryOutput and setFileName before calling export.
 */
package com.dravetix.export;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the turnover of an ExportGeneratorHelper into an .xlsx file: a header row, then one row a day.
 */
public class ExportTurnoverExcel {

    private static final ExportTurnoverExcel INSTANCE = new ExportTurnoverExcel();
    private Component componentParent;
    private String directoryOutput;
    private String fileName;

    public static ExportTurnoverExcel getInstance() {
        return INSTANCE;
    }

    public void setComponentParent(Component componentParent) {
        this.componentParent = componentParent;
    }

    /**
     * Without this call directoryOutput stays null, and new File(null, fileName) resolves the file
     * from fileName alone.
     */
    public void setTemporaryDirectoryOutput() {
        directoryOutput = System.getProperty("java.io.tmpdir");
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the path of the written file.
     */
    public String export(ExportGeneratorHelper helper) throws Exception {
        File file = new File(directoryOutput, fileName);
        // Try-with-resources closes both the workbook and the stream, even when writing fails.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Chiffre d'affaires");
            String[] titles = {"Date", "Total", "Espèces", "Chèque", "CB", "Ticket Restaurant", "Avoir", "TVA 20%", "TVA 10%", "TVA 5.5%"};
            Row header = sheet.createRow(0);
            for (int i = 0; i < titles.length; i++) {
                header.createCell(i).setCellValue(titles[i]);
            }
            for (ModelRowItem item : helper.getRows()) {
                // Starts right after the header and then after each written row, so rows 1 to n
                // follow the list order.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                row.createCell(0).setCellValue(item.getKey());
                // Nine values fill columns 1 to 9, next to the date in column 0, matching the ten
                // titles.
                Double[] values = {item.getTotal().doubleValue(), item.getAmount_espece(), item.getAmount_cheque(), item.getAmount_cb(),
                        item.getAmount_ticket_resto(), item.getAmount_avoir(), item.getAmount_tax20(), item.getAmount_tax10(), item.getAmount_tax5_5()};
                for (int i = 0; i < values.length; i++) {
                    // Rounds to two decimals. For example, 12.345 gives 1234.5, which rounds to
                    // 1235, which gives 12.35.
                    row.createCell(i + 1).setCellValue(Math.round(values[i] * 100) / 100.0);
                }
            }
            workbook.write(out);
        }
        return file.getPath();
    }
}
