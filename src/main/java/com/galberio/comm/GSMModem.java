package com.galberio.comm;

import com.galberio.awt.StandardPane;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Modem thread. Reads modem responses from the serial port and hangs up the
 * modem data connection.
 */

public class GSMModem extends Thread implements SerialPortEventListener {

    private InputStream input;
    private OutputStream output;

    /**
     * Keeps the port's streams and registers for its incoming data.
     */
    public GSMModem(SerialPort port) throws Exception {
        input = port.getInputStream();
        output = port.getOutputStream();
        port.addEventListener(this);
        port.notifyOnDataAvailable(true);
    }

    /**
     * Hangs up the modem on the port given as the first argument.
     */
    public static void main(String[] args) throws Exception {
        new GSMModem((SerialPort) CommPortIdentifier.getPortIdentifier(args[0]).open("GSMModem", 2000)).start();
    }

    /**
     * Serial port event handler
     * 
     * @param serialEvent
     *            Event informations
     */
    public void serialEvent(SerialPortEvent serialEvent) {

        switch (serialEvent.getEventType()) {

        // Line-status and error events are ignored; only DATA_AVAILABLE reads input.
        case SerialPortEvent.BI:
        case SerialPortEvent.OE:
        case SerialPortEvent.FE:
        case SerialPortEvent.PE:
        case SerialPortEvent.CD:
        case SerialPortEvent.CTS:
        case SerialPortEvent.DSR:
        case SerialPortEvent.RI:
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            break;

        case SerialPortEvent.DATA_AVAILABLE:

            // Starting at 0 makes the loop run at least once; the carriage return itself is
            // appended to the buffer.
            char rcvByte = 0x00;
            StringBuffer inputBuffer = null;

            try {

                inputBuffer = new StringBuffer();

                //read a line up to carriage return
                while (rcvByte != '\r') {
                    rcvByte = (char) input.read();
                    inputBuffer.append(rcvByte);
                }

                break;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    //run entry point. thread hangs up the modem and terminates the program.

    public void run() {

        try {

            // The one-second pauses before and after +++ give the guard time a modem needs before
            // it accepts the escape into command mode.
            Thread.sleep(1000);

            //putting modem in command mode
            output.write((new String("+++")).getBytes());
            Thread.sleep(1000);

            //terminate GPRS/GSM DATA connection
            output.write((new String("ATH\r")).getBytes());

            // fail calls System.exit, so the program ends here and the thread never returns
            // normally.
            StandardPane.fail("Modem: disconnect");

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
