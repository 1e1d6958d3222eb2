package Io;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;

import java.net.InetAddress;

/**
 * Reads the replies of a rack unit's SNMP agent (enterprise 1.3.6.1.4.1.5491.5.1) into the first
 * unit of the rack monitor: location, alarm level, line voltages, and per bank the current (in
 * tenths of an ampere), the switch, the group and the label. Its statics apply the same values to
 * the manager's rack display.
 */
public class IRMSNMPManager implements SnmpRespHandler {

	private static final String RACK = "1.3.6.1.4.1.5491.5.1.";

	private IRMSTools tools;

	public IRMSNMPManager(IRMSTools tools) {
		this.tools = tools;
	}

	/** The alarm level is the bank in alarm, from 1 (0: none). */
	public static void applyAlarmLevel(IRMSComponent component, int value) {
		component.outputAlarm = value;
		component.repaint();
	}

	/** A bank's switch (1 on, 0 off) into bit 0 of its state. */
	public static int mergeChargeState(int value, int state) {
		return state & ~1 | (value != 0 ? 1 : 0);
	}

	/** A bank's group (1 on, 0 off) into bit 1 of its state. */
	public static int mergeLoadState(int value, int state) {
		return state & ~2 | (value != 0 ? 2 : 0);
	}

	public void handleResponse(SnmpMessage message, Peer peer) {
		IRMSComponent unit = tools.components[0];
		for (Varbind varbind : message.pdu.varbinds) {
			String oid = varbind.name.value.toString();
			if (!oid.startsWith(RACK)) {
				continue;
			}
			String name = oid.substring(RACK.length(), oid.lastIndexOf('.'));
			int row = Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));
			Object value = varbind.value.value;
			int n = value instanceof Number ? ((Number) value).intValue() : 0;
			if (name.equals("1.3")) {
				unit.statusText = String.valueOf(value);
			} else if (name.equals("1.7")) {
				applyAlarmLevel(unit, n);
			} else if (oid.equals(RACK + "2.5.1.0")) {
				unit.voltageA = n;
			} else if (oid.equals(RACK + "2.5.2.0")) {
				unit.voltageB = n;
			} else if (name.equals("2.6.1")) {
				unit.banks[row - 1].current = n / 10f;
			} else if (name.equals("2.6.3")) {
				unit.banks[row - 1].state = mergeChargeState(n, unit.banks[row - 1].state);
			} else if (name.equals("2.6.4")) {
				unit.banks[row - 1].state = mergeLoadState(n, unit.banks[row - 1].state);
			} else if (name.equals("2.6.6")) {
				unit.banks[row - 1].label = String.valueOf(value);
			}
		}
		unit.online = true;
		unit.setVisible(true);
		tools.repaint();
	}

	public void handleError(int status, int index, InetAddress address) {
	}

	public void handleTimeout(SnmpMessage message, InetAddress address) {
		tools.components[0].online = false;
		tools.components[0].resetDisplay();
	}
}
