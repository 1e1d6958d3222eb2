package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmp;
import Venus.UPSnmpTest;

import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpPdu;
import com.galberio.UPSMib.UpsMib;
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
import org.junit.jupiter.api.Test;

/** The views of the manager behind the licence check, as its window builds them. */
class ManagerViewsTest {

	static ManagerUI ui;
	static DatagramSocket agent;
	static SnmpTreeNode folder, ups, ups2;

	@BeforeAll
	static void start() throws Exception {
		if (ManagerUITest.ui == null) {
			ManagerUITest.startBehindTheCheck();
		}
		ui = ManagerUITest.ui;
		ui.applyLoginUser(ManagerUITest.admin);
		Files.write(ManagerUITest.INI.toPath(), "[Network]\nWOLbroadcast=127.0.0.1\n".getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		agent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		agent.setSoTimeout(10000);
		DefaultTreeModel model = (DefaultTreeModel) ui.tree.getModel();
		SnmpTreeNode root = (SnmpTreeNode) model.getRoot();
		model.insertNodeInto(folder = new SnmpTreeNode("Views", "", "dummy", 0, 0, null, " ", 0, 0, "public", "private", 0), root, root.getChildCount());
		model.insertNodeInto(ups = node("UPS A", 40, 50), folder, 0);
		model.insertNodeInto(ups2 = node("UPS B", 200, 100), folder, 1);
		ups.paneType = StandardPane2.Type.TRITRI;
	}

	static SnmpTreeNode node(String name, int x, int y) {
		return new SnmpTreeNode(name, " ", "127.0.0.1", agent.getLocalPort(), 0, null, " ", x, y, "public", "private", 10);
	}

	@AfterAll
	static void end() {
		agent.close();
		ManagerUITest.removeIni();
	}

	@Test
	void folderTableListsItsDevicesWithTheirStateColours() throws Exception {
		ups.setStatus(3);
		ups2.setStatus(9);
		ui.tree.makeVisible(folder.getTreePath());
		final Rectangle r = ui.tree.getPathBounds(folder.getTreePath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
					ui.tree.dispatchEvent(new MouseEvent(ui.tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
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
		ui.mapPane.setCurrentFolder(folder, (DefaultTreeModel) ui.tree.getModel());
		assertSame(ups, ui.mapPane.findNodeAt(50, 60));
		assertSame(ups2, ui.mapPane.findNodeAt(210, 110));
		assertNull(ui.mapPane.findNodeAt(150, 150));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ui.mapPane.dispatchEvent(new MouseEvent(ui.mapPane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 50, 60, 1, false, MouseEvent.BUTTON1));
				ui.mapPane.dispatchEvent(new MouseEvent(ui.mapPane, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 150, 80, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(140, ups.minValue);
		assertEquals(70, ups.maxValue);
	}

	@Test
	void chartsGetTheValuesWrittenWhileRecording() throws Exception {
		UPSnmp snmp = ui.getSnmp();
		snmp.selectNode(ups);
		snmp.setRecording(true, null, 10, false);
		ui.setThreePhaseCharges(11, 12, 13);
		ui.setPowerValues(21, 22, 23);
		ui.setPowerFactor(500);
		ui.setBankLoadSeries(70, 2);
		snmp.setRecording(false, null, 0, false);
		ui.updateGraphs();
		assertArrayEquals(new double[] {11, 12, 13}, chart("Load"));
		assertArrayEquals(new double[] {21, 22, 23}, chart("bypvolt"));
		assertArrayEquals(new double[] {50}, chart("bypfreq"));
		assertEquals(70, ups.lineSeries[2].getValue(0).intValue());
		String record = new String(Files.readAllBytes(Paths.get(UPSnmp.recordPath)));
		assertTrue(record.matches("(?s).*\n18\t\\d+\t70\n.*"), record);
	}

	/** Opens a chart with its button; the last value of each of its series. */
	static double[] chart(String key) throws Exception {
		final String title = ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (JButton b : UPSnmpTest.find(ui.graphPane, JButton.class)) {
					if (title.equals(b.getText())) {
						b.doClick();
					}
				}
			}
		});
		for (Window w : Window.getWindows()) {
			JFreeChart chart = w instanceof ChartFrame ? ((ChartFrame) w).getChartPanel().getChart() : null;
			if (w.isVisible() && chart != null && title.equals(chart.getTitle().getText())) {
				w.dispose();
				TimeSeriesCollection data = (TimeSeriesCollection) chart.getXYPlot().getDataset();
				double[] values = new double[data.getSeriesCount()];
				for (int i = 0; i < values.length; i++) {
					values[i] = data.getSeries(i).getValue(data.getSeries(i).getItemCount() - 1).doubleValue();
				}
				return values;
			}
		}
		return null;
	}

	@Test
	void dueMaintenanceRaisesItsEvent() throws Exception {
		Files.write(Paths.get(DBManutenzPanel.dataPath), (ups.host + ":" + ups.slot + "\t2020-01-01\t2020-06-01\tfilters\n").getBytes());
		ui.maintenancePanel.loadData();
		ui.maintenancePanel.showFolder(folder);
		String log = new String(Files.readAllBytes(Paths.get(EventLog.logPath)));
		assertTrue(log.contains("UPS A " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("mainteinance")), log);
	}

	@Test
	void advancedControlSendsItsCommandsThroughTheManager() throws Exception {
		ui.getSnmp().requestNode(ups, true);
		agent.receive(new DatagramPacket(new byte[8192], 8192));
		AdvancedControl control = new AdvancedControl(ui.getSnmp());
		press(control, "Shutdown", "", "30");
		assertEquals(30, set("upsShutdownAfterDelay.0"));
		press(control, "advance5", "", "20");
		assertEquals(20, set("upsStartupAfterDelay.0"));
		DatagramSocket wol = new DatagramSocket(9, InetAddress.getLoopbackAddress());
		wol.setSoTimeout(10000);
		press(control, null, "00:11:22:33:44:5f");
		DatagramPacket p = new DatagramPacket(new byte[200], 200);
		wol.receive(p);
		wol.close();
		assertEquals(102, p.getLength());
		assertEquals((byte) 0xFF, p.getData()[5]);
		assertEquals(0x5f, p.getData()[101]);
	}

	/** Clicks the button (the Wake-on-LAN one for null) and answers the questions that follow. */
	static void press(JDialog dialog, String key, String... answers) throws Exception {
		String text = key == null ? "Wake On Lan" : ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
		for (final JButton b : UPSnmpTest.find(dialog.getContentPane(), JButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			}
		}
		for (final String answer : answers) {
			final JDialog[] asked = {null};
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
			while (asked[0].isVisible()) {
				Thread.sleep(50);
			}
		}
	}

	/** The value of the named object in the next SET the device gets. */
	static int set(String name) throws Exception {
		for (;;) {
			DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
			agent.receive(packet);
			SnmpPdu pdu = SnmpMessage.decode(Session.decodeAsn1(packet)).pdu;
			if (pdu.type == 163 && pdu.varbinds.get(0).name.value.toString().equals(UpsMib.getOid(name))) {
				return pdu.varbinds.get(0).value.toInt();
			}
		}
	}
}
