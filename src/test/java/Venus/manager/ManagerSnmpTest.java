package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.UPSnmpTest;

import com.galberio.SNMP.SnmpEventReportDispatcher;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import snmpsim.TableAgent;

/** The manager reading devices through its scheduler, with table agents on loopback. */
class ManagerSnmpTest {

	/**
	 * Prefixes that the suffixes below are appended to.
	 */
	static final String UPS = "1.3.6.1.2.1.33.1.", XUPS = "1.3.6.1.4.1.534.1.";
	static final int TRAP_PORT = 16163;
	static TableAgent agent, card;
	static ManagerUI ui;
	static SnmpTreeNode ups, cardNode, silent, rack;

	@BeforeAll
	static void start() throws Exception {
		agent = new TableAgent(16161);
		// Suffix and value pairs; the test expects 2735 under 2.5.0 to be shown as 273.5 V.
		for (String[] v : new String[][] {{"1.2.0", "Test model"}, {"3.2.0", "3"}, {"4.3.0", "3"}, {"3.3.1.3.1", "229"},
				{"3.3.1.3.2", "230"}, {"3.3.1.3.3", "232"}, {"4.4.1.2.2", "221"}, {"4.4.1.5.1", "42"}, {"2.5.0", "2735"}}) {
			agent.put(UPS + v[0], v[1]);
		}
		agent.start();
		card = new TableAgent(16162);
		card.put(XUPS + "1.2.0", "Card model");
		// 5400 here is expected as minutesLeft 90, since 5400 / 60 = 90.
		card.put(XUPS + "2.1.0", "5400");
		card.put(XUPS + "2.4.0", "97");
		card.start();
		ManagerUITest.startBehindTheCheck();
		ui = ManagerUITest.ui;
		SnmpEventReportDispatcher dispatcher = new SnmpEventReportDispatcher(TRAP_PORT);
		dispatcher.addListener(new TrapListener(ui));
		new Thread(dispatcher).start();
		SnmpTreeNode office = (SnmpTreeNode) ((SnmpTreeNode) ManagerUI.getTreeModel().getRoot()).getChildAt(1);
		ups = node("UPS", "127.0.0.1", 16161, 10, office, 0);
		cardNode = node("Card", "127.0.0.1", 16162, 12, office, 1);
		silent = node("Silent", "127.0.0.2", 16161, 10, office, 2);
		rack = node("Rack", "127.0.0.1", 16161, 11, office, 3);
		click(office);
	}

	@AfterAll
	static void stop() {
		// The poller stops before the agents close.
		ui.getSnmp().poller.stop();
		agent.close();
		card.close();
		ManagerUITest.removeIni();
	}

	static SnmpTreeNode node(String name, String host, int port, int type, SnmpTreeNode folder, int i) {
		// The last argument is the type: 10 for ups and silent, 12 for the card, 11 for the rack.
		SnmpTreeNode n = new SnmpTreeNode(name, name, host, port, 0, null, " ", 0, 0, "public", "private", type);
		ManagerUI.getTreeModel().insertNodeInto(n, folder, i);
		return n;
	}

	@Test
	void selectingWalksTheAgentAndPollingFollowsItsValues() throws Exception {
		select(ups, true);
		assertEquals("Test model", ups.model);
		assertEquals(221, ups.outputVoltageB);
		assertTrue(shows("232 V") && shows("221 V") && shows("42 %") && shows("273.5 V"));
		assertTrue(ups.toJsTreeWithAlarms(false).contains("href=\"http://127.0.0.1/\""));

		agent.put(UPS + "3.3.1.3.1", "198");
		// Only polling can bring 198, because the node is not selected again.
		until(() -> ups.phaseVoltages[0] == 198 && shows("198 V"));

		// Runs in another thread and fails after 20 s; the agent is then expected to hold 1 at
		// that OID.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ui.getSnmp().poller.switchOn(new String("127.0.0.1"), 3, "private"));
		assertEquals(1L, agent.values.get("1.3.6.1.4.1.5491.5.1.2.6.3.3").value);

		select(cardNode, true);
		assertEquals("Card model", cardNode.model);
		assertEquals(97, cardNode.batteryCharge);
		assertEquals(90, cardNode.minutesLeft);
	}

