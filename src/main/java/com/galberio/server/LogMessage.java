package com.galberio.server;

/**
 * Target of a server's log lines.
 */
public interface LogMessage {
    void log(String message);
}
