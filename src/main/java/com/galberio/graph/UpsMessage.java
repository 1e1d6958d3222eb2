/*
 * Shows a short text message above an OK button in a frame centred on the screen. show() beeps,
 * makes the frame visible, blocks the calling thread for two seconds, then disposes the frame. The
 * OK button and the close box only hide it.
 */
package com.galberio.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class UpsMessage extends JFrame {

	public UpsMessage(String text) {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new OkListener());
		addWindowListener(new CloseListener());
		getContentPane().add(new JLabel(text), BorderLayout.CENTER);
		getContentPane().add(okButton, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Opens the message window.  
	 */	
	public void show() {
		Toolkit.getDefaultToolkit().beep();
		Dimension size = getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame; for example, a 1280x1024 screen and a 200x80 frame give x=540, y=472.
		setBounds((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2, size.width, size.height);
		// setVisible would call this show() again
		super.show();
		try {
			// Disposal follows the sleep even if OK already hid the frame.
			Thread.sleep(2000);
			dispose();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	class OkListener implements ActionListener {

		public void actionPerformed(ActionEvent ev) {
			setVisible(false);
		}
	}

	class CloseListener extends WindowAdapter {

		public void windowClosing(WindowEvent ev) {
			setVisible(false);
		}
	}
}
