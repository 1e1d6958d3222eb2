package Io;

import com.galberio.nsio.IRSER;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The rack monitor: up to eight rack units and the acknowledge unit, fed over a serial line by
 * IRSER (or over SNMP by a ManagerScheduler and IRMSNMPManager). A unit shows once it answers.
 */
public class IRMSTools extends JPanel {

	public IRMSComponent[] components = new IRMSComponent[8];
	public IRACKComponent ackComponent = new IRACKComponent();

	public IRMSTools() {
		super(new GridLayout(3, 3));
		for (int i = 0; i < components.length; i++) {
			add(components[i] = new IRMSComponent());
			components[i].setVisible(false);
		}
		add(ackComponent);
	}

	/**
	 * Polls the units of a rack on a serial line in turn and prints those that answer.
	 * Arguments: the port (a device path, NET:host for TCP port 34000, or USB) and the connection
	 * mode: 0 Serial (the default), 1 SerialSerialio, 2 Serial98.
	 */
	public static void main(String[] args) throws Exception {
		IRMSTools tools = new IRMSTools();
		JFrame frame = new JFrame("IRMS " + args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tools);
		frame.pack();
		frame.setVisible(true);
		IRSER irser = new IRSER(args[0], System.out, tools, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		irser.connect();
		while (true) {
			for (int i = 0; i < tools.components.length; i++) {
				tools.components[i].busy = true;
				tools.repaint();
				irser.poll(i);
				tools.components[i].busy = false;
				tools.revalidate();
				tools.repaint();
				if (tools.components[i].online) {
					System.out.println("Unit " + i + " " + tools.components[i]);
				}
			}
		}
	}
}
