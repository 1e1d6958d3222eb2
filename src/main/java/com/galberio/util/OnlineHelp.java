package com.galberio.util;

import com.galberio.awt.Framer;

import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Apertura della guida nel browser.
 */
public class OnlineHelp {
	public static void openHelp () {
		Runtime r = Runtime.getRuntime();
		try {
			// Launches Internet Explorer through the Windows start command, a built-in of cmd; any
			// failure is only printed.
			r.exec(new String[] {"cmd", "/c", "start", "iexplore"});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the help page, help/index.html on the class path, in a window of its own; links open
	 * in the same window.
	 */
	public static void show() {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			pane.setPage(OnlineHelp.class.getResource("/help/index.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pane.addHyperlinkListener(new OnlineHelp$1(pane));
		JFrame frame = new JFrame(ResourceBundle.getBundle("i18n/ups").getString("Help"));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(pane));
		Framer.center(frame, 600, 500);
		frame.setVisible(true);
	}
}
