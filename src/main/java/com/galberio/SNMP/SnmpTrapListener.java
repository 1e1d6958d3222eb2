package com.galberio.SNMP;

/**
 * Receives the traps decoded by a {@link SnmpEventReportDispatcher}.
 */
public interface SnmpTrapListener {

	void trapReceived(SnmpPduTrap trap);
}
