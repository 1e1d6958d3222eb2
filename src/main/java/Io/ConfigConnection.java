package Io;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks the host and the SNMP port of the rack unit, shown when the rack is not found. OK keeps the
 * values in host and port.
 */
public class ConfigConnection extends JDialog {

	public String host = "";
	public int port = 161;
	private JTextField hostField = new JTextField(16);
	private JTextField portField = new JTextField("161", 6);

	public ConfigConnection(IRMSTools tools) {
		super(JOptionPane.getFrameForComponent(tools), "IRMSTools", true);
		setLayout(new GridLayout(3, 2));
		add(new JLabel("Host"));
		add(hostField);
		add(new JLabel("Port"));
		add(portField);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				host = hostField.getText();
				port = Integer.parseInt(portField.getText());
				dispose();
			}
		});
		add(ok);
		pack();
		setLocationRelativeTo(tools);
	}
}
