package com.telvozo.service;

import com.fazecast.jSerialComm.SerialPort;
import com.telvozo.pos.util.LogToFile;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;

/**
 * The first goal of this class is to set a beeper number tied to a ticket
 * and call a customer when his order is ready
 *
 */
public class BipperService {

    private String port;
    private OutputStream outputStream;

    public BipperService(String port) {
        this.port = port;
    }

    /**
     * This method take as a parameter an integer , which is the beeper number
     * it allows the config of the beeper by putting into it a specific number
     *
     * @param biper the beeper number
     */
    public void initAndSetNumeroBipper(int biper) {
        SerialPort comPort = SerialPort.getCommPort(this.port);
        comPort.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        comPort.openPort(2000);
        comPort.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        String s = 'S' + StringUtils.leftPad(biper + "", 4, "0");
        System.out.println("__________beeper : " + s);

        outputStream = comPort.getOutputStream();

        if (outputStream != null) {
            try {
                byte[] msgBytes = new byte[s.length() + 1];
                System.arraycopy(s.getBytes(), 0, msgBytes, 0, s.length());
                // message terminator
                msgBytes[s.length()] = 0x03;
                outputStream.write(msgBytes);
                outputStream.close();
                comPort.closePort();
            } catch (Exception ex) {
                comPort.closePort();
                LogToFile.log("sever", ex.getMessage(), ex);
            }

        }
    }

    /**
     * this method is used to call a customer when his beeper get the given
     * index
     *
     * @param biper
     */
    public void initAndCallBipper(int biper) {
        SerialPort comPort = SerialPort.getCommPort(this.port);
        comPort.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        comPort.openPort(2000);
        comPort.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);

        outputStream = comPort.getOutputStream();
        if (outputStream != null) {
            try {
                String s = StringUtils.leftPad(biper + "", 4, "0");
                byte[] msgBytes = new byte[s.length() + 2];
                // call command prefix, then the four digits
                msgBytes[0] = 0x01;
                System.arraycopy(s.getBytes(), 0, msgBytes, 1, s.length());
                msgBytes[s.length() + 1] = 0x03;
                outputStream.write(msgBytes);
                outputStream.close();
                comPort.closePort();
            } catch (Exception ex) {
                comPort.closePort();
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
    }

}
