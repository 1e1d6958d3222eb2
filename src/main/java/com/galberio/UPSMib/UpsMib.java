package com.galberio.UPSMib;

import java.util.Vector;

/**
 * The names of the UPS-MIB objects (RFC 1628, group 1.3.6.1.2.1.33) in the
 * order of their OIDs. A scalar instance ends with ".0", a table column has
 * the rows ".1" to ".3"; a table name stands for the table itself. The last
 * name, upsTraps, is the first node after the objects and ends the walks.
 */
public class UpsMib {

	private static final String PREFIX = "1.3.6.1.2.1.33.";

	/** Each group: its arcs under the UPS-MIB, then its objects; "table:columns" for a table. */
	private static final String[][] GROUPS = {
		{"1.1", "upsIdentManufacturer", "upsIdentModel", "upsIdentUPSSoftwareVersion", "upsIdentAgentSoftwareVersion", "upsIdentName", "upsIdentAttachedDevices"},
		{"1.2", "upsBatteryStatus", "upsSecondsOnBattery", "upsEstimatedMinutesRemaining", "upsEstimatedChargeRemaining", "upsBatteryVoltage", "upsBatteryCurrent", "upsBatteryTemperature"},
		{"1.3", "upsInputLineBads", "upsInputNumLines", "upsInputTable:upsInputLineIndex,upsInputFrequency,upsInputVoltage,upsInputCurrent,upsInputTruePower"},
		{"1.4", "upsOutputSource", "upsOutputFrequency", "upsOutputNumLines", "upsOutputTable:upsOutputLineIndex,upsOutputVoltage,upsOutputCurrent,upsOutputPower,upsOutputPercentLoad"},
		{"1.5", "upsBypassFrequency", "upsBypassNumLines", "upsBypassTable:upsBypassLineIndex,upsBypassVoltage,upsBypassCurrent,upsBypassPower"},
		{"1.6", "upsAlarmsPresent", "upsAlarmTable:upsAlarmId,upsAlarmDescr,upsAlarmTime"},
		{"1.7", "upsTestId", "upsTestSpinLock", "upsTestResultsSummary", "upsTestResultsDetail", "upsTestStartTime", "upsTestElapsedTime"},
		{"1.8", "upsShutdownType", "upsShutdownAfterDelay", "upsStartupAfterDelay", "upsRebootWithDuration", "upsAutoRestart"},
		{"1.9", "upsConfigInputVoltage", "upsConfigInputFreq", "upsConfigOutputVoltage", "upsConfigOutputFreq", "upsConfigOutputVA", "upsConfigOutputPower",
			"upsConfigLowBattTime", "upsConfigAudibleStatus", "upsConfigLowVoltageTrasferPoint", "upsConfigHighVoltageTrasferPoint"},
	};

	private static final Vector<String> names = new Vector<String>();
	private static final Vector<String> oids = new Vector<String>();

	static {
		for (String[] group : GROUPS) {
			for (int i = 1; i < group.length; i++) {
				String base = PREFIX + group[0] + "." + i;
				String[] table = group[i].split(":");
				if (table.length == 1) {
					add(group[i] + ".0", base + ".0");
					continue;
				}
				add(table[0], base);
				String[] columns = table[1].split(",");
				for (int c = 0; c < columns.length; c++) {
					for (int row = 1; row <= 3; row++) {
						add(columns[c] + "." + row, base + ".1." + (c + 1) + "." + row);
					}
				}
			}
		}
		add("upsTraps", PREFIX + "2");
	}

	private static void add(String name, String oid) {
		names.addElement(name);
		oids.addElement(oid);
	}

	/** The OID of a name; anything else, such as an OID, is given back as it is. */
	public static String toOid(String name) {
		int i = names.indexOf(name);
		return i < 0 ? name : oids.elementAt(i);
	}

	public static String getOid(String name) {
		return toOid(name);
	}

	/** The name of an OID; an OID not listed is given back as it is, matching no name. */
	public static String toName(String oid) {
		int i = oids.indexOf(oid.startsWith(".") ? oid.substring(1) : oid);
		return i < 0 ? oid : names.elementAt(i);
	}

	/**
	 * The first listed OID that follows the given one in OID order; after the
	 * last one, the last one.
	 */
	public static String nextOid(String oid) {
		for (String next : oids) {
			if (compare(next, oid) > 0) {
				return next;
			}
		}
		return oids.lastElement();
	}

	public static String nextName(String name) {
		return toName(nextOid(toOid(name)));
	}

	/** The first name of a walk over the whole MIB. */
	public static String walkStartName() {
		return names.firstElement();
	}

	/** The name that ends a walk over the whole MIB (not asked for itself). */
	public static String walkEndName() {
		return names.lastElement();
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = (b.startsWith(".") ? b.substring(1) : b).split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
			if (c != 0) {
				return c;
			}
		}
		return x.length - y.length;
	}
}
