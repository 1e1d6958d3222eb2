package com.galberio.util;

import com.galberio.awt.Framer;
import com.galberio.nsio.GSM;

/**
 * Gestore di invio di un messaggio SMS.
 * Si occupa dell'invio del messaggio tramite un modem GSM sulla porta seriale.
 */
public class SmsMessager implements Runnable {
	private String port;
	private String serviceCenter;
	private String command;
	private String phoneNumber;
	private String title;
	private String text;

	/**
	 * Private constructor: sending always goes through send, which starts its own thread.
	 */
	private SmsMessager (String port, String serviceCenter, String command, String phoneNumber, String title, String text) {
		this.port = port;
		this.serviceCenter = serviceCenter;
		this.command = command;
		this.phoneNumber = phoneNumber;
		this.title = title;
		this.text = text;
	}

	/**
	 * Invia il messaggio indicato.
	 * Le specifiche devono indicare il numero della porta seriale, il call center
	 * e il comando kit.
	 * @param port porta seriale
	 * @param serviceCenter numero di telefono del call center
	 * @param command comando generale del kit
	 * @param phoneNumber numero di telefono del destinatario
	 * @param phoneNumberName nome del destinatario
	 * @param text testo del messaggio
	 */
	public static void send (String port, String serviceCenter, String command, String phoneNumber, String phoneNumberName, String text) {
		// Returns at once; the modem exchange runs on the new thread.
		new Thread (new SmsMessager(port, serviceCenter, command, phoneNumber, phoneNumberName, text)).start();
	}

	public void run() {
		// Sends that share the same port object run one at a time, and the lock is held through
		// the five-second hide delay.
		synchronized (port) {  // invio un messaggio alla volta
			// finestra di conferma dell'invio
			final SmsConf conf = new SmsConf(title);
			Framer.frame(conf,315,100);
			conf.setVisible(true);
			GSM gsm = null;
			try {
				gsm = new GSM (port,System.out);
				gsm.sendRaw((command+"\r").getBytes(), "\r\n");
				conf.updateProgress(1);
				gsm.sendRaw((command+"\r").getBytes(), "\r\n");  // ! second time!
				conf.updateProgress(2);
				gsm.sendRaw(GSM.buildServiceCentreCommand(serviceCenter), "\r\n");
				conf.updateProgress(3);
				gsm.sendRaw(GSM.buildTextModeCommand(), "\r\n");
				conf.updateProgress(4);
				gsm.sendRaw(
					GSM.buildSmsCommand(phoneNumber, this.title, text),
					"\u001a");
				conf.updateProgress(5);
				conf.hideAfterDelay();
				gsm.close();
			} catch (NullPointerException e) {
				System.out.println("Fallito!");
				conf.updateProgress(0);
				conf.hideAfterDelay();
				if (gsm != null) gsm.close();
			}
		}
	}
}
