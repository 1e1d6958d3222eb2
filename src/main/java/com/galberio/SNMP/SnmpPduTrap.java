/*
 * Adds the trap-only header fields; SnmpMessage.encodeTrap writes them and SnmpMessage.decode
 * fills them.
 */
package com.galberio.SNMP;

import java.util.Vector;

/**
 * An SNMP v1 trap PDU (type 164).
 */
public class SnmpPduTrap extends SnmpPdu {

	public OID enterprise;
	public int[] agentAddress;
	public int genericTrap;
	public int specificTrap;
	public long timeStamp;

	public SnmpPduTrap() {
		type = 164;
	}

	public SnmpPduTrap(OID enterprise, int[] agentAddress, int genericTrap, int specificTrap, long timeStamp, Vector<Varbind> varbinds) {
		// A trap carries no request id, error status or error index, so all three are zero.
		super(164, 0, 0, 0, varbinds);
		this.enterprise = enterprise;
		this.agentAddress = agentAddress;
		this.genericTrap = genericTrap;
		this.specificTrap = specificTrap;
		this.timeStamp = timeStamp;
	}
}
