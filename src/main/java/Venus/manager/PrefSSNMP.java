/*
 * Edits two UpsApp statics, the secure SNMP switch and its delay. load copies them into the
 * controls, and save sets the statics from the controls and then writes them to jupsmon.ini.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.UpsApp;
import com.wws.util.ConfigFile;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Secure SNMP: the switch and its delay, kept in jupsmon.ini [Network] where the start reads them.
 */
public class PrefSSNMP extends JPrefPanel {

	private JCheckBox secureBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("securesnmp"));

	/**
	 * Starts at 30 and allows 0 to 3600 in steps of 1; the value is an Integer, as the cast in
	 * save needs.
	 */
	private JSpinner delaySpinner = new JSpinner(new SpinnerNumberModel(30, 0, 3600, 1));

	PrefSSNMP() {
		FormLayout layout = new FormLayout("200,10,90,200");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(secureBox, 4);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("securesnmpdelay"), delaySpinner);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		// The statics change even if writing the ini file then fails, because that error is only
		// printed.
		UpsApp.secureSnmp = secureBox.isSelected();
		UpsApp.secureSnmpDelay = (Integer) delaySpinner.getValue();
		try {
			ConfigFile ini = new ConfigFile("jupsmon.ini");
			ini.setBoolean("Network", "SecureSNMP", UpsApp.secureSnmp);
			ini.setInt("Network", "SecureSNMPDelay", UpsApp.secureSnmpDelay);
			ini.save("jupsmon.ini", " Java section");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void load() {
		secureBox.setSelected(UpsApp.secureSnmp);
		delaySpinner.setValue(UpsApp.secureSnmpDelay);
	}

	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Secure SNMP";
	}
}
