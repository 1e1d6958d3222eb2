/*
 * Edits the polling delay held in UPSnmp.mainPanel.delay and offers a button that refreshes every
 * leaf node of the tree at once. load copies the current delay into the spinner, and save writes
 * it back to mainPanel and then to jupsmon.ini.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.wws.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Polling of the devices: the delay of the window (jupsmon.ini [System] delay, read at start),
 * and a refresh of every device of the tree.
 */
public class PrefAutoWalk extends JPrefPanel {

	/**
	 * Starts at 3 and allows 0 to 3600 in steps of 1; the value is an Integer, which save relies
	 * on when it casts.
	 */
	private JSpinner delaySpinner = new JSpinner(new SpinnerNumberModel(3, 0, 3600, 1));

	PrefAutoWalk() {
		JButton walkButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("refreshall"));
		walkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				UPSnmp.mainPanel.refreshLeafNodes(true);
			}
		});

		FormLayout layout = new FormLayout("200,10,90,200");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pollingdelay"), delaySpinner);
		builder.append(""); builder.append("");
		builder.append(walkButton);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		// mainPanel takes the new delay even if writing the ini file then fails, because that
		// failure is only printed.
		UPSnmp.mainPanel.delay = (Integer) delaySpinner.getValue();
		try {
			ConfigFile ini = new ConfigFile("jupsmon.ini");
			ini.setInt("System", "delay", UPSnmp.mainPanel.delay);
			ini.save("jupsmon.ini", " Java section");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void load() {
		delaySpinner.setValue(UPSnmp.mainPanel.delay);
	}

	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Polling";
	}
}
