package com.galberio.graph;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The schedules of the setup, one String per [Schedule_0n] Data key of upsmon.ini, written by
 * ScheduleDialog as "device;action;HH:mm" where action is a key of the i18n/ups bundle.
 */
public class SchedulerTableModel extends AbstractTableModel {

	public Vector<String> schedules;

	public SchedulerTableModel() {
		this(new Vector<String>());
	}

	public SchedulerTableModel(Vector<String> schedules) {
		this.schedules = schedules;
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return schedules.size();
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return "Device";
			case 1:
				return "Action";
			default:
				return "Time";
		}
	}

	/**
	 * A Data value written by hand with fewer parts shows empty cells; an unknown action shows its
	 * key.
	 */
	public Object getValueAt(int row, int col) {
		String[] parts = schedules.elementAt(row).split(";");
		if (col >= parts.length) return "";
		if (col == 1 && ResourceBundle.getBundle("i18n/ups").containsKey(parts[1]))
			return ResourceBundle.getBundle("i18n/ups").getString(parts[1]);
		return parts[col];
	}
}
