/*
 * Stand-in for the javax.comm serial API (not served by any registry): told of port events.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
