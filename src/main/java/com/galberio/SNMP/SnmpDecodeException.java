package com.galberio.SNMP;

/**
 * Thrown when a received message is not a well formed SNMP v1 message.
 */
public class SnmpDecodeException extends Exception {

	public SnmpDecodeException(String message) {
		super(message);
	}
}
