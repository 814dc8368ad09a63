package com.dravetix.export;

import static com.telvozo.dao.DataLogicStatsTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.dao.DataLogicStatsTest;
import com.telvozo.data.loader.Session;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The Z-caisse workbook of the statistics e-mail (issue F). */
class ExportTurnoverExcelTest {

    @Test
    void oneRowADayWithTotalPaymentsByTypeAndVat() throws Exception {
        Session s = TestSupport.session();
        DataLogicStatsTest.sales(s);
        DataLogicStats stats = new DataLogicStats();
        stats.init(s);
        DataLogicSales sales = new DataLogicSales();
        sales.init(s);
        ExportGeneratorHelper helper = new ExportGeneratorHelper(at(0), at(2 * 1440 - 1));
        helper.setDlStats(stats);
        helper.setDlSales(sales);
        helper.loadData();
        ExportTurnoverExcel excel = ExportTurnoverExcel.getInstance();
        excel.setTemporaryDirectoryOutput();
        excel.setFileName("rows.xlsx");

        try (XSSFWorkbook book = new XSSFWorkbook(excel.export(helper))) {
            assertEquals(2, book.getSheetAt(0).getLastRowNum());
            String[] days = {"15/03/2024", "16/03/2024"};
            // total, espèces, chèque, CB, ticket restaurant, avoir, TVA 20, 10, 5.5
            double[][] values = {{71.05, 10.5, 24.55, 30, 0, 6, 2, 5, 0.55}, {12, 0, 0, 12, 0, 0, 2, 0, 0}};
            for (int r = 1; r <= 2; r++) {
                Row row = book.getSheetAt(0).getRow(r);
                assertEquals(days[r - 1], row.getCell(0).getStringCellValue());
                for (int c = 0; c < 9; c++) {
                    assertEquals(values[r - 1][c], row.getCell(c + 1).getNumericCellValue(), 1e-9, "column " + (c + 1));
                }
            }
        }
    }
}
