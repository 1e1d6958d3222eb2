/*
 * Stand-in for the Serialio serial API (not served by any registry): writes to a port.
 */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

public class SerOutputStream extends OutputStream {

    private final OutputStream out;

    public SerOutputStream(SerialPort port) throws IOException {
        out = ((SerialPortLocal) port).output();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }
}
