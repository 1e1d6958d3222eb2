package Venus;

import Venus.manager.ManagerUI;
import Venus.manager.PrefService;
import Venus.manager.RemoteServer;
import Venus.manager.SnmpTreeNode;
import Venus.manager.TrapListener;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.SnmpEventReportDispatcher;
import com.galberio.SNMP.Varbind;
import com.galberio.UPSMib.UpsMib;
import com.galberio.awt.Framer;
import com.galberio.email.EmailReport;
import com.galberio.server.web.HttpServer;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.Timer;

import org.jdesktop.swingx.JXLoginPane;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * The SNMP network manager: starts the main window and its services, and links
 * the polling scheduler, the alarm actions and the event log to the window.
 * Its class is also the root of the manager's images (<tt>img/</tt>).
 */
public class UPSnmp {

	/** The main window. */
	public static ManagerUI mainPanel;

	/** The manager's event log. */
	public static EventLog eventLog;

	/** Shows the alarm popups of the alarm actions. */
	public static UPSnmp alarmNotifier;

	/** Sends the daily report. */
	public static ActionHandler mailer;

	/** The users allowed to log in (the users file). */
	public static Vector<LoginUser> loginUsers;

	/** Web monitor and daily report switches (general preferences). */
	public static boolean serverEnabled, sendReport;

	/** The file the values are recorded to while recording. */
	public static final String recordPath = new File(EventLog.logPath).getParent() + "/record.log";

	private static FileWriter record;

	private static Timer recordTimer;

	/** The alarm actions. */
	public ActionHandler alarmConfig;

	/** The polling scheduler. */
	public ManagerScheduler poller;

	private SnmpTreeNode selected;

	public UPSnmp(ManagerUI ui) {
		mainPanel = ui;
		alarmNotifier = this;
		eventLog = new EventLog("Manager", ManagerUI.eventLogView);
		alarmConfig = mailer = new ActionHandler("Manager");
		loginUsers = UserAdmin.loadUsers();
		poller = new ManagerScheduler(this);
	}

