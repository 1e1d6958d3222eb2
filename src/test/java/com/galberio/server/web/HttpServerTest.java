/*
 * Starts this class's main in a separate JVM working in run/. That JVM brings up the manager try,
 * sets values on its Test UPS node and serves the web monitor. The tests then check the monitor
 * over raw sockets: logins, the tree script, device views, 404s and closed files. Both sides read
 * the port from the WEBport setting in run/jupsmon.ini. Tests that read user pages log in with a
 * form POST first.
 */
package com.galberio.server.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.ManagerTry;
import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.graph.StandardPane2;
import com.galberio.util.EventLog;
import com.wws.util.ConfigFile;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web monitor of the manager try, in a JVM of its own working in run/ (where html/ is). */
class HttpServerTest {

	static Process manager;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// Makes sure the folder of EventLog.logPath exists before the child starts.
		new File(EventLog.logPath).getParentFile().mkdirs();
		port = Integer.parseInt(new ConfigFile("run/jupsmon.ini").getValue("Network", "WEBport"));
		// Uses the same java binary and class path as this JVM, with this class as the main class,
		// so the child runs main below. inheritIO sends the child's output into the test output.
		manager = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), HttpServerTest.class.getName())
				.directory(new File("run")).inheritIO().start();
		// Retries while the connection is refused, up to 181 attempts 500 ms apart (about 90 s).
		// The refusal at i == 180 is rethrown and fails the setup.
		for (int i = 0; ; i++) {
			try {
				get("index.htm");
				return;
			} catch (ConnectException e) {
				if (i == 180) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@AfterAll
	static void stop() {
		// Ends the child JVM started in start.
		manager.destroy();
	}

	/** The child: the manager try, values of a 3/1 device as a reading leaves them, the web monitor. */
	public static void main(String[] args) throws Exception {
		ManagerTry.main(args);
		// The values are set after the manager try has started and before the web server starts,
		// so the first view already shows them.
		SnmpTreeNode ups = ManagerUI.userTree.findNodeByName("Test UPS");
		ups.paneType = StandardPane2.Type.TRIMONO;
		ups.model = "Test model";
		// Three phase voltages and one output voltage, which the device-view test matches cell by
		// cell.
		ups.phaseVoltages = new int[] {229, 230, 232};
		ups.outputVoltageA = 221;
		new HttpServer(UPSnmp.mainPanel.getSnmp(), 2).start();
	}

	/** Sends the request's parts, each after a pause (as a browser may send a form's body after its head). */
	static String send(String... parts) throws Exception {
		Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
		s.setSoTimeout(20000);
		// Parts after the first are written 500 ms later, so the server has to wait for the rest
		// of a request instead of parsing only what has arrived.
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				Thread.sleep(500);
			s.getOutputStream().write(parts[i].getBytes("UTF-8"));
		}
		// Reads until the server closes; the 20 s timeout bounds a server that never closes.
		String answer = new String(s.getInputStream().readAllBytes(), "UTF-8");
		s.close();
		return answer;
	}

	static String get(String path) throws Exception {
		return send("GET /" + path + " HTTP/1.0\r\n\r\n");
	}

	static String login(String login, String password) throws Exception {
		String body = "LOGIN=" + login + "&PASSWORD=" + password;
		// body.length() equals the byte count only for ASCII bodies like these.
		return send("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ body.length() + "\r\n\r\n", body);
	}

	@Test
	void knownUserGetsTheMonitorAndAWrongLoginTheFormAgain() throws Exception {
		assertTrue(login("admin", "wrong").contains("name=\"PASSWORD\""));
		assertTrue(login("nobody", "").contains("name=\"PASSWORD\""));
		// admin with an empty password is accepted, and the answer points to the desktop pages.
		assertTrue(login("admin", "").contains("/v4/desktop/"));
	}

	@Test
	void treeScriptListsTheUsersNodes() throws Exception {
		login("admin", "");
		String tree = get("tree_nodes.js");
		assertTrue(tree.startsWith("var TREE_NODES = [['"), tree);
		assertTrue(tree.contains("Site") && tree.contains(">Test UPS</a>"), tree);
	}

	@Test
	void deviceViewShowsItsValuesAndTheEventLogIsServed() throws Exception {
		login("admin", "");
		String view = get("Network:Site/Test%20UPS?op=view");
		assertTrue(view.contains("<td>229 V</td><td>230 V</td><td>232 V</td>") && view.contains("<td>221 V</td>"), view);
		// No %name% placeholder may be left unfilled anywhere in the view.
		assertFalse(view.matches("(?s).*%\\w+%.*"), view);
		assertTrue(get("Network:Site/Test%20UPS?op=viewStatus").contains("<td>Test model</td>"));
		assertTrue(get("Network:Site/Test%20UPS?op=viewLog").contains("Event log started"));
	}

	@Test
	void pathOutOfTheWebRootGets404() throws Exception {
		// A path that climbs out of the web root gets 404 instead of the file.
		assertTrue(get("../pom.xml").contains("404 Not Found"));
	}

	@Test
	void unknownFolderGets404AndAFailedRequestIsClosed() throws Exception {
		login("admin", "");
		assertTrue(get("v4/desktop/Nothing/").contains("404 Not Found"));
		// The form body is sent without a Content-Length, and the server closes without writing
		// anything.
		assertEquals("", send("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n\r\nLOGIN=x"));
	}

	@Test
	void servedFilesAreClosed() throws Exception {
		get("index.htm");
		get("nothing.htm");
		// Lists the child's open descriptors through /proc, which needs Linux. After one file is
		// served and one is looked for, none of them may still point into html/.
		String files = new String(new ProcessBuilder("ls", "-l", "/proc/" + manager.pid() + "/fd").start().getInputStream().readAllBytes());
		assertFalse(files.contains("/html/"), files);
	}
}
