package uk.co.ixralin.tini.wap;

/**
 * Hands one received datagram to the protocol layer on its own thread.
 */
final class WAPWorker implements Runnable {
    private WAPRequest request;
    private ProtocolHandler handler;

    WAPWorker(WAPRequest request, ProtocolHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    public void run() {
        handler.handleRequest(request);
    }
}
