package com.galberio.SNMP;

import java.net.InetAddress;

/**
 * Receives the outcome of every asynchronous request of a {@link Session}.
 */
public interface SnmpRespHandler {

	/** The agent answered with error status 0. */
	void handleResponse(SnmpMessage message, Peer peer);

	/** The agent answered with a non-zero error status. */
	void handleError(int status, int index, InetAddress address);

	/** No answer came after the last retry of the peer's timeouts. */
	void handleTimeout(SnmpMessage message, InetAddress address);

	/** Forgets the state kept for earlier requests. */
	default void reset() {
	}
}
