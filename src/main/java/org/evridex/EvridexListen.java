/*
 * Runs a TFTP listener for read requests on a UDP port (69 unless the constructor sets another).
 * run opens a DatagramSocket once, then loops: it receives a packet, reads a 2-byte opcode, a
 * zero-ended file name and a zero-ended mode, and for a read request starts an EvridexSend thread
 * that serves the file. The listener then goes straight back to receiving. The served directory is
 * a static field, so all instances share it.
 */
package org.evridex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
Simple TFTP server.
*/
public class EvridexListen extends Thread
{
	private int port = 69;
	private DatagramSocket socket;

	/**
	 * Also sets the shared static directory.
	 */
	public EvridexListen(int serverPort,String serverDirectory, boolean isQuiet)
	{
		port = serverPort;
		directory = serverDirectory;
		quiet = isQuiet;
	}

	public EvridexListen()
	{
	}

	/**
	 * Prints only when quiet is false, and EvridexSend threads log through this too.
	 */
	public final void log(String message)
	{
		if (!(quiet))
		{
			System.out.println(message);
		}
	}

	@Override
	public void run()
	{
		try
		{
			log(new String("Starting TFTP server on Port: "+port));
			log(new String("Directory :"+directory));
			socket = new DatagramSocket(port);
			log("Waiting for Connections");
		}
		catch (Exception e)
		{
			javax.swing.JOptionPane.showMessageDialog(null,"Cannot start TFTP service","Talbeno Manager",javax.swing.JOptionPane.ERROR_MESSAGE);
stop();
		}
		running = true;
		while(running)
		{
			// 516 bytes is a 4-byte header plus a 512-byte data block. The stream reads the same
			// array that receive fills.
			byte[] buffer = new byte[516];
			ByteArrayInputStream inputArray = new ByteArrayInputStream(buffer);
			DataInputStream inputStream = new DataInputStream(inputArray);

			DatagramPacket rxpkt = new DatagramPacket(buffer, buffer.length);
			int opcode = 0;
			EvridexSend evridexSend=null;

			try
			{
				socket.receive(rxpkt);
				int remotePort = rxpkt.getPort();
				InetAddress clientAddress = rxpkt.getAddress();
				short req = inputStream.readShort();
				byte by;
				// Each byte is turned into a String with the default charset and appended. For
				// example, "a.bin\0octet\0" after the opcode gives file "a.bin" and mode "octet".
				String fileRequest = new String();
				while (((by=inputStream.readByte())) != 0)
				{
					byte[] temp={by};
					fileRequest = fileRequest.concat(new String(temp));
				}
				// Next Byte is mode
				String modeRequest = new String();
				while (((by=inputStream.readByte())) != 0)
				{
					byte[] temp={by};
					modeRequest = modeRequest.concat(new String(temp));
				}
				// The mode becomes 1 or 2 and is passed to EvridexSend. Any other mode leaves it
				// at 0, and the request is still handled below.
				if (modeRequest.equalsIgnoreCase("netascii"))
				{
					opcode = modeNetascii;
				}
				else if (modeRequest.equalsIgnoreCase("octet"))
				{
					opcode = modeOctet;
				}
				else
				{
					System.out.println("Invalid mode. Aborting");
				}
				// Only opcode 1 (read request) starts a transfer. Any other opcode is only logged.
				if (req == readOpcode)
				{
					log(new String("*REQUEST* READ From:"+clientAddress+" "+fileRequest));
					evridexSend = new EvridexSend(clientAddress,remotePort,fileRequest,opcode,this,directory);
					evridexSend.start();
				}
				else
				{
					log(new String("Unknown Request Opcode Recieved from "+clientAddress));
				}

			}
			catch (java.io.EOFException malformed)
			{
				// a request without its name or mode ends here: the next one is served
				log("Error receiving packet.");
			}
			catch (Exception io)
			{
				// Any other failure of receive or parsing stops this listener thread.
				log("Error receiving packet.");
				stop();
			}
		}
	}

	private static int readOpcode = 1;
private static int modeNetascii = 1;
private static int modeOctet = 2;
	private static int initGuard = 1;
	private boolean running = false;
	public static String directory = null;
	private boolean quiet = false;
}
