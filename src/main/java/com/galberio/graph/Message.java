/*
 * Lays out a fixed-position panel holding a label, an SMTP host field filled with a default host,
 * a send button and a recipient combo box fed from a Batch's commands. The send button only prints
 * the first command's address to standard output. refreshRecipients refills the combo box from the
 * addresses of the batch's first ten commands.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Message extends JPanel {

	public Batch batch;
	private JComboBox recipientBox;
	private JLabel label;
	private JTextField smtpHost;
	private JButton sendButton;

	public Message(Batch batch) {
		label = new JLabel();
		smtpHost = new JTextField();
		sendButton = new JButton();
		// A null layout means every component sits exactly where its setBounds call puts it.
		setLayout(null);

		this.batch = batch;
		
		label.setFont(new Font("Dialog", Font.PLAIN, 11));
		label.setName("label1");
		label.setBackground(new Color(204, 204, 204));
		label.setForeground(Color.black);
		label.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("testemail"));
		add(label);
		label.setBounds(10, 10, 160, 20);
		smtpHost.setBackground(Color.white);
		smtpHost.setFont(new Font("Dialog", Font.PLAIN, 11));
		smtpHost.setForeground(Color.black);
		smtpHost.setText("smtp.libero.it");
		add(smtpHost);
		smtpHost.setBounds(190, 10, 140, 20);
		sendButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		sendButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sendemail"));
		sendButton.setName("button1");
		sendButton.setBackground(new Color(212, 208, 200));
		sendButton.setForeground(Color.black);
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				System.out.println("Sending a test email to: "
						+ Message.this.batch.commands[0].address);

			}
		});
		add(sendButton);
		sendButton.setBounds(200, 100, 100, 25);
		
		// Gets no bounds here, so under the null layout it has zero size until refreshRecipients
		// sets them.
		recipientBox = new JComboBox();
		add(recipientBox);
	}
	
	public final void refreshRecipients() {
		recipientBox.removeAllItems();
		// Reads exactly the first ten commands, so batch.commands needs at least ten.
		for(int i = 0; i < 10; i++)
			recipientBox.addItem(batch.commands[i].address);
		recipientBox.setBounds(30, 100, 140, 25);
	}

}
