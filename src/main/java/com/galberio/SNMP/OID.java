package com.galberio.SNMP;

/**
 * An SNMP object identifier in dotted form, such as "1.3.6.1.2.1.33.1.1.1.0".
 */
public class OID {

	private String oid;

	/**
	 * @param oid the dotted identifier; a leading dot is dropped
	 */
	public OID(String oid) {
		this.oid = oid.startsWith(".") ? oid.substring(1) : oid;
	}

	@Override
	public String toString() {
		return oid;
	}
}
