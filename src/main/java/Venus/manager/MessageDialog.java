package Venus.manager;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The messages window: lists the alarm messages, one row each (type, date, text). A new
 * message shows the window; a modal one waits there until the user closes it.
 */
public class MessageDialog extends JDialog {

	DefaultTableModel messages = new DefaultTableModel(new Object[] {
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("msgtype"),
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("msgdate"),
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("msgtext")}, 0) {
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};

	public MessageDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		JTable table = new JTable(messages);
		table.getColumnModel().getColumn(2).setPreferredWidth(300);
		getContentPane().add(new JScrollPane(table));
		setSize(600, 300);
		setLocationRelativeTo(owner);
	}

	public MessageDialog(String title, boolean modal) {
		this(null, title, modal);
	}

	/** @param message type, date and text of the message */
	public final void addMessage(Vector<String> message) {
		messages.addRow(message);
		if (!isVisible()) {
			setVisible(true);
		}
	}
}
