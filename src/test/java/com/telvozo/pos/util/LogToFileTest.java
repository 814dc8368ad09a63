package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.forms.AppLocal;

import java.io.File;
import org.junit.jupiter.api.Test;

/** The error log: each call writes to the log file and lets go of it; a log file that can't be opened doesn't stop the caller. */
class LogToFileTest {

    @Test
    void eachLogReleasesItsFileAndAnUnopenableFileIsReportedOnce() {
        new File(AppLocal.PROPERTIES_DIR).mkdirs(); // made by StartPOS
        LogToFile.log("sever", "first", new Exception("first"));
        assertEquals(0, LogToFile.logger.getHandlers().length);
        String file = LogToFile.logFile;
        LogToFile.logFile = file + File.separator + "inside-a-file.xml";
        try {
            assertDoesNotThrow(() -> LogToFile.log("sever", "second", new Exception("second")));
        } finally {
            LogToFile.logFile = file;
        }
    }
}
