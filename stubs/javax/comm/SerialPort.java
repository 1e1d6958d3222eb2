/*
 * Stand-in for the javax.comm serial API (not served by any registry): a serial port handed on
 * to jSerialComm. Line settings take plain values (baud, data bits, stop bits, parity 0 = none).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort extends CommPort {

    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final com.fazecast.jSerialComm.SerialPort device;

    SerialPort(String name, com.fazecast.jSerialComm.SerialPort device) {
        super(name);
        this.device = device;
        device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
    }

    public InputStream getInputStream() throws IOException {
        return device.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return device.getOutputStream();
    }

    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (!device.setComPortParameters(baud, dataBits, stopBits, parity)) {
            throw new UnsupportedCommOperationException();
        }
    }

    public void setRTS(boolean on) {
        if (on) {
            device.setRTS();
        } else {
            device.clearRTS();
        }
    }

    public void setDTR(boolean on) {
        if (on) {
            device.setDTR();
        } else {
            device.clearDTR();
        }
    }

    public void addEventListener(final SerialPortEventListener listener) {
        device.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
                listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
            }
        });
    }

    /**
     * Empty in this stub, so events flow whether or not it is called; in javax.comm a listener
     * gets DATA_AVAILABLE events only after notifyOnDataAvailable(true), while here
     * addEventListener asks jSerialComm for them at once.
     */
    public void notifyOnDataAvailable(boolean on) {
    }

    public void close() {
        device.removeDataListener();
        device.closePort();
    }
}
