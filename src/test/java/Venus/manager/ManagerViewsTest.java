/*
 * Builds the manager window as ManagerUITest does, then adds a folder holding two devices that
 * point at a local test agent, and drives the folder table, the map, the charts, the maintenance
 * check and the advanced commands against it. Every test shares the static window, tree and agent
 * set up once in start. The method orderer makes the advanced-control test run after all the
 * others. The INI file and the agent's socket are released only at the end.
 */
package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.UPSnmpTest;

import com.galberio.SNMP.OID;
import com.galberio.UPSMib.UpsMib;
import com.galberio.graph.MapPane;
import com.galberio.graph.StandardPane2;
import com.galberio.util.EventLog;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import snmpsim.TableAgent;

/** The views of the manager behind the licence check, as its window builds them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerViewsTest {

	/**
	 * The window built by ManagerUITest.startBehindTheCheck; each test here uses it.
	 */
	static ManagerUI ui;
	/**
	 * Local agent on port 16171, the port both device nodes point at. Its values map gathers the
	 * objects that commands set.
	 */
	static TableAgent agent;
	/**
	 * The added folder and its two devices. Their map positions are (40, 50) and (200, 100).
	 */
	static SnmpTreeNode folder, ups, ups2;

	@BeforeAll
	static void start() throws Exception {
		ManagerUITest.startBehindTheCheck();
		ui = ManagerUITest.ui;
		// Appends to the INI file written by the shared start. Wake-on-LAN packets then go to
		// loopback, where the last test listens on port 9.
		Files.write(ManagerUITest.INI.toPath(), "[Network]\nWOLbroadcast=127.0.0.1\n".getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		agent = new TableAgent(16171);
		agent.start();
		DefaultTreeModel model = (DefaultTreeModel) ui.tree.getModel();
		SnmpTreeNode root = (SnmpTreeNode) model.getRoot();
		// Appends the folder after the root's existing children, so the tree loaded from the test
		// file stays in front of it.
		model.insertNodeInto(folder = new SnmpTreeNode("Views", "", "dummy", 0, 0, null, " ", 0, 0, "public", "private", 0), root, root.getChildCount());
		model.insertNodeInto(ups = node("UPS A", 40, 50), folder, 0);
		model.insertNodeInto(ups2 = node("UPS B", 200, 100), folder, 1);
		// Only the first device gets this pane type. The chart test selects that device.
		ups.paneType = StandardPane2.Type.TRITRI;
	}

	/**
	 * Both devices use the same host and port, so both are answered by the one local agent. The x
	 * and y become the node's map position.
	 */
	static SnmpTreeNode node(String name, int x, int y) {
		return new SnmpTreeNode(name, " ", "127.0.0.1", 16171, 0, null, " ", x, y, "public", "private", 10);
	}

	@AfterAll
	static void end() {
		// The poller is stopped before the agent closes, and the INI file is deleted last.
		ui.getSnmp().poller.stop();
		agent.close();
		ManagerUITest.removeIni();
	}

	@Test
	void folderTableListsItsDevicesWithTheirStateColours() throws Exception {
		// The two states should give the two background colours checked below, red for the first
		// and blue for the second.
		ups.setStatus(3);
		ups2.setStatus(9);
		ui.tree.makeVisible(folder.getTreePath());
		final Rectangle r = ui.tree.getPathBounds(folder.getTreePath());
		// Press then release on the folder's row, on the event thread, selects it as a real click
		// would. The folder's table is then shown.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
					ui.tree.dispatchEvent(new MouseEvent(ui.tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		// The last table whose model is an SnmpTableModel is taken. If none is found, table stays
		// null and the row count check fails.
		JTable table = null;
		for (JTable t : UPSnmpTest.find(ui.getContentPane(), JTable.class)) {
			if (t.getModel() instanceof SnmpTableModel) {
				table = t;
			}
		}
		assertEquals(2, table.getRowCount());
		assertEquals("UPS A", table.getValueAt(0, 0));
		assertEquals("UPS B", table.getValueAt(1, 0));
		assertEquals(Color.red, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
		assertEquals(Color.blue, table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1).getBackground());
	}

	@Test
	void mapPlacesNodesAtTheirPositionsAndDragMovesThem() throws Exception {
		// the map of the first manager window built in this JVM: it holds the mouse handling
		MapPane map = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof ManagerUI && map == null && ((ManagerUI) w).mapPane.getMouseListeners().length > 0) {
				map = ((ManagerUI) w).mapPane;
			}
		}
		final MapPane pane = map;
		pane.setCurrentFolder(folder, (DefaultTreeModel) ui.tree.getModel());
		// Hit tests at an offset of (10, 10) from each node's position find that node. (150, 150)
		// is near neither node.
		assertSame(ups, pane.findNodeAt(50, 60));
		assertSame(ups2, pane.findNodeAt(210, 110));
		assertNull(pane.findNodeAt(150, 150));
		// Pressing on the first node at (50, 60) and dragging to (150, 80) moves it by (100, 20).
		// That takes (40, 50) to (140, 70), as asserted below.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 50, 60, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 150, 80, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(140, ups.mapX);
		assertEquals(70, ups.mapY);
	}

	@Test
	void chartsGetTheValuesWrittenWhileRecording() throws Exception {
		UPSnmp snmp = ui.getSnmp();
		snmp.selectNode(ups);
		// Values set between these two calls are charted and written to the record file at
		// UPSnmp.recordPath.
		snmp.setRecording(true, null, 10, false);
		ui.setLoads(11, 12, 13);
		ui.setBypassVoltages(21, 22, 23);
		// 500 is passed in, but the chart is expected to show 50, a tenth of it.
		ui.setBypassFrequency(500);
		ui.setBankLoadSeries(70, 2);
		snmp.setRecording(false, null, 0, false);
		chartShows("Load", 11, 12, 13);
		chartShows("bypvolt", 21, 22, 23);
		chartShows("bypfreq", 50);
		// The bank load value goes to series 2 of the selected node's lineSeries, not to a chart
		// window.
		assertEquals(70, ups.lineSeries[2].getValue(0).intValue());
		String record = new String(Files.readAllBytes(Paths.get(UPSnmp.recordPath)));
		// The record must hold a full line made of 18, any number and 70, separated by tabs.
		assertTrue(record.matches("(?s).*\n18\t\\d+\t70\n.*"), record);
	}

	/** Opens a chart with its button: each of its series holds the value given for it. */
	static void chartShows(String key, double... expected) throws Exception {
		// The chart window title and its opening button text both come from the same bundle key.
		final String title = ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The click runs on the event thread and has finished before the windows are
				// searched.
				for (JButton b : UPSnmpTest.find(ui.graphPane, JButton.class)) {
					if (title.equals(b.getText())) {
						b.doClick();
					}
				}
			}
		});
		TimeSeriesCollection data = null;
		// Each matching visible chart window is disposed as soon as it is read, so later calls
		// find only new windows.
		for (Window w : Window.getWindows()) {
			JFreeChart chart = w instanceof ChartFrame ? ((ChartFrame) w).getChartPanel().getChart() : null;
			if (w.isVisible() && chart != null && title.equals(chart.getTitle().getText())) {
				w.dispose();
				data = (TimeSeriesCollection) chart.getXYPlot().getDataset();
			}
		}
		// Series i must hold expected[i] at some item, not necessarily the last. For example, the
		// bypass frequency chart needs one series holding 50.
		assertEquals(expected.length, data.getSeriesCount());
		for (int i = 0; i < expected.length; i++) {
			boolean found = false;
			for (int j = 0; j < data.getSeries(i).getItemCount(); j++) {
				found |= data.getSeries(i).getValue(j).doubleValue() == expected[i];
			}
			assertTrue(found, key + " " + i);
		}
	}

	@Test
	void dueMaintenanceRaisesItsEvent() throws Exception {
		Files.write(Paths.get(DBManutenzPanel.dataPath), (ups.host + ":" + ups.port + "\t2020-01-01\t2020-06-01\tfilters\n").getBytes());
		ui.maintenancePanel.loadData();
		// Showing the folder checks its devices against the loaded maintenance data. The due entry
		// is then written to the event log.
		ui.maintenancePanel.showFolder(folder);
		String log = new String(Files.readAllBytes(Paths.get(EventLog.logPath)));
		assertTrue(log.contains("UPS A " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("mainteinance")), log);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void advancedControlSendsItsCommandsThroughTheManager() throws Exception {
		ui.getSnmp().requestNode(ups, true);
		// Waits up to 200 × 100 ms, 20 seconds, for the first answer from the agent.
		for (int i = 0; i < 200 && !ups.initialized; i++) {
			Thread.sleep(100);
		}
		AdvancedControl control = new AdvancedControl(ui.getSnmp());
		// Shutdown asks two questions. The first gets an empty answer and the second gets 30,
		// which is expected to reach the device as the shutdown delay.
		press(control, "Shutdown", "", "30");
		assertEquals(30L, set("upsShutdownAfterDelay.0"));
		press(control, "advance5", "", "20");
		assertEquals(20L, set("upsStartupAfterDelay.0"));
		DatagramSocket wol = new DatagramSocket(9, InetAddress.getLoopbackAddress());
		wol.setSoTimeout(10000);
		// The Wake-on-LAN button asks one question, the MAC address.
		press(control, null, "00:11:22:33:44:5f");
		DatagramPacket p = new DatagramPacket(new byte[200], 200);
		wol.receive(p);
		wol.close();
		// A magic packet is 6 bytes of 0xFF followed by the 6-byte MAC repeated 16 times: 6 + 96 =
		// 102. Byte 5 is the last 0xFF, and byte 101 is the MAC's last byte, 0x5f.
		assertEquals(102, p.getLength());
		assertEquals((byte) 0xFF, p.getData()[5]);
		assertEquals(0x5f, p.getData()[101]);
	}

	/** Clicks the button (the Wake-on-LAN one for null) and answers the questions that follow. */
	static void press(JDialog dialog, String key, String... answers) throws Exception {
		String text = key == null ? "Wake On Lan" : ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
		for (final JButton b : UPSnmpTest.find(dialog.getContentPane(), JButton.class)) {
			if (text.equals(b.getText())) {
				// invokeLater, because the click opens modal dialogs. invokeAndWait would block
				// until they closed, and no answer could be given.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			}
		}
		for (final String answer : answers) {
			final JDialog[] asked = {null};
			// Polls for a visible dialog holding a JOptionPane. Its text fields get the answer and
			// its OK button is clicked later on the event thread.
			while (asked[0] == null) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (Window w : Window.getWindows()) {
							if (w.isVisible() && w instanceof JDialog && !UPSnmpTest.find((JDialog) w, JOptionPane.class).isEmpty()) {
								asked[0] = (JDialog) w;
								for (JTextField f : UPSnmpTest.find(asked[0], JTextField.class)) {
									f.setText(answer);
								}
								for (JButton ok : UPSnmpTest.find(asked[0], JButton.class)) {
									if ("OK".equals(ok.getText())) {
										SwingUtilities.invokeLater(ok::doClick);
									}
								}
							}
						}
					}
				});
			}
			// Waits for this dialog to close so the next answer does not go into it again.
			while (asked[0].isVisible()) {
				Thread.sleep(50);
			}
		}
	}

	/** The value the device holds for the named object, once a command has set it. */
	static Object set(String name) throws Exception {
		String oid = new OID(UpsMib.getOid(name)).toString();
		// Waits up to 20 seconds for the agent to record a set of this object. Removing the entry
		// means a later call sees only a new set.
		for (int i = 0; i < 200 && !agent.values.containsKey(oid); i++) {
			Thread.sleep(100);
		}
		return agent.values.remove(oid).value;
	}
}
