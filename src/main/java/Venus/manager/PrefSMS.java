/*
 * Edits, stores and reloads SMS alarm settings: a list of entries for each alarm level, plus the
 * serial port and three modem text fields. The alarm-level combo box picks which of the six
 * Vectors the list shows. The add, remove and test buttons all work on that same Vector, so every
 * edit or test applies to the level currently selected. save copies all settings into the shared
 * ActionHandler and writes them to ConfigSMS.xml under the ALLUSERSPROFILE directory. load reads
 * them back into both panel and handler, and the static loadConfig fills the handler alone; the
 * write and both reads keep one five-object order.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.OsType;
import com.galberio.util.SmsMessager;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PrefSMS extends JPrefPanel {
	
	private ActionHandler handler;
	
	/**
	 * One Vector per alarm level, indexed by the selected index of alarmLevelBox, so that box can
	 * offer at most six choices before lookups go out of range.
	 */
	private Vector messagesByLevel[] = new Vector[6]; 
	
	private JList messageList = new JList();

    private JTextField initStringField = new JTextField();

    private JTextField smsCenterField = new JTextField();

    private JTextField sendStringField = new JTextField();
    
    private JComboBox gsmPortBox = new JComboBox();

    private JComboBox alarmLevelBox = new JComboBox(ActionHandler.alarmLabels);
	
	/**
	 * Management of Alarm SMS notification 
	 * 
	 * @param handler the action handler that receives the SMS settings
	 */
	PrefSMS(ActionHandler handler) {
		
		this.handler = handler; 
		
		// Filled before any listener can fire, so a level that has no entries yet shows an empty
		// list instead of hitting null.
		for (int i=0; i<messagesByLevel.length; i++)
			messagesByLevel[i] = new Vector();
		
		alarmLevelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Reads the field on each event rather than capturing the array, which matters
				// because load replaces the whole array.
				messageList.setListData(messagesByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});
		
		JScrollPane scroll = new JScrollPane();
		
		scroll.setViewportView(messageList);

		JButton addButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				String sms = JOptionPane.showInputDialog(PrefSMS.this, ResourceBundle.getBundle("i18n/ups").getString("insertsms"),
						"PowerNETGuard", JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog returns null and adds nothing; an empty but confirmed input
				// is still added as an empty entry.
				if (sms != null)
					messagesByLevel[alarmLevelBox.getSelectedIndex()].addElement(sms);

				messageList.setListData(messagesByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});

		JButton removeButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String sms = (String) messageList.getSelectedValue();
				// removeElement drops only the first equal entry, so with two identical entries
				// one click removes one of them and the other stays listed.
				if (sms != null)
					messagesByLevel[alarmLevelBox.getSelectedIndex()].removeElement(sms);

				messageList.setListData(messagesByLevel[alarmLevelBox.getSelectedIndex()]);
			}
		});

		JButton button = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Sends one test message per entry of the visible list, that is, only for the
				// selected level, using the port and text fields as they are now rather than as
				// last saved.
				for (int i = 0; i < messageList.getModel().getSize(); i++)
					SmsMessager.send((String) gsmPortBox.getSelectedItem(), smsCenterField.getText(),
							initStringField.getText(), sendStringField.getText(),
							(String) messageList.getModel().getElementAt(i), "Test message from PowerNETGuard");
			}
		});
		
		// Port choices are filled once, when the panel is built.
		String[] ports = OsType.getSerialPorts();
		for (int i=0;i<ports.length;i++)
			gsmPortBox.addItem(ports[i]);
		
		FormLayout layout = new FormLayout("200,10,90,10,90,100");
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelBox, 3);
		builder.appendSeparator(ResourceBundle.getBundle("i18n/ups").getString("sms"));
		builder.append(scroll, 5); builder.nextLine();
		// The empty label fills the first column so the add and remove buttons sit under the list
		// rather than under the labels.
		builder.append("");
		builder.append(addButton, removeButton);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("gmsport"), gsmPortBox, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("smscenter"), smsCenterField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("initstring"), initStringField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("sendstring"), sendStringField, 3);
		builder.append(""); builder.append("");
		builder.append(button);
		
		add(builder.getPanel());
	}

	@Override
	public final void save() {
		// Hands over the panel's own array, not a copy, so later add or remove clicks change the
		// handler's recipients even before the next save.
		handler.smsRecipients = this.messagesByLevel;
		handler.gsmPort = (String) gsmPortBox.getSelectedItem();
		handler.smsCenter = smsCenterField.getText();
		handler.initString = initStringField.getText();
		handler.sendString = sendStringField.getText();
		
		try {
			
			// If the file cannot be opened, FileNotFoundException skips all writes, but the
			// handler keeps the values assigned just above.
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSMS.xml")));
			
			// Order matters: load and loadConfig read these five objects back by position, the
			// per-level array first.
			dos.writeObject(messagesByLevel);
			dos.writeObject(gsmPortBox.getSelectedItem());
			dos.writeObject(smsCenterField.getText());
			dos.writeObject(initStringField.getText());
			dos.writeObject(sendStringField.getText());
			
			dos.close();
		} 
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	
	
	public static void loadConfig(ActionHandler handler) {
		try {
			
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSMS.xml")));
			
			// Casts assume the file came from save; a missing file or mismatched content raises an
			// exception that is printed, and any handler fields assigned before it stay changed.
			handler.smsRecipients = (Vector[]) dos.readObject();
			handler.gsmPort = (String) dos.readObject();
			handler.smsCenter = (String) dos.readObject();
			handler.initString = (String) dos.readObject();
			handler.sendString = (String) dos.readObject();
			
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
		
		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigSMS.xml")));
			
			// Replaces the per-level array outright; the listeners read the field each time, so
			// from here on they work on the loaded Vectors.
			messagesByLevel = (Vector[]) dos.readObject();
			
			// Shows the first level's entries; the combo box selection itself is not changed here.
			messageList.setListData(messagesByLevel[0]);
			
			// If the stored port is not among the detected ones, setSelectedItem leaves the
			// selection as it was, and the handler then receives that port.
			gsmPortBox.setSelectedItem(dos.readObject());
			smsCenterField.setText((String) dos.readObject());
			initStringField.setText((String) dos.readObject());
			sendStringField.setText((String) dos.readObject());

			handler.smsRecipients = messagesByLevel;
			handler.gsmPort = (String) gsmPortBox.getSelectedItem();
			handler.smsCenter = smsCenterField.getText();
			handler.initString = initStringField.getText();
			handler.sendString = sendStringField.getText();
			
			dos.close();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getName() {
		
		return "SMS";
	}
}
