/*
 * Runs UPSnmp.main in a child JVM whose entry point is this class's main, and checks what the
 * child prints. In the child a daemon thread scans the windows every 200 ms on the event thread:
 * the first visible RegistrationDialog2 gets an unknown key typed and OK clicked, and any other
 * visible dialog holding a JOptionPane prints "key refused" and is disposed. A shutdown hook
 * prints whether UPSnmp.mainPanel was set; the parent expects exit code 0 and false.
 */
package Venus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.activation.RegistrationDialog2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class UPSnmpTest {

	/** The start, in a JVM of its own, refuses an unknown key and ends after the registration dialog. */
	@Test
	void startRefusesAnUnknownKeyAndEnds() throws Exception {
		// Same java executable and class path as the test JVM; merging stderr puts everything the
		// child prints into out.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), UPSnmpTest.class.getName())
				.redirectErrorStream(true).start();
		// readAllBytes blocks until the child closes its output, so the 60 s wait below normally
		// finds it already ended.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("key refused"), out);
		assertTrue(out.contains("window built: false"), out);
	}

	/**
	 * Set and read only on the event thread, so the key is typed once even while the dialog stays
	 * visible.
	 */
	static boolean typed;

	/** The child: types an unknown key into the registration dialog, closes the messages. */
	public static void main(String[] args) throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println("window built: " + (UPSnmp.mainPanel != null));
			}
		});
		Thread user = new Thread() {
			public void run() {
				try {
					for (;;) {
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								for (Window w : Window.getWindows()) {
									if (w.isVisible() && w instanceof RegistrationDialog2 && !typed) {
										typed = true;
										for (JTextField f : find(w, JTextField.class)) {
											f.setText("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
										}
										for (JButton b : find(w, JButton.class)) {
											if (b.getText().equals("OK")) {
												// invokeLater lets the scan return first, so a modal
												// message the click opens does not block this
												// invokeAndWait.
												SwingUtilities.invokeLater(b::doClick);
											}
										}
									} else if (w.isVisible() && w instanceof JDialog && !find(w, JOptionPane.class).isEmpty()) {
										System.out.println("key refused");
										w.dispose();
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so the endless loop cannot keep the child JVM alive.
		user.setDaemon(true);
		user.start();
		UPSnmp.main(args);
	}

	/** The components of a type inside c. */
	public static <T> java.util.List<T> find(Container c, Class<T> type) {
		// Unlike UPSetupTest.find this collects every match, each component before its
		// descendants.
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(find((Container) k, type));
			}
		}
		return found;
	}
}
