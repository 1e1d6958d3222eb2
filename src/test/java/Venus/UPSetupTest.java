/*
 * Drives the UPSetup window through its Swing components and checks the ini files it writes.
 * Before each test the first three entries of FILES are copied from run/ into the working folder
 * and groups.ser is deleted, so every test starts from the same sample; after the class all four
 * are deleted. click runs a button on the event thread while a second thread answers each
 * JOptionPane that appears, in order, and save and read build on it to write and load the three
 * ini files. find walks the component tree and field reads private fields by reflection.
 */
package Venus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.InstalledUps;
import com.galberio.graph.Batch;
import com.galberio.graph.ScheduleDialog;
import com.galberio.graph.SnmpConfTM;
import com.galberio.graph.UPSConf;
import com.wws.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The setup as its start builds it, on the sample ini files of run/ copied to the working folder. */
class UPSetupTest {

	/**
	 * The order matters: indexes 0 to 2 are the ini files that sampleFiles copies and read
	 * returns, and index 3 is only ever deleted.
	 */
	static final File[] FILES = { new File("upsmon.ini"), new File("jupsmon.ini"), new File("jobs.ini"), new File("groups.ser") };
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n/ups");

	@BeforeEach
	void sampleFiles() throws Exception {
		// REPLACE_EXISTING overwrites whatever an earlier test saved, so no test sees another's
		// changes.
		for (int i = 0; i < 3; i++)
			Files.copy(new File("run", FILES[i].getName()).toPath(), FILES[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
		FILES[3].delete();
	}

	@AfterAll
	static void removeFiles() {
		for (File f : FILES) f.delete();
	}

	@Test
	void saveWritesWhatANewSetupReadsBack() throws Exception {
		final UPSetup ui = new UPSetup(false);
		// The new unit starts as a copy of the first sample row, then gets its own name,
		// connection type and device number, so its saved section can be told apart from UPS_00.
		final InstalledUps ups = new InstalledUps(ui.upsModel.getRow(0));
		ups.name = "UPS 2";
		ups.connectionType = 3;
		ups.deviceNumber = 2;
		// Both edits run on the event thread; commands[3] of the first Batch found is expected
		// back as the File entry of Job_03 in jobs.ini.
		SwingUtilities.invokeAndWait(() -> {
			ui.addUps(ups);
			find(ui.getContentPane(), Batch.class, b -> true).commands[3].command = "ups_shut.sh";
		});
		final JTable snmp = find(ui.getContentPane(), JTable.class, t -> t.getModel() instanceof SnmpConfTM);
		// Row 1, column 1 of the SNMP table is expected back as Snmpport=16161.
		SwingUtilities.invokeAndWait(() -> snmp.setValueAt(16161, 1, 1));
		// Confirming the dialog with OK is expected to write a Schedule_00 whose data starts with
		// the first unit's name.
		ScheduleDialog schedule = new ScheduleDialog(ui, "", true, new Vector<String>(), ui, false, -1, ui.upsModel);
		click(find(schedule.getContentPane(), JButton.class, b -> b.getText().equals(BUNDLE.getString("OK"))));
		JCheckBox snmpBox = find(ui.getContentPane(), JCheckBox.class, b -> b.getText().equals(BUNDLE.getString("snmpenabled")));
		// The expected flag is the inverse of the current state because the click below toggles
		// it: a box that is selected now leads to SNMP=0.
		String snmpFlag = snmpBox.isSelected() ? "SNMP=0\n" : "SNMP=1\n";
		click(snmpBox);
		save(ui);
		String[] saved = read();
		assertTrue(saved[0].contains(snmpFlag));
		assertTrue(saved[0].contains("[UPS_01]\nName=UPS 2\nType=GPSER1120000\nConnection=3\nPort=NET:127.0.0.1\n"));
		assertTrue(saved[0].contains("Snmpport=16161\n"));
		assertTrue(saved[0].contains("[Schedule_00]\nData=UPS 1;test;"));
		assertTrue(saved[2].contains("[Job_03]\nExecute=0\nFile=ups_shut.sh\n"));

		// A setup built from the saved files must load both units, and saving it again must write
		// the same three files exactly.
		UPSetup again = new UPSetup(false);
		assertEquals(2, again.upsModel.getRowCount());
		save(again);
		assertEquals(Arrays.asList(saved), Arrays.asList(read()));
	}

	@Test
	void deviceDialogRefusesABadKeyNoSerialPortOrABadNumber() throws Exception {
		UPSetup ui = new UPSetup(false);
		UPSConf conf = new UPSConf(ui, "", new InstalledUps(), true, false);
		JTextField key = (JTextField) field(conf, "keyField");
		JButton ok = find(conf.getContentPane(), JButton.class, b -> b.getText().equals(BUNDLE.getString("OK")));
		// GPSER1300000 is refused as a key; GPSER1120000 passes that check but, with no serial
		// port chosen, is refused with invalidser. Neither adds a row.
		key.setText("GPSER1300000");
		assertEquals(Arrays.asList(BUNDLE.getString("invalidprtk")), click(ok, JOptionPane.OK_OPTION));
		key.setText("GPSER1120000");
		assertEquals(Arrays.asList(BUNDLE.getString("invalidser")), click(ok, JOptionPane.OK_OPTION));
		assertEquals(1, ui.upsModel.getRowCount());
		((JComboBox) field(conf, "serialCombo")).setSelectedIndex(0);
		JTextField port = (JTextField) field(conf, "portField");
		String address = port.getText();
		port.setText("");
		assertEquals(Arrays.asList(BUNDLE.getString("invalidnum")), click(ok, JOptionPane.OK_OPTION));
		assertEquals(1, ui.upsModel.getRowCount());
		port.setText(address);
		click(ok);
		assertEquals(2, ui.upsModel.getRowCount());
		assertEquals("GPSER1120000", ui.upsModel.getRow(1).model);
	}

	@Test
	void deletingAUnitRemovesItsSection() throws Exception {
		String sample = new String(Files.readAllBytes(FILES[0].toPath()));
		String unit = sample.substring(sample.indexOf("[UPS_00]"));
		// Appends a copy of the UPS_00 section renamed to UPS_01 and UPS 2, so the sample holds
		// two units.
		Files.write(FILES[0].toPath(), (sample + unit.replace("UPS_00", "UPS_01").replace("Name=UPS 1", "Name=UPS 2")).getBytes());
		final UPSetup ui = new UPSetup(false);
		final JTable table = find(ui.getContentPane(), JTable.class, t -> t.getModel() == ui.upsModel);
		// Deleting row 0 removes UPS 1; after saving, the remaining unit is written as UPS_00 and
		// no UPS_01 section is left.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		click(find(ui.getContentPane(), JButton.class, b -> b.getText().equals(BUNDLE.getString("Delete"))), JOptionPane.OK_OPTION);
		save(ui);
		ConfigFile ini = new ConfigFile("upsmon.ini");
		assertEquals("UPS 2", ini.getString("UPS_00", "Name"));
		assertFalse(ini.hasSection("UPS_01"));
	}

	@Test
	void anEmptyNumberInAUnitReadsAsZeroAndTheOtherSettingsStillLoad() throws Exception {
		String sample = new String(Files.readAllBytes(FILES[0].toPath()));
		// Blanks the MessageDelay value: the unit must still load, be saved with 0, and
		// jupsmon.ini must still get its serverlist.
		Files.write(FILES[0].toPath(), sample.replace("MessageDelay=5", "MessageDelay=").getBytes());
		UPSetup ui = new UPSetup(false);
		assertEquals(1, ui.upsModel.getRowCount());
		save(ui);
		String[] saved = read();
		assertTrue(saved[0].contains("MessageDelay=0\n"));
		assertTrue(saved[1].contains("serverlist=127.0.0.1/"));
	}

	@Test
	void aFailedSaveIsShownAndKeepsTheWindowOpen() throws Exception {
		UPSetup ui = new UPSetup(false);
		FILES[2].delete();
		// A directory named jobs.ini makes writing that file fail.
		FILES[2].mkdir();
		try {
			// The save menu item and the OK button are both tried: wantsave is answered YES, and
			// the second message must name jobs.ini while the window stays displayable.
			for (AbstractButton b : List.of(ui.getJMenuBar().getMenu(0).getItem(0),
					find(ui.getContentPane(), JButton.class, b -> b.getText().equals(BUNDLE.getString("OK"))))) {
				List<Object> shown = click(b, JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
				assertTrue(shown.get(1).toString().contains("jobs.ini"), shown.toString());
				assertTrue(ui.isDisplayable());
			}
		} finally {
			// The directory is empty, so File.delete can remove it.
			FILES[2].delete();
		}
	}

	static void save(UPSetup ui) throws Exception {
		// A successful save shows exactly two messages, wantsave and then betterrestart.
		assertEquals(Arrays.asList(BUNDLE.getString("wantsave"), BUNDLE.getString("betterrestart")),
				click(ui.getJMenuBar().getMenu(0).getItem(0), JOptionPane.YES_OPTION, JOptionPane.OK_OPTION));
	}

	static String[] read() throws Exception {
		String[] s = new String[3];
		for (int i = 0; i < 3; i++) s[i] = new String(Files.readAllBytes(FILES[i].toPath()));
		return s;
	}

	/** Clicks on the event thread, answering the messages the click shows in turn; returns them. */
	static List<Object> click(AbstractButton button, final int... answers) throws Exception {
		// Filled by the answering thread and only read after the join below.
		final List<Object> messages = new ArrayList<Object>();
		Thread answering = new Thread(() -> {
			try {
				// Polls every 50 ms until one message per answer has been seen; with no answers
				// the loop never runs and the thread ends at once.
				while (messages.size() < answers.length) {
					Thread.sleep(50);
					for (Window w : Window.getWindows()) {
						// A dialog counts as a message when its first content child is a
						// JOptionPane.
						if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							messages.add(pane.getMessage());
							// messages.size() - 1 picks the answer for the message just added, so
							// the first message gets answers[0]; the inner loop waits for that
							// dialog to hide so it is not counted twice.
							SwingUtilities.invokeAndWait(() -> pane.setValue(answers[messages.size() - 1]));
							while (w.isShowing()) Thread.sleep(20);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		answering.start();
		// invokeAndWait returns only after the click handler does, and modal dialogs it opens are
		// closed meanwhile by the answering thread.
		SwingUtilities.invokeAndWait(button::doClick);
		// If fewer messages appear than there are answers, the join gives up after 5 s and the
		// shorter list is returned for the caller's assertion.
		answering.join(5000);
		return messages;
	}

	/**
	 * Depth-first, checking each child before its descendants, and returns the first match or
	 * null.
	 */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child))) return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, p) : null;
			if (found != null) return found;
		}
		return null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by the runtime class itself, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
