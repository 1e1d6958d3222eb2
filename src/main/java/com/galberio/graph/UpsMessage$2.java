package com.galberio.graph;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpsMessage$2 extends WindowAdapter {
	
	private UpsMessage message;

	UpsMessage$2(UpsMessage message) {
		this.message = message;
	}

	/**
	 * Closing the window only hides it; it is not disposed of.
	 */
	public void windowClosing(WindowEvent ev) {
		message.setVisible(false);
	}
}
