package com.galberio.util;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

class OnlineHelp$1 implements HyperlinkListener {
	private JEditorPane editorPane;

	OnlineHelp$1(JEditorPane editorPane) {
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
