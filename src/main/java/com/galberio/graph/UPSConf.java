/*
 * Modal Swing dialog that edits one InstalledUps record and hands it back to the owning UPSetup
 * frame. The constructor copies the record's fields into absolutely positioned controls and wires
 * listeners that enable or disable controls as the radio buttons and check boxes change. The OK
 * listener checks the key, the serial selection and every numeric field, and writes the form back
 * into the same record only after all checks pass. connectionType is the exception: the radio
 * listeners write it on each state change, before OK is pressed. Static helpers validate a key
 * string and map a character or a two-character suffix to a type code.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;
import com.galberio.util.OsType;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UPSConf extends JDialog {
	
	private JPanel mainPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JLabel nameLabel = new JLabel();
	private JLabel typeLabel = new JLabel();
	private JLabel connectionLabel = new JLabel();
	private JTextField nameField = new JTextField();
	private JTextField keyField = new JTextField();
	private JRadioButton localRadio = new JRadioButton();
	private JRadioButton remoteRadio = new JRadioButton();
	private JLabel serialLabel = new JLabel();
	private JLabel ipLabel = new JLabel();
	private JLabel deviceLabel = new JLabel();
	private JComboBox serialCombo = new JComboBox();
	private JTextField ipField = new JTextField();
	private JTextField deviceNumField = new JTextField();
	private JLabel addressLabel = new JLabel();
	private JTextField portField = new JTextField();
	private JComboBox protocolCombo = new JComboBox();
	private JPanel topPanel = new JPanel();
	private JPanel systemPanel = new JPanel();
	private TitledBorder systemBorder;
	private JPanel upsPanel = new JPanel();
	private JPanel rebootPanel = new JPanel();
	private Border upsEtchedBorder;
	private TitledBorder upsBorder;
	private Border rebootEtchedBorder;
	private TitledBorder rebootBorder;
	private JCheckBox enabledCheck = new JCheckBox();
	private JCheckBox delayAfterCheck = new JCheckBox();
	private JCheckBox authCheck = new JCheckBox();
	private JCheckBox windowCheck = new JCheckBox();
	private JTextField delayMinutesField = new JTextField();
	private JTextField rebootMinutesField = new JTextField();
	private JLabel delayMinLabel = new JLabel();
	private JLabel rebootMinLabel = new JLabel();
	JCheckBox delayEnabledCheck = new JCheckBox();
	private JLabel delayLabel = new JLabel();
	JTextField delayField = new JTextField();
	private JLabel delayUnitLabel = new JLabel();
	JCheckBox rebootEnabledCheck = new JCheckBox();
	JTextField rebootDelayField = new JTextField();
	private JLabel rebootDelayLabel = new JLabel();
	private JLabel rebootUnitLabel = new JLabel();
	private ButtonGroup connectionGroup = new ButtonGroup();
	/**
	 * Owner frame, obtained by casting the constructor's frame argument; it receives the edited
	 * record when OK succeeds.
	 */
	private UPSetup setup;
	/**
	 * Edited in place rather than copied, so every write made by the listeners lands directly in
	 * the caller's object.
	 */
	private InstalledUps ups;
	private boolean isNew;
	private ResourceBundle bundle;


	/**
	 * The modal argument is never read; super is always called with true, so the dialog always
	 * blocks its owner.
	 */
	public UPSConf(Frame frame, String title, InstalledUps ups, boolean modal, boolean isNew) {
		super(frame, title, true);
		this.ups = ups;
		this.isNew = isNew;
		// frame must be a UPSetup, otherwise this cast throws ClassCastException before any
		// control is built.
		setup = (UPSetup)frame;
		// Loaded outside the try, so a missing i18n/ups bundle makes getBundle throw
		// MissingResourceException out of the constructor. A missing key inside the try is caught
		// below, and the setup steps after it are skipped.
		bundle = ResourceBundle.getBundle("i18n/ups",  Locale.getDefault() );
		try  {
			systemBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,Color.white,new Color(134, 134, 134)),bundle.getString("syssd"));
			upsEtchedBorder = new EtchedBorder(EtchedBorder.LOWERED,Color.white,new Color(134, 134, 134));
			upsBorder = new TitledBorder(upsEtchedBorder,bundle.getString("upssd"));
			rebootEtchedBorder = new EtchedBorder(EtchedBorder.LOWERED,Color.white,new Color(134, 134, 134));
			rebootBorder = new TitledBorder(rebootEtchedBorder,bundle.getString("upsreboot"));
			// With a null layout, each component shows only at the pixel rectangle given by its
			// setBounds call.
			mainPanel.setLayout(null);
			okButton.setText(bundle.getString("OK"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// convalida la chiave di registrazione
					String key = keyField.getText();
					boolean ok = false;
					// A valid key is stored upper-cased, so "gpser112abcd" becomes "GPSER112ABCD"
					// in ups.model.
					if (isValidKey(key)) {
						ok = true;
						// ups.model is written before the serial and numeric checks, so a later
						// rejection leaves the new key in the record while the dialog stays open.
						ups.model = key.toUpperCase();
					}
					else
						JOptionPane.showMessageDialog(UPSConf.this,bundle.getString("invalidprtk"),"Upsetup",JOptionPane.ERROR_MESSAGE);
					if (!ok) return;

					// A serial port is required only for connectionType 0, the value the radio
					// listeners set while localRadio is selected. On an unrecognised platform the
					// combo is empty, so getSelectedItem returns null and a local connection can
					// never pass.
					if (serialCombo.getSelectedItem() == null && ups.connectionType == 0) {
						JOptionPane.showMessageDialog(UPSConf.this,bundle.getString("invalidser"),"Upsetup",JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Non-numeric or empty text is refused before any field is written, and the
					// dialog stays open.
					for (JTextField field : new JTextField[] {deviceNumField, portField, delayMinutesField, rebootMinutesField, delayField, rebootDelayField}) {
						// All six fields are parsed whether enabled or not, so a disabled field
						// holding "abc" still blocks OK.
						try {
							Integer.parseInt(field.getText());
						} catch (NumberFormatException ex) {
							JOptionPane.showMessageDialog(UPSConf.this,bundle.getString("invalidnum"),"Upsetup",JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					// Reached only after every check passed, so none of the parseInt calls below
					// can throw.
					ups.name = nameField.getText();
					// With a remote connection and an empty combo this stores null.
					ups.serialPort = (String)serialCombo.getSelectedItem();
					ups.ipAddress = ipField.getText();
					ups.deviceNumber = Integer.parseInt(deviceNumField.getText());
					ups.address = Integer.parseInt(portField.getText());
					ups.showWindow = windowCheck.isSelected();
					
					ups.systemShutdownEnabled = enabledCheck.isSelected();
					ups.delayAfter = delayAfterCheck.isSelected();
					ups.delayMinutes = Integer.parseInt(delayMinutesField.getText());
					ups.rebootMinutes = Integer.parseInt(rebootMinutesField.getText());
					
					ups.upsShutdownEnabled = delayEnabledCheck.isSelected();
					ups.upsShutdownDelay = Integer.parseInt(delayField.getText());
					ups.upsRebootEnabled = rebootEnabledCheck.isSelected();
					ups.upsRebootDelay = Integer.parseInt(rebootDelayField.getText());

					// isNew true passes the record to selectUps unchanged. isNew false first
					// zeroes runtimeState and runtimeCounter, then passes it to addUps.
					if (isNew) setup.selectUps(ups);
					else {
						ups.runtimeState = 0;
						ups.runtimeCounter = 0;
						setup.addUps(ups);
					}
					dispose();
				}
			});
			okButton.setBounds(new Rectangle(171, 470, 141, 27));
			cancelButton.setText(bundle.getString("Cancel"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			cancelButton.setBounds(new Rectangle(326, 470, 145, 26));
			nameLabel.setText(bundle.getString("upsname"));
			nameLabel.setBounds(new Rectangle(20, 30, 159, 25));
			typeLabel.setText(bundle.getString("upstype"));
			typeLabel.setBounds(new Rectangle(20, 62, 153, 24));
			connectionLabel.setText(bundle.getString("upsconnecti"));
			connectionLabel.setBounds(new Rectangle(20, 94, 168, 28));
			nameField.setText(ups.name);
			nameField.setBounds(new Rectangle(205, 33, 186, 24));
			keyField.setText(ups.model);
			keyField.setBounds(new Rectangle(205, 62, 186, 23));
			localRadio.setText(bundle.getString("local"));
			// Grouping makes the two radios mutually exclusive, so selecting one deselects the
			// other and fires both listeners.
			connectionGroup.add(localRadio);
			connectionGroup.add(remoteRadio);
			localRadio.setBounds(new Rectangle(205, 97, 130, 21));
			// A ChangeListener also fires on rollover and press. The body recomputes everything
			// from the current selection, so repeated calls give the same result. Serial combo and
			// port go with local; IP, device number and protocol go with remote.
			localRadio.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Any non-local choice becomes 3. A record loaded with connectionType 1 is
					// shown as remote, and the listener rewrites the value to 3.
					ups.connectionType = 3;
					if (localRadio.isSelected()) ups.connectionType = 0;
					serialCombo.setEnabled(localRadio.isSelected());
					portField.setEnabled(localRadio.isSelected());
					ipField.setEnabled(remoteRadio.isSelected());
					deviceNumField.setEnabled(remoteRadio.isSelected());
					protocolCombo.setEnabled(remoteRadio.isSelected());
				}
			}
			);
			// Called after the listener is added, so the selection change runs the listener and
			// sets connectionType and the enabled states.
			localRadio.setSelected(ups.connectionType == 0);
			remoteRadio.setText(bundle.getString("remote"));
			remoteRadio.setBounds(new Rectangle(205, 125, 130, 24));
			remoteRadio.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Same logic as the localRadio listener, so whichever radio changes, the
					// outcome depends only on localRadio.isSelected().
					ups.connectionType = 3;
					if (localRadio.isSelected()) ups.connectionType = 0;
					serialCombo.setEnabled(localRadio.isSelected());
					portField.setEnabled(localRadio.isSelected());
					ipField.setEnabled(remoteRadio.isSelected());
					deviceNumField.setEnabled(remoteRadio.isSelected());
					protocolCombo.setEnabled(remoteRadio.isSelected());
				}
			}
			);
			// remoteRadio is selected for every stored connectionType other than 0.
			remoteRadio.setSelected(ups.connectionType != 0);
			serialLabel.setText(bundle.getString("serial"));
			serialLabel.setBounds(new Rectangle(340, 100, 68, 21));
			ipLabel.setText(bundle.getString("ipaddr"));
			ipLabel.setBounds(new Rectangle(340, 129, 118, 21));
			deviceLabel.setText(bundle.getString("devicenum"));
			deviceLabel.setBounds(new Rectangle(340, 160, 121, 27));
			serialCombo.setBounds(new Rectangle(418, 100, 103, 27));
			// The port names offered depend only on the detected platform. The first name added
			// becomes the combo's initial selection.
			if (OsType.isWindows()) {
				serialCombo.addItem("COM1");
				serialCombo.addItem("COM2");
				serialCombo.addItem("COM3");
				serialCombo.addItem("COM4");
				serialCombo.addItem("COM5");
				serialCombo.addItem("COM6");
				serialCombo.addItem("COM7");
				serialCombo.addItem("COM8");
				serialCombo.addItem("COM9");
			}
			else if (OsType.isLinux()) {
				serialCombo.addItem("/dev/ttyS0");
				serialCombo.addItem("/dev/ttyS1");
				serialCombo.addItem("/dev/ttyS2");
				serialCombo.addItem("/dev/ttyS3");
				serialCombo.addItem("/dev/ttyS4");
				serialCombo.addItem("/dev/ttyS5");
				serialCombo.addItem("/dev/ttyS6");
				serialCombo.addItem("/dev/ttyS7");
				serialCombo.addItem("/dev/ttyS8");
				serialCombo.addItem("/dev/ttyS9");
			}
			else if (OsType.isSolaris()) {
				serialCombo.addItem("/dev/ttya");
				serialCombo.addItem("/dev/ttyb");
				serialCombo.addItem("/dev/ttyc");
				serialCombo.addItem("/dev/ttyd");
				serialCombo.addItem("/dev/ttye");
				serialCombo.addItem("/dev/ttyf");
				serialCombo.addItem("/dev/ttyg");
				serialCombo.addItem("/dev/ttyh");
				serialCombo.addItem("/dev/ttyi");
				serialCombo.addItem("/dev/ttyl");
			}
			else if (OsType.isMac()) {
					serialCombo.addItem("usb");
				}
			else 
				JOptionPane.showMessageDialog(null,"Non so che nome dare alle seriali! Piattaforma non supportata?","Upsetup",JOptionPane.ERROR_MESSAGE);
			// A stored port that is not in the list leaves the combo's selection unchanged, so the
			// first entry stays selected for a non-editable JComboBox.
			serialCombo.setSelectedItem(ups.serialPort);
			ipField.setText(ups.ipAddress);
			ipField.setBounds(new Rectangle(418, 130, 102, 26));
			// Integer fields are shown as decimal text and parsed back with Integer.parseInt in
			// OK, so an unedited value survives the round trip.
			deviceNumField.setText("" + ups.deviceNumber);
			deviceNumField.setBounds(new Rectangle(442, 159, 57, 24));
			addressLabel.setText(bundle.getString("address"));
			addressLabel.setBounds(new Rectangle(531, 102, 71, 21));
			portField.setText("" + ups.address);
			portField.setBounds(new Rectangle(617, 102, 32, 26));
			protocolCombo.setBounds(new Rectangle(557, 130, 79, 25));
			// The single protocol entry is only shown; the OK handler does not read protocolCombo.
			protocolCombo.addItem("TCP/IP");
			windowCheck.setText(bundle.getString("finestra"));
			windowCheck.setBounds(20,160,250,20);
			windowCheck.setSelected(ups.showWindow);
			mainPanel.add(windowCheck);
			// topPanel receives no children; it only occupies its rectangle in mainPanel.
			topPanel.setBounds(new Rectangle(11, 198, 652, 81));
			topPanel.setLayout(null);
			systemPanel.setBorder(systemBorder);
			systemPanel.setBounds(new Rectangle(15, 289, 647, 88));
			systemPanel.setLayout(null);
			upsPanel.setBorder(upsBorder);
			upsPanel.setBounds(new Rectangle(17, 385, 328, 77));
			upsPanel.setLayout(null);
			rebootPanel.setBorder(rebootBorder);
			rebootPanel.setBounds(new Rectangle(349, 385, 310, 79));
			rebootPanel.setLayout(null);
			enabledCheck.setText(bundle.getString("Enabled"));
			enabledCheck.setBounds(new Rectangle(10, 36, 99, 30));
			// Enables the delay options and both minute fields only while system shutdown is
			// enabled, and keeps authCheck's tick equal to enabledCheck's.
			enabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					delayAfterCheck.setEnabled(enabledCheck.isSelected());
					authCheck.setSelected(enabledCheck.isSelected());
					delayMinutesField.setEnabled(enabledCheck.isSelected());
					rebootMinutesField.setEnabled(enabledCheck.isSelected());
				}
			}
			);
			// Set after the listener is registered, so that a change in selection can drive the
			// dependent controls through it.
			enabledCheck.setSelected(ups.systemShutdownEnabled);
			delayAfterCheck.setText(bundle.getString("delayafter"));
			delayAfterCheck.setBounds(new Rectangle(140, 21, 184, 27));
			delayAfterCheck.setSelected(ups.delayAfter);
			authCheck.setText(bundle.getString("ifauth"));
			authCheck.setBounds(new Rectangle(139, 53, 205, 27));
			authCheck.setSelected(enabledCheck.isSelected());
			// The user cannot change authCheck; it only mirrors enabledCheck, and OK stores
			// nothing from it.
			authCheck.setEnabled(false);
			delayMinutesField.setText("" + ups.delayMinutes);
			delayMinutesField.setBounds(new Rectangle(346, 28, 79, 22));
			rebootMinutesField.setText("" + ups.rebootMinutes);
			rebootMinutesField.setBounds(new Rectangle(346, 55, 78, 22));
			delayMinLabel.setText(bundle.getString("min."));
			delayMinLabel.setBounds(new Rectangle(434, 29, 46, 25));
			rebootMinLabel.setText(bundle.getString("min."));
			rebootMinLabel.setBounds(new Rectangle(434, 58, 42, 18));
			delayEnabledCheck.setText(bundle.getString("Enabled"));
			delayEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			// Ticking or clearing the box enables or disables the shutdown delay field to match.
			delayEnabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					delayField.setEnabled(delayEnabledCheck.isSelected());
				}
			});
			delayEnabledCheck.setSelected(ups.upsShutdownEnabled);
			delayLabel.setText(bundle.getString("Delay"));
			delayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			delayField.setText("" + ups.upsShutdownDelay);
			delayField.setBounds(new Rectangle(203, 34, 45, 27));
			delayUnitLabel.setText(bundle.getString("min."));
			delayUnitLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootEnabledCheck.setBounds(new Rectangle(18, 29, 93, 33));
			rebootEnabledCheck.setText(bundle.getString("Enabled"));
			// Same pattern as the shutdown box: rebootDelayField is enabled only while this box is
			// ticked.
			rebootEnabledCheck.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					rebootDelayField.setEnabled(rebootEnabledCheck.isSelected());
				}
			});
			rebootEnabledCheck.setSelected(ups.upsRebootEnabled);
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			// Each later setBounds replaces the previous rectangle; the values in force are the
			// ones set at the end of the try block.
			rebootDelayField.setBounds(new Rectangle(199, 33, 45, 27));
			rebootDelayField.setText("" + ups.upsRebootDelay);
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootDelayLabel.setBounds(new Rectangle(111, 35, 79, 21));
			rebootDelayLabel.setText(bundle.getString("Delay"));
			rebootUnitLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootUnitLabel.setBounds(new Rectangle(252, 32, 49, 26));
			rebootUnitLabel.setText(bundle.getString("min."));
			// mainPanel fills the content pane; every other control is reached through it or its
			// three bordered sub-panels.
			this.getContentPane().add(mainPanel); 
			mainPanel.add(nameLabel, null);
			mainPanel.add(typeLabel, null);
			mainPanel.add(connectionLabel, null);
			mainPanel.add(nameField, null);
			mainPanel.add(keyField, null);
			mainPanel.add(localRadio, null);
			mainPanel.add(remoteRadio, null);
			mainPanel.add(serialLabel, null);
			mainPanel.add(ipLabel, null);
			mainPanel.add(deviceLabel, null);
			mainPanel.add(serialCombo, null);
			mainPanel.add(ipField, null);
			mainPanel.add(deviceNumField, null);
			mainPanel.add(addressLabel, null);
			mainPanel.add(portField, null);
			mainPanel.add(protocolCombo, null);
			mainPanel.add(topPanel, null);
			mainPanel.add(okButton, null);
			mainPanel.add(cancelButton, null);
			mainPanel.add(systemPanel, null);
			systemPanel.add(enabledCheck, null);
			systemPanel.add(delayAfterCheck, null);
			systemPanel.add(authCheck, null);
			systemPanel.add(rebootMinutesField, null);
			systemPanel.add(delayMinutesField, null);
			systemPanel.add(delayMinLabel, null);
			systemPanel.add(rebootMinLabel, null);
			mainPanel.add(upsPanel, null);
			upsPanel.add(delayEnabledCheck, null);
			upsPanel.add(delayLabel, null);
			upsPanel.add(delayField, null);
			upsPanel.add(delayUnitLabel, null);
			mainPanel.add(rebootPanel, null);
			rebootPanel.add(rebootEnabledCheck, null);
			rebootPanel.add(rebootDelayLabel, null);
			rebootPanel.add(rebootDelayField, null);
			rebootPanel.add(rebootUnitLabel, null);
			// These final calls place the reboot panel's children at the same offsets as the
			// matching controls in the UPS shutdown panel, replacing every earlier rectangle.
			rebootEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			rebootEnabledCheck.setBounds(new Rectangle(10, 28, 93, 33));
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			rebootDelayField.setBounds(new Rectangle(203, 34, 45, 27));
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootDelayLabel.setBounds(new Rectangle(118, 35, 79, 21));
			rebootUnitLabel.setBounds(new Rectangle(258, 35, 49, 26));
			rebootUnitLabel.setBounds(new Rectangle(258, 35, 49, 26));
		}
		catch(Exception ex) {
			// Any exception from the steps above is printed, and the dialog keeps whatever
			// controls were set up before it.
			ex.printStackTrace();
		}
	}

	
	/**
	 * A key passes only if it is exactly 12 characters long, its first six match one of five
	 * prefixes ignoring case, and characters 6 and 7 are exactly "12" or "96". The last four
	 * characters are not checked; for example, "sentr196zzzz" passes.
	 */
	public static boolean isValidKey(String key) {
		if (key == null) return false;
		if (key.length() != 12) return false;
		String s = key.substring(0,6);
		// equalsIgnoreCase lets lower-case input pass; the OK handler upper-cases the key before
		// storing it.
		if (!s.equalsIgnoreCase("HTSER1") && !s.equalsIgnoreCase("HTSER2") && !s.equalsIgnoreCase("HTSER4") && !s.equalsIgnoreCase("SENTR1") && !s.equalsIgnoreCase("GPSER1")) 
			return false;
		s = key.substring(6,8);
		// This comparison is case-sensitive, which only matters for digits here.
		if (!s.equals("12") && !s.equals("96")) 
			return false;
		return true;
	}


	/**
	 * Maps 'R' to 1 and 'A' to 3. Any other character, lower case included, gives 0.
	 */
	public static int typeFromChar(char c) {
		if(c=='R')
			return 1;
		if(c=='A')
			return 3;
		return 0;
	}

	/**
	 * Looks only at the last two characters, case-sensitively: "RU" gives 1, "55" gives 3,
	 * anything else 0. A null model throws NullPointerException, and one shorter than two
	 * characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public static int typeFromSuffix(String model) {
		String s = model.substring(model.length() - 2);
		if(s.equals("RU"))
			return 1;
		if(s.equals("55"))
			return 3;
		return 0;
	}
}
