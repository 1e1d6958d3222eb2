/*
 * Builds a dialog that edits one scheduler entry, stored as a single "device;action;HH:mm" string.
 * The constructor fills the device list from the rows of the given UpsTableModel and the action
 * list from ACTIONS. When editing, it splits the chosen entry back into those three fields. OK
 * joins the fields again and puts the string into a copy of the schedules, at the edited index or
 * at the end. It hands the copy to the setup with setSchedules and closes.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Edits one schedule of the setup: a device, an action and a time of day, kept as
 * "device;action;HH:mm" (see SchedulerTableModel). OK hands the setup a new Vector with the
 * schedule added, or replaced when editing a selected row.
 */
public class ScheduleDialog extends JDialog {
	/** The actions, as keys of the i18n/ups bundle. */
	static final String[] ACTIONS = { "test", "upssd", "upsreboot" };

	private JComboBox deviceBox = new JComboBox();
	private JComboBox actionBox = new JComboBox();
	private JSpinner timeSpinner = new JSpinner(new SpinnerDateModel());
	/**
	 * Used both to parse a stored time into the spinner and to format the spinner's Date back, so
	 * only hours and minutes survive a round trip.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public ScheduleDialog(Frame owner, String title, boolean modal, final Vector<String> schedules, final UPSetup setup, boolean edit, int row, UpsTableModel devices) {
		super(owner, title, modal);
		final ResourceBundle bundle = ResourceBundle.getBundle("i18n/ups");
		// Configure with no row selected adds a schedule, as Add does.
		final int index = edit ? row : -1;
		// With no layout manager, every component needs explicit bounds, which addRow and the
		// button code give.
		getContentPane().setLayout(null);
		try {
			for (InstalledUps ups : devices.rows)
				deviceBox.addItem(ups.name);
			// The items go in the order of ACTIONS, so an item's index is also the index of its
			// key; OK relies on that to store the key, not the translated text.
			for (int i = 0; i < ACTIONS.length; i++)
				actionBox.addItem(bundle.getString(ACTIONS[i]));
			timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm"));
			addRow(new JLabel(bundle.getString("upsname")), deviceBox, 30);
			addRow(new JLabel(bundle.getString("Actions")), actionBox, 70);
			addRow(new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString("time")), timeSpinner, 110);
			if (index >= 0) {
				// A stored value with fewer than three parts throws here, and the catch below
				// leaves the remaining fields at their defaults.
				String[] parts = schedules.elementAt(index).split(";");
				deviceBox.setSelectedItem(parts[0]);
				// An action key not in ACTIONS gives indexOf -1, which Math.max turns into 0, the
				// first action.
				actionBox.setSelectedIndex(Math.max(0, Arrays.asList(ACTIONS).indexOf(parts[1])));
				timeSpinner.setValue(timeFormat.parse(parts[2]));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		JButton okButton = new JButton(bundle.getString("OK"));
		okButton.setBounds(130, 300, 100, 30);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (deviceBox.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(ScheduleDialog.this, bundle.getString("selectaups"), "Upsetup", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String schedule = deviceBox.getSelectedItem() + ";" + ACTIONS[actionBox.getSelectedIndex()] + ";"
						+ timeFormat.format(timeSpinner.getValue());
				// Working on a copy leaves the caller's vector as it was when the dialog is
				// cancelled; only setSchedules receives the change.
				Vector<String> ss = new Vector<String>(schedules);
				if (index >= 0) ss.setElementAt(schedule, index);
				else ss.addElement(schedule);
				setup.setSchedules(ss);
				dispose();
			}
		});
		getContentPane().add(okButton);
		JButton cancelButton = new JButton(bundle.getString("Cancel"));
		cancelButton.setBounds(250, 300, 100, 30);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getContentPane().add(cancelButton);
	}

	private void addRow(JLabel label, Component field, int y) {
		label.setBounds(20, y, 130, 25);
		field.setBounds(160, y, 250, 25);
		getContentPane().add(label);
		getContentPane().add(field);
	}
}
