/*
 * Runs the applet host against the remote server of a manager built as ManagerUITest builds it.
 * The server is bound over RMI on loopback and the login is answered. The ordered tests then check
 * that the applet mirrors the manager's tree, progress and communication state. They also check
 * that a selection in the applet selects the node in the manager, and that the applet polls again
 * after a stop and a start. The manager, applet, tree and host frame are static and shared in that
 * order.
 */
package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.AppletHost;
import Venus.PowerNETApplet;
import Venus.UPSnmp;
import Venus.UPSnmpTest;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.swingx.JXLoginPane;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The applet in its host, fed over RMI by the server of a manager built behind the licence check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteServerTest {

	static SnmpTreeNode ups;
	static PowerNETApplet applet;
	static JTree tree;
	static Frame host;

	@BeforeAll
	static void start() throws Exception {
		ManagerUITest.startBehindTheCheck();
		// The node is added to the tree the main panel shows, so the applet has something to
		// mirror.
		DefaultTreeModel shown = (DefaultTreeModel) UPSnmp.mainPanel.tree.getModel();
		ups = new SnmpTreeNode("UPS", "UPS", "127.0.0.1", 16165, 0, null, " ", 0, 0, "public", "private", 10);
		shown.insertNodeInto(ups, (SnmpTreeNode) shown.getRoot(), 0);
		// These fixed values must come back through the server; the first test expects progress
		// 42.
		UPSnmp.mainPanel.progress = 42;
		UPSnmp.mainPanel.keepBusy = true;
		System.setProperty("java.rmi.server.hostname", "127.0.0.1"); // the stub names 127.0.0.1, whatever this machine's name
		RemoteServer.bind();
		AppletHost.main(new String[0]);
		logIn();
		// Finds the host frame that contains the applet, and the applet's tree inside it.
		for (Frame f : Frame.getFrames()) {
			if (!UPSnmpTest.find(f, PowerNETApplet.class).isEmpty()) {
				host = f;
				applet = UPSnmpTest.find(f, PowerNETApplet.class).get(0);
				tree = UPSnmpTest.find(applet, JTree.class).get(0);
			}
		}
	}

	@AfterAll
	static void stop() {
		applet.stop();
		host.dispose();
		UPSnmp.mainPanel.getSnmp().poller.stop();
		ManagerUITest.removeIni();
	}

	static void logIn() throws Exception {
		// The login frame appears only after the host starts, so it is waited for first.
		waitFor(() -> login() != null);
		final JXLoginPane pane = login().getPanel();
		SwingUtilities.invokeAndWait(() -> {
			pane.setUserName("admin");
			pane.setPassword(new char[0]);
			// Runs the login pane's own login action directly instead of clicking its button.
			pane.getActionMap().get(JXLoginPane.LOGIN_ACTION_COMMAND).actionPerformed(new ActionEvent(pane, 0, "login"));
		});
	}

	static JXLoginPane.JXLoginFrame login() {
		for (Window w : Window.getWindows()) {
			if (w.isVisible() && w instanceof JXLoginPane.JXLoginFrame) {
				return (JXLoginPane.JXLoginFrame) w;
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) {
		// Runs the polling on another thread and aborts it after 40 seconds. A condition that
		// never holds fails the test rather than hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(40), () -> {
			while (!condition.getAsBoolean()) {
				Thread.sleep(100);
			}
		});
	}

	@Test
	@Order(1)
	void appletLogsInWithTheManagersUsersAndGetsTreeProgressAndCommLost() {
		waitFor(() -> login() == null);
		// The applet's root must have as many children as the manager's, showing the tree has
		// arrived.
		waitFor(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == root().getChildCount());
		assertEquals("UPS", tree.getModel().getChild(tree.getModel().getRoot(), 0).toString());
		assertEquals(42, applet.progress);
		assertTrue(applet.commLost);
	}

	@Test
	@Order(2)
	void selectingANodeInTheAppletSelectsItInTheManager() throws Exception {
		waitFor(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == root().getChildCount());
		SwingUtilities.invokeAndWait(() -> {
			// Row 1 is taken as the row of the node inserted first under the root.
			Rectangle r = tree.getRowBounds(1);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> UPSnmp.getSelectedNode() == ups);
		assertEquals(ups, UPSnmp.mainPanel.tree.getSelectionPath().getLastPathComponent());
	}

	@Test
	@Order(3)
	void aStartAfterAStopPollsAgain() throws Exception {
		// Stopping and starting shows the login again, so it is answered once more.
		applet.stop();
		applet.start();
		logIn();
		DefaultTreeModel shown = (DefaultTreeModel) UPSnmp.mainPanel.tree.getModel();
		// A node added after the restart must reach the applet, which shows that polling resumed.
		shown.insertNodeInto(new SnmpTreeNode("UPS 2", "UPS 2", "127.0.0.1", 16165, 0, null, " ", 0, 0, "public", "private", 10), root(), 0);
		waitFor(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == root().getChildCount());
	}

	static SnmpTreeNode root() {
		return (SnmpTreeNode) ManagerUI.getTreeModel().getRoot();
	}
}
