package com.galberio.swing;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * A message in a window of its own that does not wait for the user: the caller goes on at once.
 */
public class PopUpMessage {

	public static void show(Component parent, String text) {
		JDialog dialog = new JOptionPane(text, JOptionPane.WARNING_MESSAGE).createDialog(parent,
				UIManager.getString("OptionPane.messageDialogTitle"));
		dialog.setModal(false);
		dialog.setVisible(true);
	}
}
