package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.SnmpResponseException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The rack of a power-distribution unit (device type 11): its status text, the rack display,
 * the current and load of its eight banks and the voltages of its two lines. The rack's
 * commands stay locked until unlocked, with the device's password when one is applied: then a
 * click on a bank of the rack display switches it off when on, on when off.
 */
public class IRMSStandardPane extends JPanel {

	public IRMSComponent component = new IRMSComponent();
	public JLabel statusLabel = new JLabel(" ");
	public JTextField[] upperFields = new JTextField[8];
	public JTextField[] lowerFields = new JTextField[8];
	public JTextField[] lineVoltageFields = new JTextField[2];
	private String password;
	private JButton unlockButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsunlock"));

	public IRMSStandardPane() {
		super(new BorderLayout());
		add(statusLabel, BorderLayout.NORTH);
		// the rack display sits two levels below this pane
		JPanel rack = new JPanel(new BorderLayout());
		rack.add(component);
		add(rack);
		component.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				final int bank = component.bankAt(e.getX(), e.getY());
				if (component.isEnabled() && bank >= 0) {
					final SnmpTreeNode node = UPSnmp.getSelectedNode();
					final ManagerScheduler poller = UPSnmp.getMainWindow().getSnmp().poller;
					new Thread(new Runnable() {
						public void run() {
							try {
								if ((component.banks[bank].state & 1) == 0) {
									poller.switchOn(node.host, bank + 1, node.writeCommunity);
								} else {
									poller.switchOff(node.host, bank + 1, node.writeCommunity);
								}
							} catch (SnmpResponseException ex) {
								ex.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		JPanel values = new JPanel(new GridLayout(0, 9));
		values.add(new JLabel("A"));
		for (int i = 0; i < 8; i++) {
			values.add(upperFields[i] = field());
		}
		values.add(new JLabel("%"));
		for (int i = 0; i < 8; i++) {
			values.add(lowerFields[i] = field());
		}
		for (int i = 0; i < 2; i++) {
			values.add(new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString(i == 0 ? "linea" : "lineb")));
			values.add(lineVoltageFields[i] = field());
		}
		values.add(unlockButton);
		unlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPasswordField field = new JPasswordField();
				if (JOptionPane.showConfirmDialog(IRMSStandardPane.this, field,
						ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmspassword"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
						&& new String(field.getPassword()).equals(password)) {
					unlock();
				}
			}
		});
		add(values, BorderLayout.SOUTH);
		lock();
	}

	private static JTextField field() {
		JTextField f = new JTextField();
		f.setEditable(false);
		return f;
	}

	/** Locks the rack's commands. */
	public final void lock() {
		component.setEnabled(false);
		unlockButton.setEnabled(true);
	}

	public final void unlock() {
		component.setEnabled(true);
		unlockButton.setEnabled(false);
	}

	/** The password that unlocks the commands. */
	public final void applyPassword(String password) {
		this.password = password;
	}

	/** Clears the values shown. */
	public final void reset() {
		statusLabel.setText(" ");
		for (JTextField[] fields : new JTextField[][] {upperFields, lowerFields, lineVoltageFields}) {
			for (JTextField f : fields) {
				f.setText("");
			}
		}
	}
}
