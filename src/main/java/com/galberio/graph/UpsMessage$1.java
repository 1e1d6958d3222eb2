package com.galberio.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpsMessage$1 implements ActionListener {
	
	private UpsMessage message;

	UpsMessage$1(UpsMessage message) {
		this.message = message;
	}

	public void actionPerformed(ActionEvent ev) {
		// Hides the window without disposing of it, so it can be shown again.
		message.setVisible(false);
	}
}
