package uk.co.ixralin.tini.wap;

/**
 * The protocol layer that receives the datagrams of one port.
 */
interface ProtocolHandler {
    void handleRequest(WAPRequest request);
}
