/*
 * Sends AT commands to a GSM modem over a serial port. The constructor opens and configures the
 * port and turns any failure to open it into NullPointerException. sendRaw passes a command and
 * the expected end of the response to the port's terminal, then prints and returns the reply. The
 * static builders produce the bytes for setting the service centre, choosing text mode and sending
 * a message, and sendRaw can send any of them.
 */
package com.galberio.nsio;

import java.io.PrintStream;

public class GSM {

    private Serial serial;

    public GSM(String comPort, PrintStream debug) {

        try {
            serial = new Serial(comPort,
                                9600,
                                8,
                                1,
                                0,
                                true,
                                debug);
        } catch(Exception e) {
      
            System.out.println("Can't open port " + comPort);
            // Failures reach callers as NullPointerException (see sendRaw), here with the cause.
            throw (NullPointerException) new NullPointerException("Can't open port " + comPort).initCause(e);
    
        }
    
        serial.configure(20, 5, System.out, true);
    
    }
    
    public final byte[] sendRaw(byte[] cmd, String responseEnd) throws NullPointerException {

        byte[] reply;
        reply = serial.terminal.execute(cmd, responseEnd);
        // A null reply becomes NullPointerException, the same type the constructor throws when the
        // port won't open.
        if(reply == null)
            throw new NullPointerException();
        System.out.println(new String(reply));
        return reply;
    
    }
    
    public static byte[] buildServiceCentreCommand (String scAddress) {

        return new String("AT+CSCA=\"" + scAddress + "\"\r").getBytes();
    
    }
    
    public static byte[] buildTextModeCommand() {

        return new String("AT+CMGF=1\r").getBytes();
        
    }
    
    /**
     * messageType is the AT command itself. For example, "AT+CMGS", "+123" and "hi" give
     * AT+CMGS="+123", a carriage return, hi and the Ctrl-Z byte. getBytes uses the platform
     * charset.
     */
    public static byte[] buildSmsCommand(String messageType, String destination, String message) {

        // il messaggio termina con Ctrl-Z
        return new String(   messageType 
                    + "=\""
                    + destination
                    +  "\"\r"
                    + message
                    + (char) 0x1A
                    ).getBytes();
    }
    
    public final void close() {
        serial.closePort();   
    }
    
}
