package com.galberio.SNMP;

/**
 * Thrown when an agent answers a request with a non-zero error status.
 */
public class SnmpResponseException extends Exception {

	public SnmpResponseException(SnmpPdu pdu) {
		super("SNMP error status " + pdu.errorStatus + " at varbind " + pdu.errorIndex);
	}
}
