/*
 * Holds one client address's WTP state for the handler: the last TID seen, a responder state
 * starting at 16 (listen), the user-ack flag, and a held request and response.
 */
package uk.co.ixralin.tini.wap;

/**
 * Session values for WTP.
 */
final class WtpSession implements WtpDefinitions {

    public int lastTid = -1;
    public byte state = 16;
    public boolean ackRequested;
    public WAPRequest pendingRequest;
    public WAPResponse pendingResponse;

    public WtpSession() {
    }

    /**
     * Keeps lastTid and ackRequested; only the state and the held PDUs are reset.
     */
    public final void reset() {
        this.state = 16;
        this.pendingResponse = null;
        this.pendingRequest = null;
    }
}
