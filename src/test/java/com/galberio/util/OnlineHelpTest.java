/*
 * Opens the help window and finds it as the showing JFrame whose first content component is a
 * scroll pane. It checks that the editor pane shows help/index.html. It then fires an ACTIVATED
 * link event at each listener and expects the pane to have moved to the anchor.
 */
package com.galberio.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.junit.jupiter.api.Test;

class OnlineHelpTest {

	@Test
	void helpWindowShowsThePageAndFollowsLinks() throws Exception {
		OnlineHelp.show();
		JEditorPane pane = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponent(0) instanceof JScrollPane)
				pane = (JEditorPane) ((JScrollPane) ((JFrame) f).getContentPane().getComponent(0)).getViewport().getView();
		// pane stays null if no such frame is showing, and getPage then throws.
		assertTrue(pane.getPage().toString().endsWith("help/index.html"));
		URL link = new URL(pane.getPage(), "index.html#top");
		for (HyperlinkListener l : pane.getHyperlinkListeners())
			l.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link));
		assertTrue(pane.getPage().toString().endsWith("index.html#top"));
	}
}
