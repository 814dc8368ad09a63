package com.telvozo.service;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The beeper's error paths (a pseudo-terminal can't show the frames: jSerialComm flushes a port when it closes it). */
class BipperServiceTest {

    @Test
    void portThatIsNoSerialDeviceFailsToWriteAndIsLogged() throws Exception {
        new File(AppLocal.PROPERTIES_DIR).mkdirs(); // made by StartPOS
        Path notAPort = Files.createTempFile("bipper", ".txt");
        new BipperService(notAPort.toString()).initAndCallBipper(12);
        assertEquals(0, Files.size(notAPort));
        Files.delete(notAPort);
        assertTrue(Files.readString(Path.of(LogToFile.logFile)).contains("SerialPortIOException"));
    }
}
