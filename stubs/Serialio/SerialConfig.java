/*
 * Stand-in for the Serialio serial API (not served by any registry): the line settings of a port.
 * Bit rate, data bits and parity are codes: bit rate 0..9 = 300, 600, 1200, 2400, 4800, 9600,
 * 19200, 38400, 57600, 115200 (a larger value is taken as the baud itself); data bits 0..3 = 5..8;
 * stop bits 0 = 1, 1 = 2.
 */
package Serialio;

public class SerialConfig {

    private static final int[] RATES = {300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    final String portName;
    int baud = 9600;
    int dataBits = 8;
    int parity = 0;
    int stopBits = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;

    public SerialConfig(String portName) {
        this.portName = portName;
    }

    public void setBitRate(int code) {
        baud = code < RATES.length ? RATES[code] : code;
    }

    public void setDataBits(int code) {
        dataBits = 5 + (code & 3);
    }

    public void setStopBits(int code) {
        stopBits = code == 0 ? com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT
                : com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }
}
