/*
 * Shows one tree node's reported facts as label pairs, and lets the user edit its description and
 * read and write communities. setNode must run before the dialog is shown, because the OK handler
 * writes into the node it stored. setNode rebuilds the grid each time, so one dialog can be reused
 * for several nodes. OK copies the three fields into the node, flags the owner as modified when it
 * is a ManagerUI, and disposes the dialog.
 */
package Venus.manager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties of a device: what it reported, and its description and
 * communities, which can be changed.
 */
public class PropertyDialog extends JDialog {

	private SnmpTreeNode node;
	/**
	 * Zero rows with two columns lets the grid grow one row per label and value pair.
	 */
	private JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
	private JTextField textField = new JTextField();
	private JTextField readField = new JTextField();
	private JTextField writeField = new JTextField();

	public PropertyDialog(final Frame owner, boolean modal) {
		super(owner, ResourceBundle.getBundle("i18n/ManagerBundle").getString("properties"), modal);
		JButton ok = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				node.setText(textField.getText());
				node.readCommunity = readField.getText();
				node.writeCommunity = writeField.getText();
				if (owner instanceof ManagerUI) {
					((ManagerUI) owner).markModified();
				}
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public final void setNode(SnmpTreeNode node) {
		this.node = node;
		String[] labels = {"Name", "Address", "SNMP port", "Type", "Model", "Firmware", "Location", "Contact"};
		// deviceType minus 10 is clamped to 0 to 2 before indexing types: type 12 gives 2, type 11
		// gives 1, while 5 gives 0 and 20 gives 2.
		Object[] values = {node.getName(), node.host, node.port, NewUps.types[Math.max(0, Math.min(2, node.deviceType - 10))],
				node.model, node.firmware, node.location, node.contact};
		// Clearing first keeps a reused dialog from stacking a second set of rows; the three edit
		// fields are re-added below.
		fields.removeAll();
		for (int i = 0; i < labels.length; i++) {
			fields.add(new JLabel(labels[i]));
			fields.add(new JLabel(String.valueOf(values[i])));
		}
		textField.setText(node.text.trim());
		readField.setText(node.readCommunity);
		writeField.setText(node.writeCommunity);
		fields.add(new JLabel("Description"));
		fields.add(textField);
		fields.add(new JLabel("Read community"));
		fields.add(readField);
		fields.add(new JLabel("Write community"));
		fields.add(writeField);
		// Resizes the window to the rebuilt grid.
		pack();
	}
}
