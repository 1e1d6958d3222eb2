package com.galberio.nsio;

/**
 * Receives the text messages a protocol shows to the user.
 */
public interface Messager {
    public void showMessage(String message);
}
