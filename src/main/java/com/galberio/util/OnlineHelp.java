package com.galberio.util;

import com.galberio.awt.Framer;

import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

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
		pane.addHyperlinkListener(new LinkFollower(pane));
		JFrame frame = new JFrame(ResourceBundle.getBundle("i18n/ups").getString("Help"));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(pane));
		Framer.center(frame, 600, 500);
		frame.setVisible(true);
	}

	/**
	 * Opens the link clicked in the help pane in the same pane.
	 */
	static class LinkFollower implements HyperlinkListener {
		private JEditorPane editorPane;

		LinkFollower(JEditorPane editorPane) {
			this.editorPane = editorPane;
		}

		public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
			// Only clicks act; hover enter and exit events are ignored.
			if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Frame links go to the document so that only the target frame changes.
				if (hyperlinkEvent instanceof HTMLFrameHyperlinkEvent) {
					((HTMLDocument) editorPane.getDocument()).processHTMLFrameHyperlinkEvent(
							(HTMLFrameHyperlinkEvent) hyperlinkEvent);
				} else {
					try {
						// If loading fails, the error is printed and the pane keeps the current page.
						editorPane.setPage(hyperlinkEvent.getURL());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
