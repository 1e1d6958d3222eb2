/*
 * Edits the web monitor's port and address character set as a preferences panel with a number
 * spinner and a text field. load fills the spinner from the static BaseServer.port and the text
 * field from jupsmon.ini. save writes the spinner value back to BaseServer.port, then writes both
 * values to jupsmon.ini. Nothing is kept in the panel between these calls beyond the two widgets
 * themselves.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.server.web.BaseServer;
import com.galberio.swing.JPrefPanel;
import com.wws.util.ConfigFile;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Web monitor: its port and the character set of its addresses (jupsmon.ini [Network] WEBport
 * and WEBcharencoding). They take effect when the monitor starts.
 */
public class PrefWEB extends JPrefPanel {

	/**
	 * Limited to 0 to 65535, the full range of a TCP port; it shows 0 until load runs.
	 */
	private JSpinner portSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));

	private JTextField charsetField = new JTextField();

	PrefWEB() {
		FormLayout layout = new FormLayout("200,10,90,200");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("webport"), portSpinner);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("webcharset"), charsetField);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		// The static is set before the file is opened, so the running port value changes even when
		// writing jupsmon.ini then throws and is only printed.
		BaseServer.port = (Integer) portSpinner.getValue();
		try {
			ConfigFile ini = new ConfigFile("jupsmon.ini");
			ini.setInt("Network", "WEBport", BaseServer.port);
			ini.setValue("Network", "WEBcharencoding", charsetField.getText());
			ini.save("jupsmon.ini", " Java section");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void load() {
		// The port is read from the in-memory static, not from the file, while the charset below
		// comes from the file.
		portSpinner.setValue(BaseServer.port);
		try {
			charsetField.setText(new ConfigFile("jupsmon.ini").getValue("Network", "WEBcharencoding"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing: edited values stay in the widgets until the next load overwrites them.
	 */
	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Web";
	}
}
