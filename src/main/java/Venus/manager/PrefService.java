/*
 * Edits and stores general options: a server flag, one of three alert modes, two check boxes and a
 * daily report time. save writes six values to ConfigGeneral.xml under ALLUSERSPROFILE, turning
 * the radio group into a mode number 0, 1 or 2. load puts them back into the widgets. The static
 * loadConfig pushes them straight into static fields of other classes, with no panel needed. Both
 * readers rely on the exact order in which save writes.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.email.EmailReport;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.XMLValueDecoder;

import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrefService extends JPrefPanel {
	
	public String getName() {
		return "General";
	}
	
	private JCheckBox serverEnabledBox = new JCheckBox(ResourceBundle.getBundle("i18n/ups").getString("serverenabled"));
	
	private JRadioButton fireworksRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pirotecnico"));
	
	private JRadioButton popupBlockRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupblock"));
	
	private JRadioButton popupNoBlockRadio = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupnoblock"));
	
	private JCheckBox popupAlwaysBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupalways"));
	
	private JCheckBox sendReportBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sendreport"));
	
	private JComboBox hourBox = new JComboBox();
	
	private JComboBox minuteBox = new JComboBox();
	
	private ButtonGroup radioGroup = new ButtonGroup();
	
	PrefService() {
		// One loop fills both boxes, minutes 0 to 59 and hours 0 to 23, each item equal to its
		// index, which is why save and load can use indexes as the time values.
		for (int i=0;i<60;i++) {
			minuteBox.addItem(i);
			if (i<24)
				hourBox.addItem(i);
		}
		
		FormLayout layout = new FormLayout("200,10,50,10,50,200");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		// A span of 6 gives each of these options its own full row.
		builder.append(serverEnabledBox, 6);
		builder.append(fireworksRadio, 6);
		builder.append(popupBlockRadio, 6);
		builder.append(popupNoBlockRadio, 6);
		builder.append(popupAlwaysBox, 6);
		// The report check box shares its row with the hour and minute boxes that set the report
		// time.
		builder.append(sendReportBox);
		builder.append(hourBox);
		builder.append(minuteBox);
		
		// Grouping makes the three modes mutually exclusive, so exactly one mode number follows
		// the server flag.
		radioGroup.add(fireworksRadio);
		radioGroup.add(popupBlockRadio);
		radioGroup.add(popupNoBlockRadio);
		// The window's own mode (0) until a mode is loaded, so a save always writes one.
		fireworksRadio.setSelected(true);
		
		add(builder.getPanel());
	}
	
	@Override
	public final void save() {
		try {
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigGeneral.xml")));
			
			// Values are autoboxed, so readers get Boolean and Integer objects in this order.
			dos.writeObject(serverEnabledBox.isSelected());
			if (fireworksRadio.isSelected())
				dos.writeObject(0);
			if (popupBlockRadio.isSelected())
				dos.writeObject(1);
			if (popupNoBlockRadio.isSelected())
				dos.writeObject(2);
			dos.writeObject(popupAlwaysBox.isSelected());
			dos.writeObject(sendReportBox.isSelected());
			// The index equals the value, e.g. choosing hour 7 writes 7.
			dos.writeObject(hourBox.getSelectedIndex());
			dos.writeObject(minuteBox.getSelectedIndex());
			
			dos.close();
		} 
		catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing folder ends up here and shows
			// an error dialog.
			JOptionPane.showMessageDialog(this, 
					"Error in saving config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final void cancel() {

	}
	
	public static void loadConfig() {
		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigGeneral.xml")));
			
			// The unboxing casts throw on a null or wrongly typed value; the exception is printed
			// and the values after it are not read.
			UPSnmp.serverEnabled = (Boolean) dos.readObject();
			ManagerUI.setAppMode((Integer) dos.readObject());
			ManagerUI.trialMode = (Boolean) dos.readObject();
			UPSnmp.sendReport = (Boolean) dos.readObject();
			EmailReport.targetHour = (Integer) dos.readObject();
			EmailReport.targetMinute = (Integer) dos.readObject();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public final void load() {
		try {

			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigGeneral.xml")));
			
			serverEnabledBox.setSelected((Boolean) dos.readObject());
			int mode = (Integer) dos.readObject();
			// Values other than 0, 1 or 2 leave the current radio selection as it is.
			switch (mode) {
				case 0: fireworksRadio.setSelected(true); break;
				case 1: popupBlockRadio.setSelected(true); break;
				case 2: popupNoBlockRadio.setSelected(true); break;
			}
			popupAlwaysBox.setSelected((Boolean) dos.readObject());
			sendReportBox.setSelected((Boolean) dos.readObject());
			// An index outside a box's range makes setSelectedIndex throw
			// IllegalArgumentException, caught below with the remaining values unread.
			hourBox.setSelectedIndex((Integer) dos.readObject());
			minuteBox.setSelectedIndex((Integer) dos.readObject());
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
