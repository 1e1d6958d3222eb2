package com.galberio.protocols;

/**
 * <p>Abstract class for the Generic RS232 SPARC protocol.
 */

public abstract class RS232ProtocolSPARC extends UpsProtocol {

    public int delay;

    /**
     * Resumes the reception thread and waits, checking every 50 ms,
     * until an answer from the UPS has arrived.
     *
     *@param  delay  time to wait for
     */
    public final synchronized void waitForResponse( int delay) {
        // Loops until polling is true; sendFrame clears it before writing, serialEvent sets it once
        // it has read delay bytes, and the driver's thread (the line watchdog) after three seconds
        // without a reply. Sleeping keeps this object's lock, so other synchronized calls on it
        // wait until then.
        this.thread.resume();

        this.delay = delay;
        try {
            while (!this.polling) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }

    }


    /**
     *  Send the response frame to the Serial Port
     *  Also Compute the frame checksum depending on the UPS subtype
     *
     *@param  buf     the buf to send
     */
    final synchronized void sendFrame(byte[] buf) {
        int c;
        int i;

        if (this.ups.subType == '1') {
            // compute CRC
                    int code=0,crc = 0x554D;
		    // The CRC covers bytes 1 to length-6, so the first byte and the last five are left
		    // out.
		    for (i = 1; i < buf.length - 5; i++) {

			code = (crc ^ buf[i]) & 0xFF;
			code = (code ^ (code << 4)) & 0xFF;
			crc = (crc >> 8) ^ ((code << 8) & 0xFFFF) ^ ((code << 3) & 0xFFFF) ^ (code >> 4);
		    }
		    // each nibble of the CRC is sent as '0' plus its value
		    buf[buf.length - 5] = (byte) (48 + (crc >> 12));
		    // Nibbles above 9 become ':' to '?', e.g. 0x1A3F is sent as '1', ':', '3', '?'.
		    buf[buf.length - 4] = (byte) (48 + (crc >> 8)%16);
		    buf[buf.length - 3] = (byte) (48 + (crc >> 4)%16);
		    buf[buf.length - 2] = (byte) (48 + crc %16);
                
		   
        } else {
            c = 0;
            // The sum runs up to the byte before last, so whatever the four checksum slots already
            // hold is counted.
            for (i = 1; i < buf.length - 1; i++) {
                c += buf[i] & 0xFF;
            }
            // Lowercase hex of the low 16 bits, zero-padded: a sum of 0x2B gives "002b".
            String hex =  Integer.toHexString(c & 0xFFFF);
            while (hex.length() < 4) {
                hex = "0" + hex;
            }
	     buf[buf.length - 5] = (byte) hex.charAt(0);
            buf[buf.length - 4] = (byte) hex.charAt(1);
            buf[buf.length - 3] = (byte) hex.charAt(2);
            buf[buf.length - 2] = (byte) hex.charAt(3);
        }
        // Cleared even when not connected and nothing is written.
        this.polling = false;
        try {
            if (this.connected) {
                ups.out.write(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Invio dati.");
    }

}
