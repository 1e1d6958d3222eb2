/*
 * Stand-in for the Serialio serial API (not served by any registry): reads what a port received.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream {

    private final InputStream in;

    public SerInputStream(SerialPort port) throws IOException {
        in = ((SerialPortLocal) port).input();
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }
}
