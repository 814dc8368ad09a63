package com.dravetix.export;

import java.awt.Component;

/**
 * Writes the turnover of an ExportGeneratorHelper into an .xlsx file.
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
        throw new UnsupportedOperationException("issue F");
    }
}
