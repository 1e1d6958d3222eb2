/*
 * Stand-in for the Serialio serial API (not served by any registry): an opened serial port.
 */
package Serialio;

import java.io.IOException;

public interface SerialPort {

    void setRTS(boolean on) throws IOException;

    void setDTR(boolean on) throws IOException;

    void putString(String text) throws IOException;

    void close() throws IOException;
}
