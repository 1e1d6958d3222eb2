/*
 * Turns an SNMP v1 message into the nested Asn1Value tree that an encoder serializes, and reads
 * such a tree back. encode and encodeTrap differ only in the PDU header, and both go through wrap,
 * which puts the varbind list after the header. decode relies on that order and reads the varbinds
 * from the PDU's last element.
 */
package com.galberio.SNMP;

import java.util.Vector;

/**
 * An SNMP v1 message: version 0, the community and one PDU.
 */
public class SnmpMessage {

	public String community;
	public SnmpPdu pdu;
	/** The PDU when it is a trap, else null. */
	public SnmpPduTrap trap;

	public SnmpMessage(String community, SnmpPdu pdu) {
		this.community = community;
		this.pdu = pdu;
		// Only a trap PDU sets trap, so decodeTrap can tell a trap apart by a null check.
		if (pdu instanceof SnmpPduTrap) {
			trap = (SnmpPduTrap) pdu;
		}
	}

	/** The message of a GET, GETNEXT, GET-RESPONSE or SET PDU. */
	public Asn1Value encode() {
		return wrap(pdu.type, new Asn1Value(pdu.requestId), new Asn1Value(pdu.errorStatus), new Asn1Value(pdu.errorIndex));
	}

	/** The message of a trap PDU. */
	public Asn1Value encodeTrap() {
		SnmpPduTrap t = (SnmpPduTrap) pdu;
		// The four address bytes are packed into a long, most significant first, so a first byte
		// of 128 or more stays positive; {192, 168, 1, 10} gives 3232235786, and & 0xFF keeps each
		// byte within 0..255.
		long address = 0;
		for (int i = 0; i < 4; i++) {
			address = address << 8 | t.agentAddress[i] & 0xFF;
		}
		return wrap(164, new Asn1Value(t.enterprise), new Asn1Value(0x40, address), new Asn1Value(t.genericTrap),
				new Asn1Value(t.specificTrap), new Asn1Value(0x43, t.timeStamp));
	}

	private Asn1Value wrap(int type, Asn1Value... header) {
		Vector<Asn1Value> varbinds = new Vector<Asn1Value>();
		for (Varbind v : pdu.varbinds) {
			varbinds.addElement(sequence(v.name, v.value));
		}
		Vector<Asn1Value> body = new Vector<Asn1Value>();
		for (Asn1Value h : header) {
			body.addElement(h);
		}
		body.addElement(new Asn1Value(0x30, varbinds));
		return sequence(new Asn1Value(0), new Asn1Value(4, community), new Asn1Value(type, body));
	}

	private static Asn1Value sequence(Asn1Value... elements) {
		Vector<Asn1Value> v = new Vector<Asn1Value>();
		for (Asn1Value e : elements) {
			v.addElement(e);
		}
		return new Asn1Value(0x30, v);
	}

	/**
	 * Reads a decoded message of any PDU type; a trap PDU sets trap as well.
	 */
	@SuppressWarnings("unchecked")
	public static SnmpMessage decode(Asn1Value value) throws SnmpDecodeException {
		try {
			Vector<Asn1Value> message = (Vector<Asn1Value>) value.value;
			Asn1Value pduValue = message.elementAt(2);
			Vector<Asn1Value> body = (Vector<Asn1Value>) pduValue.value;
			SnmpPdu pdu;
			if (pduValue.tag == 164) {
				SnmpPduTrap trap = new SnmpPduTrap();
				trap.enterprise = (OID) body.elementAt(0).value;
				long address = (Long) body.elementAt(1).value;
				// Reverses the packing of encodeTrap by shifting each byte back out of the long.
				trap.agentAddress = new int[] {(int) (address >> 24) & 0xFF, (int) (address >> 16) & 0xFF, (int) (address >> 8) & 0xFF, (int) address & 0xFF};
				trap.genericTrap = body.elementAt(2).toInt();
				trap.specificTrap = body.elementAt(3).toInt();
				trap.timeStamp = (Long) body.elementAt(4).value;
				pdu = trap;
			} else if (pduValue.tag >= 160 && pduValue.tag <= 163) {
				pdu = new SnmpPdu(pduValue.tag, body.elementAt(0).toInt(), body.elementAt(1).toInt(), body.elementAt(2).toInt(), null);
			} else {
				throw new SnmpDecodeException("Not an SNMP v1 PDU: " + pduValue.tag);
			}
			for (Asn1Value v : (Vector<Asn1Value>) body.lastElement().value) {
				Vector<Asn1Value> pair = (Vector<Asn1Value>) v.value;
				pdu.addVarbind(new Varbind(pair.elementAt(0), pair.elementAt(1)));
			}
			return new SnmpMessage((String) message.elementAt(1).value, pdu);
		} catch (RuntimeException e) {
			throw new SnmpDecodeException("Malformed SNMP message: " + e);
		}
	}

	/**
	 * Reads a decoded trap message.
	 */
	public static SnmpMessage decodeTrap(Asn1Value value) throws SnmpDecodeException {
		SnmpMessage message = decode(value);
		// decode accepts any PDU tag from 160 to 164; only a trap passes here.
		if (message.trap == null) {
			throw new SnmpDecodeException("Not a trap: " + message.pdu.type);
		}
		return message;
	}
}