	@Test
	void trapFromTheAgentRaisesAndEndsTheAlarm() throws Exception {
		select(ups, true);
		assertFalse(ups.alarms[8]);
		agent.put(UPS + "6.1.0", "1");
		// Count 1 with an alarm entry plus trap 3 must set alarms[8] and status 3; count 0 plus
		// trap 4 must clear both, giving status 1.
		agent.put(UPS + "6.2.1.2.1", "." + UPS + "6.3.8");
		agent.trap(TRAP_PORT, "1.3.6.1.2.1.33.2", 3);
		until(() -> ups.alarms[8] && ups.status == 3);
		agent.put(UPS + "6.1.0", "0");
		agent.put(UPS + "6.2.1.2.1", "0");
		agent.trap(TRAP_PORT, "1.3.6.1.2.1.33.2", 4);
		until(() -> !ups.alarms[8] && ups.status == 1);

		// a trap from a host that is not found is dropped, and polling goes on
		ui.getSnmp().notifyTrap(new SnmpTreeNode("Gone", "Gone", "gone.invalid", 16161, 0, null, " ", 0, 0, "public", "private", 10));
		agent.put(UPS + "3.3.1.3.1", "197");
		until(() -> ups.phaseVoltages[0] == 197);
	}

	@Test
	void pingReadsTheAlarmCount() throws Exception {
		agent.put(UPS + "6.1.0", "2");
		ui.getSnmp().refreshNode(ups, true);
		until(() -> ups.status == 2);
		agent.put(UPS + "6.1.0", "0");
		ui.getSnmp().refreshNode(ups, true);
		until(() -> ups.status == 1);
	}

	@Test
	void silentAgentMarksTheCommunicationLost() throws Exception {
		select(silent, false);
		until(() -> silent.status == 9);
	}

	@Test
	void deviceThatStopsAnsweringIsLostAndRestoredAtTheDefaultDelay() throws Exception {
		// The default delay is 3.
		assertEquals(3, ui.delay);
		select(ups, true);
		for (String v : new String[] {"199", "198"}) { // the second change comes by polling
			agent.put(UPS + "3.3.1.3.2", v);
			until(() -> ups.phaseVoltages[1] == Integer.parseInt(v));
		}
		// Closing the agent must give status 9; a new agent on the same port with the same values
		// must restore status 1.
		agent.close();
		until(() -> ups.status == 9);
		TableAgent back = new TableAgent(16161);
		back.values.putAll(agent.values);
		back.start();
		agent = back;
		until(() -> ups.status == 1);
	}

	@Test
	void unlockedRackPaneSwitchesABankOff() throws Exception {
		String bank2 = "1.3.6.1.4.1.5491.5.1.2.6.3.2";
		agent.put("1.3.6.1.4.1.5491.5.1.1.3.0", "Rack room");
		agent.put("1.3.6.1.4.1.5491.5.1.2.5.1.0", "231");
		agent.put(bank2, "1");
		select(rack, true);
		// The pane is two levels above the IRMS component.
		IRMSStandardPane pane = (IRMSStandardPane) ui.getIrmsComponent().getParent().getParent();
		until(() -> pane.component.online && pane.component.voltageA == 231 && pane.component.banks[1].state == 1);
		assertEquals(pane.upperFields[0].getX(), pane.lowerFields[0].getX());
		pane.unlock();
		// After unlock, a click at 40, 50 is expected to switch bank 2 off, writing 0 to the agent
		// and state 0 to banks[1].
		SwingUtilities.invokeAndWait(() -> pane.component.dispatchEvent(
				new MouseEvent(pane.component, MouseEvent.MOUSE_CLICKED, 0, 0, 40, 50, 1, false, MouseEvent.BUTTON1)));
		until(() -> agent.values.get(bank2).value.equals(0L) && pane.component.banks[1].state == 0);
	}

	/** Clicks the node in the tree; waits for its walk when it answers. */
	static void select(final SnmpTreeNode node, boolean answers) throws Exception {
		// Cleared so the wait sees a fresh walk; for a node that does not answer only the
		// selection is awaited.
		node.initialized = false;
		click(node);
		until(() -> ui.getUpsNode() == node && (node.initialized || !answers));
	}

	static void click(final SnmpTreeNode node) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// makeVisible expands the parents first, so getPathBounds finds the row; press and
			// release land 2 px inside it.
			ui.tree.makeVisible(node.getTreePath());
			Rectangle r = ui.tree.getPathBounds(node.getTreePath());
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
				ui.tree.dispatchEvent(new MouseEvent(ui.tree, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * Matches the text of labels and then of progress-bar strings.
	 */
	static boolean shows(String text) {
		for (JLabel l : UPSnmpTest.find(ui, JLabel.class)) {
			if (text.equals(l.getText())) {
				return true;
			}
		}
		for (JProgressBar b : UPSnmpTest.find(ui, JProgressBar.class)) {
			if (text.equals(b.getString())) {
				return true;
			}
		}
		return false;
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 400 × 50 ms = 20 s; the final assertion evaluates the condition once more.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
