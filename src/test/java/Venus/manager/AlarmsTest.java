package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;

import com.galberio.email.EmailConf;
import com.galberio.email.EmailMessager;
import com.galberio.email.EmailReport;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.JPrefPanel;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Alarm actions, daily report and preferences of the manager, behind the licence check; mail to an SMTP server on loopback port 25. */
class AlarmsTest {

	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(new ServerSetup(25, "127.0.0.1", "smtp"));

	static ManagerUI ui;

	@BeforeAll
	static void start() throws Exception {
		ManagerUITest.DATA.mkdirs();
		// Removes every file whose name starts with Config before the UI starts.
		for (File f : ManagerUITest.DATA.listFiles((d, name) -> name.startsWith("Config"))) {
			f.delete();
		}
		// ui is static in ManagerUITest, so a class that runs later reuses the same window.
		if (ManagerUITest.ui == null) {
			ManagerUITest.startBehindTheCheck();
		}
		ui = ManagerUITest.ui;
		ui.applyLoginUser(ManagerUITest.admin);
	}

	@AfterAll
	static void removeIni() {
		ManagerUITest.INI.delete();
	}

	@Test
	void alarmMailsAndRunsWhatThePanelsOfItsLevelSaved() throws Exception {
		// The script writes its arguments to alarm.out; the test later waits for that file to be
		// non-empty.
		File out = new File(ManagerUITest.DATA, "alarm.out"), script = new File(ManagerUITest.DATA, "alarm.sh");
		out.delete();
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" > " + out.getAbsolutePath() + "\n").getBytes());
		script.setExecutable(true);
		ActionHandler handler = ui.getSnmp().alarmConfig;
		PrefAlarms alarms = new PrefAlarms(handler);
		alarms.load();
		// The alarm table, the email panel and the script panel are each set to entry 3, and each
		// panel is saved through the same handler before the alarm below is dispatched.
		ManagerUITest.find(alarms, JTable.class, 0).setValueAt(ActionHandler.alarmLabels[3], 1, 1);
		alarms.save();
		PrefEmail email = new PrefEmail(handler);
		email.load();
		ManagerUITest.find(email, JComboBox.class, 0).setSelectedIndex(3);
		ManagerUITest.find(email, JComboBox.class, 1).setSelectedIndex(1);
		// Started before the click so the thread is already polling when Add opens its input
		// dialog; it types the recipient and confirms.
		answer("ops@example.org");
		button(email, ResourceBundle.getBundle("i18n/ups").getString("add")).doClick();
		// Text fields 0 to 3 of the email panel receive server, sender, user and password in that
		// order.
		String[] fields = {"127.0.0.1", "manager@example.org", "mgr", "secret"};
		for (int i = 0; i < fields.length; i++) {
			ManagerUITest.find(email, JTextField.class, i).setText(fields[i]);
		}
		email.save();
		PrefScript command = new PrefScript(handler);
		command.load();
		ManagerUITest.find(command, JComboBox.class, 0).setSelectedIndex(3);
		ManagerUITest.find(command, JCheckBox.class, 0).doClick();
		ManagerUITest.find(command, JTextField.class, 0).setText(script.getAbsolutePath());
		command.save();

		SnmpTreeNode node = new SnmpTreeNode("Test UPS", "SNMP test agent", "127.0.0.1", 1161, 0, null, " ", 0, 0, "public", "private", 10);
		// Dispatching alarm 2 for the node is expected to send a mail containing eventMessages[1]
		// and run the script.
		new ActionHandler("Manager").dispatchAlarm(node, 2, ui, false);
		assertTrue(mail.waitForIncomingEmail(20000, 1));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("ops@example.org", m.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(m).contains(ActionHandler.eventMessages[1]), GreenMailUtil.getBody(m));
		// The script runs on its own, so this waits up to 100 × 100 ms = 10 s for output.
		for (int i = 0; i < 100 && out.length() == 0; i++) {
			Thread.sleep(100);
		}
		String args = new String(Files.readAllBytes(out.toPath()));
		// The script gets the node name, its host, then the event message, separated by spaces.
		assertTrue(args.startsWith("Test UPS 127.0.0.1 " + ActionHandler.eventMessages[1]), args);
	}

	@Test
	void mailToAHostWithNoServerShowsTheFailureAndCloses() throws Exception {
		EmailMessager.sendMail("127.0.0.2", "manager@example.org", "nobody@example.org", "Test", "No server");
		EmailConf conf = null;
		// Stops once that window is found, still displayable and no longer visible, or after 10 s.
		for (int i = 0; i < 100 && (conf == null || !conf.isDisplayable() || conf.isVisible()); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof EmailConf && ((EmailConf) w).getTitle().endsWith("nobody@example.org")) {
					conf = (EmailConf) w;
				}
			}
		}
		assertTrue(conf != null && !conf.isVisible());
		assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend5"), ManagerUITest.find(conf, JProgressBar.class, 0).getString());
	}

	@Test
	void reportIsMailedAtItsTime() throws Exception {
		ActionHandler handler = UPSnmp.mailer;
		handler.emailMode = 0;
		handler.smtpServer = "127.0.0.1";
		handler.fromAddress = "manager@example.org";
		handler.emailRecipients[0].add("boss@example.org");
		Calendar now = new GregorianCalendar();
		// Past second 50 the minute could roll over before the report thread checks it, so it
		// waits 10 s: at 12:34:55 it resumes at 12:35:05 and targets 12:35.
		if (now.get(Calendar.SECOND) > 50) {
			Thread.sleep(10000);
			now = new GregorianCalendar();
		}
		// Target set to the current hour and minute so the report is due as soon as the thread
		// starts.
		EmailReport.targetHour = now.get(Calendar.HOUR_OF_DAY);
		EmailReport.targetMinute = now.get(Calendar.MINUTE);
		Thread report = new Thread(new EmailReport(ui));
		report.setDaemon(true);
		report.start();
		assertTrue(mail.waitForIncomingEmail(30000, 1));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"), m.getSubject());
		assertTrue(GreenMailUtil.getBody(m).contains("Comm lost: "), GreenMailUtil.getBody(m));
	}

	@Test
	void optionsShowsEveryPanelAndOkKeepsTheGeneralSettings() throws Exception {
		// With ConfigGeneral.xml gone, the value checked at the end can only come from what OK
		// saves.
		new File(ManagerUITest.DATA, "ConfigGeneral.xml").delete();
		for (int i = 0; i < ui.getJMenuBar().getMenuCount(); i++) {
			for (final java.awt.Component c : ui.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("preferences..."))) {
					// invokeLater, because the dialog is modal and invokeAndWait would block until
					// it closed.
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
				}
			}
		}
		JPrefDialog dialog = null;
		while (dialog == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isVisible() && w instanceof JPrefDialog) {
					dialog = (JPrefDialog) w;
				}
			}
		}
		final JList names = ManagerUITest.find(dialog, JList.class, 0);
		assertEquals(12, names.getModel().getSize());
		// Selecting each of the 12 list entries must show a JPrefPanel whose name matches that
		// entry.
		for (int i = 0; i < 12; i++) {
			final int index = i;
			SwingUtilities.invokeAndWait(() -> names.setSelectedIndex(index));
			List<JPrefPanel> shown = ManagerUITest.all(dialog, JPrefPanel.class);
			assertEquals(names.getModel().getElementAt(i), shown.get(0).getName());
		}
		SwingUtilities.invokeAndWait(() -> names.setSelectedIndex(0));
		// Index 5 of the first combo box in panel 0 is expected back as targetHour 5; resetting
		// targetHour to 0 first shows loadConfig read it.
		ManagerUITest.find(dialog, JComboBox.class, 0).setSelectedIndex(5);
		SwingUtilities.invokeAndWait(button(dialog, "OK")::doClick);
		EmailReport.targetHour = 0;
		PrefService.loadConfig();
		assertEquals(5, EmailReport.targetHour);
	}

	static JButton button(Container c, String text) {
		// First button with exactly this text; get throws if there is none.
		return ManagerUITest.all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Types the text into the next question and confirms it. */
	static void answer(final String text) {
		// Polls every 100 ms for the first visible dialog holding a JOptionPane, types into its
		// first text field, clicks OK and ends; it keeps polling if no such dialog appears.
		new Thread() {
			public void run() {
				try {
					for (;;) {
						Thread.sleep(100);
						for (Window w : Window.getWindows()) {
							if (w.isVisible() && w instanceof JDialog && !ManagerUITest.all((JDialog) w, JOptionPane.class).isEmpty()) {
								final JDialog question = (JDialog) w;
								SwingUtilities.invokeAndWait(() -> {
									ManagerUITest.find(question, JTextField.class, 0).setText(text);
									button(question, "OK").doClick();
								});
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
