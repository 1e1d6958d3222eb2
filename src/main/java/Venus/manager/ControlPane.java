/*
 * Builds a dialog of read-only rows, each a label from the i18n/ManagerBundle bundle beside a text
 * field. The setters write by fixed index into fields, so the order of labels decides which setter
 * fills which row.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The parameters of the current device (name, address and its five settings), as the manager
 * last read them.
 */
public class ControlPane extends JDialog {

	/**
	 * These are bundle keys, and their order matches the setters' indexes, from 0 (name) to 6
	 * (alarm level). Inserting a key moves every later setter's row.
	 */
	private static final String[] labels = {"ctrlname", "ctrladdress", "chargelevel", "delaytime", "shutdowndelay",
			"testinterval", "alarmlevel"};

	private JTextField[] fields = new JTextField[labels.length];

	/** @param snmp the manager whose current device is shown */
	public ControlPane(UPSnmp snmp) {
		setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").getString("controlpane"));
		// With zero rows, GridLayout adds a row for each label and field pair, giving seven rows
		// here.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 2));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		for (int i = 0; i < labels.length; i++) {
			panel.add(new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString(labels[i])));
			panel.add(fields[i] = new JTextField());
			// The user cannot edit the fields; values reach them only through the setters.
			fields[i].setEditable(false);
		}
		getContentPane().add(panel);
	}

	public final void setUpsName(String name) {
		fields[0].setText(name);
	}

	public final void setUpsAddress(String address) {
		fields[1].setText(address);
	}

	public final void setChargeLevel(int value) {
		// "" + value turns the number into text, so 30 is shown as "30".
		fields[2].setText("" + value);
	}

	public final void setDelayTime(int value) {
		fields[3].setText("" + value);
	}

	public final void setShutdownDelay(int value) {
		fields[4].setText("" + value);
	}

	public final void setTestInterval(int value) {
		fields[5].setText("" + value);
	}

	public final void setAlarmLevel(int value) {
		fields[6].setText("" + value);
	}
}
