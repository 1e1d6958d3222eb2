package com.galberio.SNMP;

/**
 * An object name with its value, as carried in a PDU.
 */
public class Varbind {

	public Asn1Value name;
	public Asn1Value value;

	/** A name with a NULL value, as sent in a GET. */
	public Varbind(OID oid) {
		this(new Asn1Value(oid), null);
	}

	/** A null value is sent as NULL. */
	public Varbind(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value == null ? new Asn1Value(5, null) : value;
	}
}
