package com.galberio.nsio;

/**
 * Thrown when a serial link can't be opened.
 */
public class SerialException extends Exception {

    public SerialException(String message) {
        super(message);
    }
}
