import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;

/**
 * PnP line test window: RTS and DTR toggles and a test message on the port given at start.
 */
public class PNPWindow extends Frame
{
	public PNPWindow(String port)
	{
		super("PnP test - " + port);
		ProvaPNP.setPortName(port);
		setLayout(new FlowLayout());
		Button quit = new Button("Quit");
		Button b1 = new Button("RTS: false");
		Button b2 = new Button("DTR: false");
		Button send = new Button("Send");
		quit.addActionListener(new PNPWindow$1(this));
		b1.addActionListener(new PNPWindow$3(this, b1));
		b2.addActionListener(new PNPWindow$4(this, b2));
		send.addActionListener(new PNPWindow$5(this));
		add(b1);
		add(b2);
		add(send);
		add(quit);
		addWindowListener(new PNPWindow$2(this));
		pack();
	}

	void quit()
	{
		dispose();
		System.exit(0);
	}

	public static void main(String[] args)
	{
		new PNPWindow(args[0]).setVisible(true);
	}
}
