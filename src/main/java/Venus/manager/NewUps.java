/*
 * Builds a modal dialog that collects a device's name, address, SNMP port, read and write
 * communities, type and description, and on OK turns them into an SnmpTreeNode. The constructor
 * that made the dialog decides where the node goes: to the map pane when one was given, otherwise
 * to the manager window. Cancel just disposes.
 */
package Venus.manager;

import com.galberio.graph.MapPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for a new SNMP device: it is added to the tree at the selected place,
 * or to the folder shown on the map.
 */
public class NewUps extends JDialog {

	/** Device types, as in the tree file. */
	static final String[] types = {"UPS-MIB", "iRMS", "MIB 534"};

	private ManagerUI ui;
	private MapPane mapPane;
	private JTextField nameField = new JTextField();
	private JTextField hostField = new JTextField();
	/**
	 * 161 is the standard SNMP agent port, and public and private below are the usual default
	 * communities.
	 */
	private JTextField portField = new JTextField("161");
	private JTextField readField = new JTextField("public");
	private JTextField writeField = new JTextField("private");
	private JComboBox typeBox = new JComboBox(types);
	private JTextField textField = new JTextField();

	public NewUps(ManagerUI ui) {
		super(ui, ResourceBundle.getBundle("i18n/ManagerBundle").getString("newsnmpobject"), true);
		this.ui = ui;
		build();
	}

	/**
	 * Takes its owner from the map pane's root pane parent, so the map pane must already sit
	 * inside a ManagerUI window or the cast throws ClassCastException. ui stays null here, which
	 * is why the OK handler tests mapPane first.
	 */
	public NewUps(MapPane mapPane) {
		super((ManagerUI) mapPane.getRootPane().getParent(), ResourceBundle.getBundle("i18n/ManagerBundle").getString("newsnmpobject"), true);
		this.mapPane = mapPane;
		build();
	}

	private void build() {
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		String[] labels = {"Name", "Address", "SNMP port", "Read community", "Write community", "Type", "Description"};
		// Paired with labels by index, so both arrays must keep the same length and order.
		Object[] boxes = {nameField, hostField, portField, readField, writeField, typeBox, textField};
		for (int i = 0; i < labels.length; i++) {
			fields.add(new JLabel(labels[i]));
			fields.add((java.awt.Component) boxes[i]);
		}
		JButton ok = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SnmpTreeNode node = createNode();
				if (mapPane != null) {
					mapPane.addNode(node);
				} else {
					ui.insertNode(node);
				}
				dispose();
			}
		});
		JButton cancel = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** The device entered. */
	final SnmpTreeNode createNode() {
		// The type code is 10 plus the chosen index, so UPS-MIB gives 10, iRMS 11 and MIB 534 12.
		// A port that is not a whole number throws NumberFormatException here, before the OK
		// handler adds the node or disposes the dialog.
		return new SnmpTreeNode(nameField.getText(), textField.getText(), hostField.getText(),
				Integer.parseInt(portField.getText().trim()), 0, null, " ", 0, 0,
				readField.getText(), writeField.getText(), 10 + typeBox.getSelectedIndex());
	}
}
