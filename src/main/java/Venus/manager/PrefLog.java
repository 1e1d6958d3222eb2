/*
 * Keeps one on/off flag per alarm level, edited through a level combo and one check box that shows
 * the flag of the chosen level. load fills the flags from an XML file by way of the handler. save
 * hands them to ActionHandler.trapEnabled and writes them back to the file.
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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The levels whose alarms are shown in a popup and logged in the window.
 */
public class PrefLog extends JPrefPanel {

	private ActionHandler handler;

	private JCheckBox enabledCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));

	private final JComboBox alarmLevelBox = new JComboBox(ActionHandler.alarmLabels);

	/**
	 * One flag per alarm level, indexed by the level combo's selection.
	 */
	boolean[] logEnabled = new boolean[6];

	PrefLog(ActionHandler mngrHandler) {

		this.handler = mngrHandler;

		alarmLevelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				enabledCheckBox.setSelected(logEnabled[alarmLevelBox.getSelectedIndex()]);
			}
		});

		enabledCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				logEnabled[alarmLevelBox.getSelectedIndex()] = enabledCheckBox.isSelected();
			}
		});

		FormLayout layout = new FormLayout("200,10,90,10,90,100");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmLevelBox, 3);
		builder.append(enabledCheckBox, 5);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		// Hands over this very array, not a copy, so later clicks change handler.trapEnabled at
		// once, until load replaces logEnabled with a fresh clone.
		handler.trapEnabled = this.logEnabled;

		try {
			XMLEncoder dos = new XMLEncoder(
	    			  new BufferedOutputStream(
	    		      new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigLog.xml")));

			dos.writeObject(logEnabled);
			dos.close();
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void cancel() {

	}

	public static void loadConfig(ActionHandler handler) {
		try {
			XMLValueDecoder dos = new XMLValueDecoder(
	    			  new BufferedInputStream(
	    		      new FileInputStream(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigLog.xml")));

			// If reading fails, handler.trapEnabled keeps its previous array and the error is only
			// printed.
			handler.trapEnabled = (boolean[]) dos.readObject();

			dos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void load() {
		loadConfig(handler);
		// A clone, so clicks before save change only the panel's flags. It needs
		// handler.trapEnabled to be set, either from the file or before.
		logEnabled = handler.trapEnabled.clone();
		enabledCheckBox.setSelected(logEnabled[alarmLevelBox.getSelectedIndex()]);
	}

	public String getName() {
		return "Log";
	}
}
