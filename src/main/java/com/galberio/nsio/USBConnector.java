package com.galberio.nsio;

import java.io.InputStream;
import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Opens the first USB serial port of the system (a USB UPS shows as a USB-serial device). On
 * failure the exception is printed and both getters return null, as in NETConnector.
 */
public class USBConnector {

    private InputStream input;
    private OutputStream output;

    public USBConnector() {

        try {

            for (SerialPort port : SerialPort.getCommPorts()) {
                if (port.getSystemPortName().matches(".*(USB|ACM).*") && port.openPort()) {
                    port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
                    input = port.getInputStream();
                    output = port.getOutputStream();
                    return;
                }
            }
            throw new Exception("No USB serial port");

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public final InputStream getInput() {
        return input;
    }

    public final OutputStream getOutput() {
        return output;
    }
}
