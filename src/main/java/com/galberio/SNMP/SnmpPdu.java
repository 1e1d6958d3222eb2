package com.galberio.SNMP;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An SNMP v1 PDU. Its type is the PDU tag: 160 GET, 161 GETNEXT,
 * 162 GET-RESPONSE, 163 SET, 164 TRAP.
 */
public class SnmpPdu {

	private static final AtomicInteger lastRequestId = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFFF));

	public int type;
	public int requestId;
	public int errorStatus;
	public int errorIndex;
	/** The varbinds; varBinds is the same Vector. */
	public Vector<Varbind> varbinds = new Vector<Varbind>();
	public Vector<Varbind> varBinds = varbinds;

	public SnmpPdu() {
	}

	/** A PDU of the given type with a fresh request id. */
	public SnmpPdu(int type) {
		this.type = type;
		requestId = lastRequestId.incrementAndGet() & 0x7FFFFFFF;
	}

	public SnmpPdu(int type, int requestId, int errorStatus, int errorIndex, Vector<Varbind> varbinds) {
		this.type = type;
		this.requestId = requestId;
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
		if (varbinds != null) {
			this.varbinds.addAll(varbinds);
		}
	}

	public final void addVarbind(Varbind varbind) {
		varbinds.addElement(varbind);
	}

	/** Adds each element: a Varbind as it is, an OID with a NULL value. */
	public final void addVarbinds(Vector<?> objects) {
		for (Object o : objects) {
			addVarbind(o instanceof Varbind ? (Varbind) o : new Varbind((OID) o));
		}
	}

	public final Varbind[] getVarbinds() {
		return varbinds.toArray(new Varbind[varbinds.size()]);
	}

	public final Varbind[] getVarBinds() {
		return getVarbinds();
	}
}
