/*
 * Builds a dialog with the device names on the left and the groups on the right. Add and Delete
 * change the caller's groups Vector at once, while the three check boxes reach flags only when OK
 * is pressed. Closing the dialog another way therefore keeps the group edits but drops any check
 * box change.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Groups of devices working in parallel and the group, device action and lost communication flags.
 * Edits the caller's groups Vector and flags in place; each group is a Vector of device names, so
 * the list can be serialized to groups.ser.
 */
public class ConfiGruppi extends JDialog {
	private JList deviceList;
	private JList groupList;
	private JCheckBox enabledBox;
	private JCheckBox actionsBox;
	private JCheckBox lostCommBox;

	public ConfiGruppi(Frame owner, boolean modal, UpsTableModel devices, final Vector<Object> groups, final UPSetup.ParallelBoolean flags) {
		super(owner, modal);
		ResourceBundle bundle = ResourceBundle.getBundle("i18n/ups");
		// With no layout manager, every component needs the absolute bounds that place gives it.
		getContentPane().setLayout(null);

		Vector<String> names = new Vector<String>();
		// The device names are read once here, so devices added to the table later do not show
		// until a new dialog is built.
		for (InstalledUps ups : devices.rows)
			names.addElement(ups.name);
		deviceList = new JList(names);
		JScrollPane devicePane = new JScrollPane(deviceList);
		devicePane.setBorder(new TitledBorder(bundle.getString("Devices")));
		place(devicePane, 10, 10, 165, 190);

		groupList = new JList(groups);
		JScrollPane groupPane = new JScrollPane(groupList);
		groupPane.setBorder(new TitledBorder(bundle.getString("configruppi")));
		place(groupPane, 185, 10, 165, 190);

		// The devices selected on the left make one new group.
		JButton addButton = new JButton(bundle.getString("Add"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (deviceList.isSelectionEmpty()) return;
				// Each group is a new Vector of the selected names; the same device may end up in
				// several groups, and an identical group can be added twice.
				groups.addElement(new Vector<Object>(deviceList.getSelectedValuesList()));
				// setListData is called after each change so that the list shows the groups Vector
				// as it now stands.
				groupList.setListData(groups);
			}
		});
		place(addButton, 10, 205, 165, 25);

		JButton deleteButton = new JButton(bundle.getString("Delete"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (groupList.isSelectionEmpty()) return;
				// The selected index of the group list is the index in groups, since the list is
				// built from that Vector.
				groups.removeElementAt(groupList.getSelectedIndex());
				groupList.setListData(groups);
			}
		});
		place(deleteButton, 185, 205, 165, 25);

		enabledBox = new JCheckBox(bundle.getString("enabledgroups"), flags.enabledGroups);
		place(enabledBox, 10, 240, 340, 20);
		actionsBox = new JCheckBox(bundle.getString("deviceactions"), flags.deviceActions);
		place(actionsBox, 10, 262, 340, 20);
		lostCommBox = new JCheckBox(bundle.getString("lostcommalarm"), flags.lostCommAlarm);
		place(lostCommBox, 10, 284, 340, 20);

		JButton okButton = new JButton(bundle.getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				flags.enabledGroups = enabledBox.isSelected();
				flags.deviceActions = actionsBox.isSelected();
				flags.lostCommAlarm = lostCommBox.isSelected();
				dispose();
			}
		});
		place(okButton, 130, 315, 100, 30);
	}

	private void place(Component c, int x, int y, int width, int height) {
		c.setBounds(x, y, width, height);
		getContentPane().add(c);
	}
}
