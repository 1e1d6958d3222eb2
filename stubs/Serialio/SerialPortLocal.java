/*
 * Stand-in for the Serialio serial API (not served by any registry): a local port opened by name
 * or path through jSerialComm, so a real port or a pty (socat) can be used.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortLocal implements SerialPort {

    private final com.fazecast.jSerialComm.SerialPort device;

    public SerialPortLocal(SerialConfig config) throws IOException {
        device = com.fazecast.jSerialComm.SerialPort.getCommPort(config.portName);
        if (!device.openPort()) {
            throw new IOException("Can't open " + config.portName);
        }
        device.setComPortParameters(config.baud, config.dataBits, config.stopBits, config.parity);
        device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
    }

    InputStream input() {
        return device.getInputStream();
    }

    OutputStream output() {
        return device.getOutputStream();
    }

    public void setRTS(boolean on) throws IOException {
        if (on) {
            device.setRTS();
        } else {
            device.clearRTS();
        }
    }

    public void setDTR(boolean on) throws IOException {
        if (on) {
            device.setDTR();
        } else {
            device.clearDTR();
        }
    }

    public void putString(String text) throws IOException {
        output().write(text.getBytes("ISO-8859-1"));
    }

    public void close() throws IOException {
        device.closePort();
    }
}
