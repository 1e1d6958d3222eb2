/*
 * Shows a small window whose progress bar follows the steps of sending one SMS. updateProgress can
 * be called from any thread because it queues each change on the Swing event thread. Step 0 marks
 * failure, steps 1 to 5 mark progress, and 5 means success.
 */
package com.galberio.util;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dialog contenente la progress bar di conferma invio messaggio SMS.
 */
public class SmsConf extends JFrame {

	private JProgressBar progressBar = new JProgressBar();

	/**
	 * @param phoneNumber numero di telefono
	 */
	public SmsConf(String phoneNumber) {
		// With no layout manager, the setBounds call below alone places and sizes the bar.
		this.getContentPane().setLayout(null);
		this.setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").
			getString("smssend1")+" "+phoneNumber);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		progressBar.setMaximum(5);
		progressBar.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smstart")); // initialization
		progressBar.setStringPainted(true);
		this.getContentPane().add(progressBar);
		progressBar.setBounds(20,20,270,40);
	}

	/**
	 * Aggiorna l'indicazione di progressione
	 * @param progress progressione
	 */
	public final void updateProgress (final int progress) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String t = progressBar.getString();
				switch (progress) {
					case 0:
						progressBar.setForeground(Color.red);
						// A value of 7 is above the maximum of 5, so the bar model clamps it and
						// the bar shows full, in red.
						progressBar.setValue(7);
						progressBar.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend2"));
						// Returning skips the shared update below, so the failure text stays on
						// the bar.
						return;
					case 1:
						t = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend1"); // sending message
						break;
					case 2:
						t = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend1");
						break;
					case 3:
						t = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend1");
						break;
					case 4:
						t = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend1");
						break;
					case 5:
						t = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend3");   // successful completed
						break;
					// Unknown steps still set the value but keep the bar's current text.
					default:
				}
				progressBar.setValue(progress);
				progressBar.setString(t);
			}
		});
	}

	/**
	 * Nasconde il dialog dopo cinque secondi di attesa.
	 */
	public final void hideAfterDelay () {
		try {
			// Blocks the calling thread, so call this off the Swing event thread.
			Thread.sleep(5000);
			setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
