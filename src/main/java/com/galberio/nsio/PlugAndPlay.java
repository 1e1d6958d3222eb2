/*
 * Reads a Plug-and-Play ID from a device on the serial line of another, already open protocol.
 * prepare raises the control lines and calls parse until parse stops returning 1. parse finds a
 * frame from '(' to ')', keeps it in pnpString, prints it and checks a fixed header, rewinding to
 * the previous mark while the inherited started flag is set.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;

public class PlugAndPlay extends Protocol {
    
    private String pnpString;
    
        /**
         * Joins the line of an open protocol (the terminal), for its RTS and DTR and the PnP ID.
         */
        public PlugAndPlay(Protocol line) {
        
        serial = line.serial;
        
        }
        
        /**
         * Raises DTR and RTS, which asks a PnP device for its ID, and reads the ID for 500 ms, until
         * the line's own start-up dump takes what is left: returns what parse returns (1: none).
         */
        public final int prepare() throws Exception {
        
        setSecondary(true);
        setPrimary(true);
        // A new BufferedInputStream wraps serial.input on each call, and whatever it reads ahead
        // stays inside it.
        BufferedInputStream input = new BufferedInputStream(serial.input);
        int result = 1;
        for(int i = 0; i < 25 && result == 1; i++) {
            Thread.sleep(20);
            result = parse(null, input);
        }
        return result;
        
        }
        
        public final void setPrimary(boolean value)  {
        
        serial.setRts(value);
        
        }
        
        public final void setSecondary(boolean value) {
        
        serial.setDtr(value);
        
        }
        
        @Override
        public final int parse(byte[] buffer,BufferedInputStream input) {
    
        boolean startFound = false;
        int i = 0;
        int start = 0;
    
    try {
        // Unlike in IRSER.parse, a failing reset is not caught here: it reaches the outer catch
        // and returns 2. This happens, for example, when started is still true from the stream of
        // an earlier prepare call.
        if(started)
            input.reset();
        else
            started = true;
        
        input.mark(500); // mettere a buffer_size
        
        if(input.available() == 0) {

            return 1;

        }
        do {
            //cerca lo start del pacchetto
            if(!startFound && input.available() != 0) {
                if(input.read() == '(') {
                    startFound = true;
                    start = i;
                }
                i++;
            } else if(startFound) { //cerca la fine del pacchetto
                if(input.read() == ')') {
                    // i counts every byte read, so the copy spans '(' to ')': for "(AB)", start is
                    // 0, i is 3 and 4 bytes are copied.
                    byte[] extracted = new byte[i - start + 1];
                    input.reset();
                    started = false;
                    input.skip(start);
                    input.read(extracted, 0, extracted.length);
                    pnpString = new String(extracted);
                    
                    System.out.println("PnP String: " + pnpString);
                    
                    // This compares with the value 1, not the digit '1'. The checks return before
                    // indexing past the copy, since the closing ')' sits at its last index and
                    // matches none of the expected bytes.
                    if(extracted[1] != 1) return 2;

                    if(extracted[2] != '$') return 2;
                    if(extracted[3] != 'R') return 2;
                    if(extracted[4] != 'U') return 2;
                    if(extracted[5] != 'P') return 2;
                    if(extracted[6] != '0') return 2;
                    if(extracted[7] != '0') return 2;
                    if(extracted[8] != '0') return 2;
                    
                    // Byte 9 only selects the name printed; once the header has matched, any value
                    // there returns 0.
                    if(extracted[9] == '1') {

                        System.out.println("Clipeo");
                        
                    } else if(extracted[9] == '2') {

                        System.out.println("MO4");
                        
                    } else if(extracted[9] == '3') {

                        System.out.println("Taiwan???");
                        
                    }
                    
                    return 0;

                }
                i++;
            }
        } while(input.available() != 0);
        // No complete frame is in what is available, so this returns 1. started stays true, so the
        // next call rescans from the mark.
        return 1;
            } catch(Exception e) {
        
        e.printStackTrace();
        return 2;

        }
    }

}
