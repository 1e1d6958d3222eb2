/*
 * Opens an AWT frame whose buttons drive ProvaPNP on the port given as the first argument. The
 * port is set once, in the constructor, before any listener can fire. The RTS and DTR buttons each
 * show the value their ProvaPNP toggle returns, Send sends the test message, and Quit and closing
 * the window both end the program.
 */
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * PnP line test window: RTS and DTR toggles and a test message on the port given at start.
 */
public class PNPWindow extends Frame
{
	public PNPWindow(String port)
	{
		super("PnP test - " + port);
		// This is set before the buttons exist, so every later toggle and send uses this port.
		ProvaPNP.setPortName(port);
		setLayout(new FlowLayout());
		Button quit = new Button("Quit");
		Button rts = new Button("RTS: false");
		Button dtr = new Button("DTR: false");
		Button send = new Button("Send");
		quit.addActionListener(new QuitListener());
		rts.addActionListener(new RtsToggle(rts));
		dtr.addActionListener(new DtrToggle(dtr));
		send.addActionListener(new SendListener());
		add(rts);
		add(dtr);
		add(send);
		add(quit);
		addWindowListener(new WindowCloser());
		pack();
	}

	void quit()
	{
		dispose();
		// This exits the whole JVM, not just this window.
		System.exit(0);
	}

	public static void main(String[] args)
	{
		new PNPWindow(args[0]).setVisible(true);
	}

	private class QuitListener
		implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			quit();
		}
	}

	private class WindowCloser
		extends WindowAdapter
	{
		/**
		 * Closing the window quits like the Quit button.
		 */
		public void windowClosing(WindowEvent event)
		{
			quit();
		}
	}

	private class RtsToggle
		implements ActionListener
	{
		private final Button button;

		RtsToggle(Button button)
		{
			this.button = button;
		}

		public void actionPerformed(ActionEvent event) {
			// The label shows what the toggle returns, and it reads false until the first press.
			this.button.setLabel("RTS: " + ProvaPNP.toggleRts());
		}
	}

	private class DtrToggle
		implements ActionListener
	{
		private final Button button;

		DtrToggle(Button button)
		{
			this.button = button;
		}

		public void actionPerformed(ActionEvent event) {
			this.button.setLabel("DTR: " + ProvaPNP.toggleDtr());
		}
	}

	private class SendListener
		implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			ProvaPNP.sendTestMessage();
		}
	}
}
