package com.galberio.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class UpsMessage extends JFrame {

	public UpsMessage(String text) {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new UpsMessage$1(this));
		addWindowListener(new UpsMessage$2(this));
		getContentPane().add(new JLabel(text), BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Opens the message window.  
	 */	
	public void show() {
		// Blocks the calling thread for two seconds, then disposes of the window.
		Toolkit.getDefaultToolkit().beep();
		Dimension size = getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2, size.width, size.height);
		// setVisible would call this show() again
		super.show();
		try {
			Thread.sleep(2000);
			dispose();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
