package com.galberio.SNMP;

/**
 * Follows the queue of the asynchronous requests of a {@link Session}.
 */
public interface IdleSnmpListener {

	/** Tells whether the listener still waits for answers. */
	boolean isRepeating();

	/** Called after each request with the number of requests still queued. */
	void setFlag(int pending);

	/** Called when the queue of requests is empty. */
	void end();

	default void begin() {
	}
}
