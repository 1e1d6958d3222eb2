package com.galberio.graph;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class UpsMessage extends JFrame {


	/**
	 * Opens the message window.  
	 */	
	public void show() {
		// Blocks the calling thread for two seconds, then disposes of the window.
		Toolkit.getDefaultToolkit().beep();
		Dimension size = getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2, size.width, size.height);
		super.setVisible(true);
		try {
			Thread.sleep(2000);
			dispose();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
