package uk.co.ixralin.tini.wap;

/**
 * A failure of the WAP server while receiving, building or sending a reply.
 */
public class WAPServerException extends RuntimeException {
    public WAPServerException(String message) {
        super(message);
    }
}
