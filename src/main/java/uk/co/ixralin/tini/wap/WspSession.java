package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
 * Session values of one WSP client (one per client address).
 */
final class WspSession implements WspDefinitions {
    private static int lastId;

    byte state = 16;
    boolean pending;
    Hashtable<String, Integer> headers = new Hashtable<String, Integer>();
    long lastAccess;
    int clientSdu, serverSdu, methodMor, pushMor;
    byte protocolOptions;
    String userAgent;
    private final byte sessionId = nextId();

    private static synchronized byte nextId() {
        return (byte) (++lastId & 127);
    }

    /**
     * @return the session id sent in the ConnectReply (below 128, one uintvar byte)
     */
    byte getSessionId() {
        return sessionId;
    }
}
