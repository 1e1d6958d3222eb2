import com.galberio.nsio.Messager;
import com.galberio.nsio.PlugAndPlay;
import com.galberio.nsio.Terminal;

/**
 * Static helper that holds the serial terminal and the RTS and DTR states toggled from the window.
 */
public class ProvaPNP
{
	private static Terminal terminal = null; 	
	private static PlugAndPlay pnpTest = null;
	private static boolean rtsState;
	private static boolean dtrState;
	private static String portName = "";
	
	static
	{
		// Both lines start false, so the first toggle reports true.
		rtsState = false;
		dtrState = false;
		byte data[] = new byte[] { 0x02, 0x20, 0x21, 0x43, 0x52, 0x30, 0x38, 0x00, 0x00, 0x00, 0x31, 0x00, 0x00, 0x00, 0x31, 0x00, 0x00, 0x00, 0x00, 0x03 };
		byte dati[] = new byte[] { 0x28,0x01,0x24,0x52,0x55,0x50,0x30,0x30,0x30,0x31,0x5C,0x30,0x32,0x30,0x31,0x32,0x31,0x33,0x39,0x5C,0x53,0x79,0x73,0x74,0x65,0x6d,0x5C,0x43,0x6c,0x69,0x70,0x65,0x6f,0x5C,0x55,0x50,0x53,0x20,0x43,0x6c,0x69,0x70,0x65,0x6f,0x20,0x42,0x79,0x20,0x55,0x70,0x73,0x20,0x4d,0x61,0x6e,0x75,0x66,0x61,0x63,0x74,0x75,0x72,0x69,0x6e,0x67,0x32,0x43,0x29 };
	}
	
	/**
	 * Sets the port the terminal opens.
	 */
	public static void setPortName(String name)
	{
		portName = name;
	}
	
	public static void sendTestMessage()
	{
		try
		{
			open();
			
			// Send data to the UPS
			terminal.sendBytes("ciao".getBytes());
		}
		catch (Exception e) { e.printStackTrace(); }  
	}
	
	/**
	 * Opens the terminal and the PnP test on its line on first use. If creation throws, terminal
	 * stays null and the next call tries again.
	 */
	private static void open() throws Exception
	{
			// Lazy initialization
			if (terminal == null)
			{
				// 1200 baud, 8 data bits, 1 stop bit, parity 0; received messages are echoed to
				// standard output.
				terminal = new Terminal(portName, 1200, 8, 1, 0, System.out);
				terminal.setMessager(new Messager() {
					public final void showMessage(String message) 
					{
						System.out.println(message);
					} } );
				pnpTest = new PlugAndPlay(terminal);
				pnpTest.prepare();
			}
	}
        
	public static boolean toggleDtr()
	{
		// Change DTR pin state
		dtrState = !dtrState;

		try 
		{ 
			open();
			pnpTest.setSecondary(dtrState);
		}
		catch (Exception e) { e.printStackTrace(); dtrState = !dtrState; }
		
		// When the line could not be set, the state is flipped back and returned unchanged.
		return dtrState;
	} 

	public static boolean toggleRts()
	{
		// Change RTS pin state
		rtsState = !rtsState;

		try 
		{ 
			open();
			pnpTest.setPrimary(rtsState);
		}
		catch (Exception e) { e.printStackTrace(); rtsState = !rtsState; }
		
		// When the line could not be set, the state is flipped back and returned unchanged.
		return rtsState;
	}
	
}
