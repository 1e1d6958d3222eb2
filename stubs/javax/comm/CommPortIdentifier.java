/*
 * Stand-in for the javax.comm serial API (not served by any registry): finds a port by name or
 * path and opens it through jSerialComm, so a real port or a pty (socat) can be used.
 */
package javax.comm;

import com.fazecast.jSerialComm.SerialPort;

public class CommPortIdentifier {

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        if (name == null || name.isEmpty()) {
            throw new NoSuchPortException();
        }
        return new CommPortIdentifier(name);
    }

    public String getName() {
        return name;
    }

    public CommPort open(String owner, int timeoutMs) throws PortInUseException {
        SerialPort device = SerialPort.getCommPort(name);
        if (!device.openPort(timeoutMs)) {
            throw new PortInUseException();
        }
        return new javax.comm.SerialPort(name, device);
    }
}
