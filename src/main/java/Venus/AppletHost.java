/*
 * Runs the applet in a JFrame and plays the browser's part in its lifecycle. main calls init
 * before the frame is shown and start after it; closing the window calls stop and then destroy.
 * The stub gives one URL as both the document base and the code base, is always active, and
 * supplies no parameters or context.
 */
package Venus;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Does a browser's part for the remote applet: a window holding it, with a code
 * base on the manager's host (the argument, localhost without one).
 */
public class AppletHost implements AppletStub {

	private URL base;

	AppletHost(URL base) {
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		final PowerNETApplet applet = new PowerNETApplet();
		applet.setStub(new AppletHost(new URL("http://" + (args.length > 0 ? args[0] : "localhost") + "/")));
		JFrame frame = new JFrame("UPS network monitor");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.add(applet);
		applet.init();
		frame.setSize(820, 680);
		frame.setVisible(true);
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	/**
	 * Every parameter name gives null, so the applet gets none of its settings from here.
	 */
	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
