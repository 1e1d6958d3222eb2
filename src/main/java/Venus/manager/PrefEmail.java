/*
 * Edits the alarm e-mail settings: six recipient lists, one per alarm level, plus server, sender,
 * sending mode, user and password. The level combo picks which list the JList shows and which list
 * Add and Remove change. save writes all six values to an XML file and then reloads them into the
 * ActionHandler through loadConfig. load goes the other way, from the file through the handler
 * into copies kept by the panel, so edits reach the handler only on save.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.XMLValueDecoder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * E-mail of the alarms: the recipients of each level, the SMTP server and sender, and the way
 * the mail goes out (emailMode 0 plain SMTP, 1 SMTP with AUTH LOGIN, 2 the platform mail API).
 */
public class PrefEmail extends JPrefPanel {

	private ActionHandler handler;

	/**
	 * Indexed by the selected alarm level, so the level combo may offer at most six entries.
	 */
	private Vector recipientsByLevel[] = new Vector[6];

	private JList recipientList = new JList();

	private JTextField serverField = new JTextField();

	private JTextField fromField = new JTextField();

	private JTextField userField = new JTextField();

	private JPasswordField passwordField = new JPasswordField();

	private JComboBox modeBox = new JComboBox(new String[] {"SMTP", "SMTP AUTH LOGIN", "MAPI"});

	private JComboBox alarmLevelBox = new JComboBox(ActionHandler.alarmLabels);

	PrefEmail(ActionHandler handler) {

		this.handler = handler;

		for (int i = 0; i < recipientsByLevel.length; i++)
			recipientsByLevel[i] = new Vector();

		alarmLevelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recipientList.setListData(recipientsByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});

		JButton addButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String address = JOptionPane.showInputDialog(PrefEmail.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("insertemail"),
						ResourceBundle.getBundle("i18n/ups").getString("add"), JOptionPane.QUESTION_MESSAGE);
				// A null address means the dialog was cancelled, while an empty text is still
				// added. The list is refreshed either way.
				if (address != null)
					recipientsByLevel[alarmLevelBox.getSelectedIndex()].addElement(address);

				recipientList.setListData(recipientsByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});

		JButton removeButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// With nothing selected, getSelectedValue is null and removeElement finds no
				// match, so nothing is removed.
				recipientsByLevel[alarmLevelBox.getSelectedIndex()].removeElement(recipientList.getSelectedValue());
				recipientList.setListData(recipientsByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});

		FormLayout layout = new FormLayout("200,10,90,10,90,100");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelBox, 3);
		builder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("email"));
		builder.append(new JScrollPane(recipientList), 5); builder.nextLine();
		builder.append("");
		builder.append(addButton, removeButton);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smtpserver"), serverField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("fromaddress"), fromField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("emailmode"), modeBox, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smtpuser"), userField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smtppassword"), passwordField, 3);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		try {
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigEmail.xml")));

			// The write order here must match the read order in loadConfig: recipients, server,
			// sender, mode, user, password.
			dos.writeObject(recipientsByLevel);
			dos.writeObject(serverField.getText());
			dos.writeObject(fromField.getText());
			dos.writeObject(modeBox.getSelectedIndex());
			dos.writeObject(userField.getText());
			dos.writeObject(new String(passwordField.getPassword()));

			dos.close();
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Pushes what was just written into the handler by reading the file back; if the write
		// failed, the handler gets whatever the old file holds.
		loadConfig(handler);
	}

	public static void loadConfig(ActionHandler handler) {
		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigEmail.xml")));

			// A failure part way through leaves the fields read before it set and the rest
			// unchanged, and a missing file changes none of them.
			handler.emailRecipients = (Vector[]) dos.readObject();
			handler.smtpServer = (String) dos.readObject();
			handler.fromAddress = (String) dos.readObject();
			handler.emailMode = (Integer) dos.readObject();
			handler.smtpUser = (String) dos.readObject();
			handler.smtpPassword = (String) dos.readObject();

			dos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void cancel() {

	}

	@Override
	public final void load() {
		loadConfig(handler);
		for (int i = 0; i < recipientsByLevel.length; i++)
			recipientsByLevel[i] = new Vector(handler.emailRecipients[i]);
		recipientList.setListData(recipientsByLevel[alarmLevelBox.getSelectedIndex()]);
		serverField.setText(handler.smtpServer);
		fromField.setText(handler.fromAddress);
		// emailMode must be 0, 1 or 2, matching the three entries of modeBox.
		modeBox.setSelectedIndex(handler.emailMode);
		userField.setText(handler.smtpUser);
		passwordField.setText(handler.smtpPassword);
	}

	public String getName() {
		return "E-mail";
	}
}
