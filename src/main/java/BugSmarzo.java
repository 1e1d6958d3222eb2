import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Runnable that opens one serial port and then writes the same frame to it every half second,
 * without end.
 */
public class BugSmarzo implements Runnable 
{
	public BugSmarzo()
	{
	}

	public static void main(String[] args)
	{
		new Thread(new BugSmarzo()).start();
	}
		
	public void run()
	{		
		// Open the serial port (the "port" system property, COM2 if unset)
		String portName = System.getProperty("port", "COM2");
		
		System.out.println("Initializing serial port " + portName + "...");
		Properties p = System.getProperties();
		p.put("SERIAL_PORT_LIST", portName);
		System.setProperties(p); 
		
		OutputStream out = null;
		try 
		{
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			// open waits up to 2000 ms for another owner to release the port.
			SerialPort port = (SerialPort) portId.open("New serial i/o", 2000);
			port.getInputStream();
			out = port.getOutputStream();
			// 1200 baud, 8 data bits, 1 stop bit, parity 0 (none).
			port.setSerialPortParams(1200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port.setRTS(true);
		} 
		// A port that cannot be opened or set up ends the run.
		catch (NoSuchPortException e) { e.printStackTrace(); return; } 
		catch (PortInUseException e) { e.printStackTrace(); return; } 
		catch (UnsupportedCommOperationException e) { e.printStackTrace(); return; } 
		catch (IOException e) { e.printStackTrace(); return; }

		// Send continuous messages on the serial port
		int sent = 0;
		while (true)
		{
			try 
			{
				// A 500 ms pause between frames gives about two frames per second.
				Thread.sleep(500);
				out.write(new byte[] {0x2,0x21,0x20,0x47,0x49,0x33,0x38,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x55,0x53,0x43,0x33,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x53,0x57,0x4D,0x30,0x31,0x36,0x2D,0x30,0x31,0x2D,0x30,0x30,0x31,0x31,0x31,0x31,0x30,0x30,0x31,0x32,0x30,0x30,0x30,0x30,0x30,0x3A,0x3C,0x3A,0x3});
				// sent counts frames, printed before the increment, so the first line shows 0.
				System.out.println(sent + new String(new byte[] {0x2, 0x30,0x30, 0x3}));
				sent++;
			}
			catch (Exception e) 
			{
				// Failures are printed and the loop carries on with the next frame.
				e.printStackTrace();
			}
		}		
	}
	
}
