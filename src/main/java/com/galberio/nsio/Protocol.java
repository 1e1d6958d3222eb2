/*
 * Base for the device protocols: it holds the Serial link, the CommStatus and a Messager that by
 * default prints to standard output. Its final methods only forward send, connect, disconnect and
 * status updates to those objects, so a subclass constructor must assign serial and commStatus
 * before any of them is called. Each subclass implements parse to read replies, and the static
 * helpers decode values packed into low nibbles.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;

public abstract class Protocol {
	boolean started;
	Serial serial;
	public final void send(final byte[] rawMessage) throws Exception {
		this.serial.executeSyncOnce(rawMessage);
	}
	public final void disconnect() {this.serial.closePort();}
	public final void updateStatus() {this.commStatus.onTimeout();}
	public final void connect() {
		this.serial.startComm();
	}
	public final void setMessager(final Messager messager) {this.messager = messager;}
	CommStatus commStatus;
    Messager messager = new Messager() {
        @Override
        public final void showMessage(final String s) {
            System.out.println(s);
        }
    };
    
    public abstract int parse(final byte[] request, final BufferedInputStream input);
    
    Protocol() {
        this.started = false;
    }
    
    // Each character is packed into the low nibbles of two consecutive bytes, starting at offset 7
    static String unpackString(final byte[] input, final int length) {
        String s = "";
        // i steps by two per pass and stops at length << 2, so length 1 reads bytes 7 to 10 and
        // yields two characters; trim then drops leading and trailing characters up to space.
        for (int i = 0; i < length << 2; ++i) {
            s = s + (char)((byte)((input[i + 7] & 0xF) << 4) + (input[++i + 7] & 0xF));
        }
        return s.trim();
    }
    
    /**
     * Reads count nibbles from offset, most significant first; nibbles 1, 2, 3, 4 give 0x1234 =
     * 4660.
     */
    static int unpackInt(final byte[] input, final int offset, final int count) {
        int value = 0;
        for (int i = 0; i < count; ++i) {
            value += (input[offset + i] & 0xF) << 4 * (count - i - 1);
        }
        return value;
    }
    
    final int readCode(final byte[] input, final int offset) {
        // Nibbles 7 to 10 form the low 16 bits and nibbles 13 and 14 form bits 16 to 23, so 1, 2,
        // 3, 4 and 0, 5 give 0x51234.
        final int low = unpackInt(input, 7, 4);
        final int high = unpackInt(input, 13, 2);
        return low + ((high & 0xFF) << 16);
    }
}