	/**
	 * Starts the manager: preferences, licence check, window, services, login.
	 */
	public static void main(String[] args) {
		PrefService.loadConfig();
		LicenseChecker.checkLicense();
		ManagerUI ui = new ManagerUI();
		UPSnmp snmp = new UPSnmp(ui);
		ui.setSnmp(snmp);
		SnmpEventReportDispatcher dispatcher = new SnmpEventReportDispatcher(162);
		dispatcher.addListener(new TrapListener(ui));
		new Thread(dispatcher).start();
		new Thread(new LicenseChecker(snmp.alarmConfig, ui)).start();
		if (sendReport) {
			new Thread(new EmailReport(ui)).start();
		}
		if (serverEnabled) {
			new HttpServer(snmp, 2).start();
		}
		new Thread(new ManagerWapStarter()).start();
		RemoteServer.bind();
		JXLoginPane.JXLoginFrame frame = JXLoginPane.showLoginFrame(new PNGLoginService(loginUsers, ui));
		frame.getPanel().setSaveMode(JXLoginPane.SaveMode.NONE);
		frame.getPanel().setUserName(UserAdmin.defaultUser.login);
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(UPSnmp.class.getResource("img/UPSnmp.gif")));
		frame.setVisible(true);
		try {
			while (frame.isVisible()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		if (ManagerUI.loginUser == null) {
			System.exit(0);
		}
		Framer.center(ui, 1024, 768);
		ui.setVisible(true);
	}

	public static ManagerUI getMainWindow() {
		return mainPanel;
	}

	/** The node the scheduler works on. */
	public static SnmpTreeNode getSelectedNode() {
		return mainPanel.getSnmp().currentNode();
	}

	/** The scheduler reached its target: the connection is no longer lost. */
	public static void onConnected() {
		mainPanel.keepBusy = false;
	}

	/** Writes a line to the event log. */
	public static void logEvent(String host, String text) {
		eventLog.writeEntry(true, " ", host, text);
	}

	/** Hands an alarm code of a node to the alarm actions. */
	public static void logEvent(SnmpTreeNode node, int code, boolean plc) {
		mainPanel.getSnmp().alarmConfig.dispatchAlarm(node, code, mainPanel, plc);
	}

	/** Event n (from 1) starts on the node. */
	public static void startEvent(SnmpTreeNode node, int n, boolean plc) {
		logEvent(node, 2 * (n - 1), plc);
	}

	/** Event n (from 1) ends on the node. */
	public static void endEvent(SnmpTreeNode node, int n) {
		logEvent(node, 2 * (n - 1) + 1, false);
	}

	public static void showTrapMessage(String agent, String text) {
		mainPanel.showMessage(agent, text);
	}

	public static void showMessage(String title, String text) {
		mainPanel.showMessage(title, text);
	}

	/** Popup of the alarm actions. */
	public final void showAlarm(boolean start, String level, String node, String text) {
		mainPanel.showMessage(level, node + " " + text);
	}

	public final SnmpTreeNode currentNode() {
		return selected;
	}

	/** The node the scheduler works on (name used by the graphs). */
	public final SnmpTreeNode getStatus() {
		return selected;
	}

	/** The scheduler has switched to this node: it becomes the current one. */
	public final void selectNode(SnmpTreeNode node) {
		selected = node;
		node.updateGui(mainPanel, true);
		mainPanel.onNodeSelected(node);
	}

	/** Polling of the current node, every delay seconds: true stops it, as the scheduler's flag. */
	public final void setPolling(boolean off, int delay) {
		poller.configurePolling(off, delay);
	}

	/** Makes the node the current one and reads it (all of it when force). */
	public final void requestNode(SnmpTreeNode node, boolean force) {
		poller.setNextMonitorable(node.monitor, force);
	}

	/** Queues the node for a status check. */
	public final void refreshNode(SnmpTreeNode node, boolean force) {
		poller.schedulePing(node.monitor, force);
	}

	/** A trap came from the node: its alarms are read first. */
	public final void notifyTrap(SnmpTreeNode node) {
		poller.scheduleTrap(node.monitor);
	}

	/** Shuts the current device down after delay seconds. */
	public final void shutdown(int delay) throws Exception {
		sendDelay("upsShutdownAfterDelay.0", delay);
	}

	/** Starts the current device up after delay seconds. */
	public final void startup(int delay) throws Exception {
		sendDelay("upsStartupAfterDelay.0", delay);
	}

	private void sendDelay(String name, int delay) throws Exception {
		Vector<Object> v = new Vector<Object>();
		v.add(new Varbind(new Asn1Value(new OID(UpsMib.getOid(name))), new Asn1Value((long) delay)));
		poller.sendRequest(v);
	}

	/**
	 * Stops the manager's services before it quits: the device too (after delay
	 * seconds) when device, the recording (its state shown on label), the poller,
	 * and the event log when stopLog.
	 */
	public final void shutdown(boolean device, Object label, int delay, boolean stopLog) {
		try {
			if (device) {
				shutdown(delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setRecording(false, (JLabel) label, 0, false);
		poller.stop();
		if (stopLog) {
			eventLog.stop();
		}
	}

	public static boolean isRecording() {
		return record != null;
	}

	/**
	 * Starts recording the values shown to {@link #recordPath} for length minutes
	 * (appended to the file when append, else the file is rewritten), or stops it.
	 */
	public final synchronized void setRecording(boolean on, final JLabel label, int length, boolean append) {
		try {
			if (recordTimer != null) {
				recordTimer.stop();
			}
			if (record != null) {
				record.close();
				record = null;
			}
			if (label != null) {
				label.setText(on ? recordPath : "");
			}
			if (on) {
				record = new FileWriter(recordPath, append);
				recordTimer = new Timer(length * 60000, new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						setRecording(false, label, 0, false);
					}
				});
				recordTimer.setRepeats(false);
				recordTimer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Records a value: code (the series), time, value. */
	public final synchronized void logValue(int code, Date time, long value) {
		try {
			if (record != null) {
				record.write(code + "\t" + time.getTime() + "\t" + value + "\n");
				record.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Loads a recorded file into the graphs of the current node. */
	public final void playLog(File file) {
		SnmpTreeNode n = selected;
		if (n == null) {
			return;
		}
		TimeSeries[] series = {n.batteryVoltageSeries, n.inputFrequencySeries, n.inputVoltageSeriesA,
				n.inputVoltageSeriesB, n.inputVoltageSeriesC, n.outputFrequencySeries, n.outputVoltageSeriesA,
				n.outputVoltageSeriesB, n.outputVoltageSeriesC, n.loadSeriesA, n.loadSeriesB,
				n.loadSeriesC, n.bypassVoltageSeriesA, n.bypassVoltageSeriesB, n.bypassVoltageSeriesC, n.bypassFrequencySeries};
		if (!n.isExtended()) {
			series[2] = n.lineASeries;
			series[3] = n.lineBSeries;
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, "\t");
				int code = Integer.parseInt(st.nextToken());
				Second time = new Second(new Date(Long.parseLong(st.nextToken())));
				long value = Long.parseLong(st.nextToken());
				TimeSeries s = code < series.length ? series[code] : n.lineSeries[code - series.length];
				if (code == 0 || code == 1 || code == 5 || code == 15) {
					s.addOrUpdate(time, value / 10f);
				} else {
					s.addOrUpdate(time, value);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mainPanel.updateGraphs();
	}
}
