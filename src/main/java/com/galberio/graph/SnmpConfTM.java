package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * SNMP ports of the devices: the rows of the given UpsTableModel, shared with it, so a port edited
 * here is saved with the device.
 */
public class SnmpConfTM extends AbstractTableModel {

	public Vector<InstalledUps> rows;

	public SnmpConfTM(UpsTableModel m) {
		rows = m.rows;
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return "Name";
			case 1:
				return "SNMP port";
			default:
				return "Trap port";
		}
	}

	public Class<? extends Object> getColumnClass(int col) {
		return col == 0 ? String.class : Integer.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col > 0;
	}

	public Object getValueAt(int row, int col) {
		InstalledUps ups = rows.elementAt(row);
		switch (col) {
			case 0:
				return ups.name;
			case 1:
				return new Integer(ups.snmpPort);
			default:
				return new Integer(ups.snmpTrapPort);
		}
	}

	/**
	 * The table's editor for the Integer columns hands in only numbers.
	 */
	public void setValueAt(Object value, int row, int col) {
		int port = Integer.parseInt(value.toString());
		if (col == 1)
			rows.elementAt(row).snmpPort = port;
		else
			rows.elementAt(row).snmpTrapPort = port;
		fireTableCellUpdated(row, col);
	}
}
