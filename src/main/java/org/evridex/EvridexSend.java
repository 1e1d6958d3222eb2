/*
 * Sends one file to one TFTP client on its own thread and its own socket. run checks that the
 * canonical path stays inside the directory, opens the file, then reads 512-byte blocks and hands
 * each to sendBlock. sendBlock sends the DATA packet and waits for an ACK through evridexAck,
 * storing its block number in ackedBlock. A block is resent until the ACK matches the next
 * expected block, for up to five sends. Progress and the final state go to the static
 * TalbenoManager, so setTalbeno has to be called before a transfer runs.
 */
package org.evridex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import talbeno.TalbenoManager;

/*
Simple TFTP server.
*/
public class EvridexSend extends Thread
{
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * One TFTP data block. A read of fewer than 512 bytes makes the last, short block.
	 */
	private byte[] buffer = new byte[512];
	private String fileName;
	private static int opcodeData = 3;
	private static int sessionTag = 2;
	/**
	 * Incremented before each read, so the first DATA packet carries block 1. writeShort sends
	 * only its low 16 bits.
	 */
	private int blockNumber;
	/**
	 * Set from each ACK; it is -1 when the wait timed out or the reply was not an ACK.
	 */
	private int ackedBlock;
	private int port;
	private InetAddress clientAddress = null;
	private String directory;
	private EvridexListen listener;
	private FileInputStream fileStream;
	private static int readOpcode = 1;
	private static int modeNetascii = 1;

	private static TalbenoManager talbeno;

	public EvridexSend(InetAddress clientAddress, int port, String fileName, int mode, EvridexListen listener, String directory)
	{
		this.clientAddress = clientAddress;
		this.port = port;
		this.fileName = fileName;
		this.listener = listener;
		this.directory = directory;
	}

	public static void setTalbeno(TalbenoManager talbenoManager)
	{
		talbeno = talbenoManager;
	}

	@Override
	public void run()
	{
		int bytes=0;
		int totalBytes = 0;
		int lastBytes=0;
		int confirmedBlocks=0;

		File requestedFile = new File(directory, fileName);

		try
		{
			socket = new DatagramSocket();
			// evridexAck waits at most 20 seconds for each reply on this socket.
			socket.setSoTimeout(20000);
		}
		catch (Exception e)
		{
			System.out.println("Error Setting Socket Timeout");
		}

		// File lies outside the served directory
		if (!isInsideDirectory(requestedFile))
		{
			new evridexError(socket,clientAddress,port);
			String message = new String("** Error ** Could not find file : "+fileName);
			listener.log(message);
			stop();
			return;
		}

		try
		{
			fileStream = new FileInputStream(requestedFile);
		}
		catch (Exception e)
		{
			listener.log("** Error Reading File ** Transfer Aborted.");
			new evridexError(socket,clientAddress,port);
			stop();
		}

		// File cannot be found
		if (!requestedFile.exists())
		{
			new evridexError(socket,clientAddress,port);
			String message = new String("** Error ** Could not find file : "+fileName);
			listener.log(message);
			stop();
		}

		// File cannot be read
		if (!requestedFile.canRead())
		{
			new evridexError(socket,clientAddress,port);
			String message = new String("** Error ** Could not find file : "+fileName);
			listener.log(message);
			stop();
		}

		boolean initSend = true;
		while(initSend)
		{
			try
			{
				// Start Main Transfer Loop
				int rxsize = 4;

				while (rxsize==4)
				{
					blockNumber++;
					bytes=fileStream.read(buffer);
					totalBytes+=bytes;

					// read returns -1 at end of file. totalBytes has just gained -1, and the
					// increment below cancels it. A 1000-byte file reads 512, 488, -1, so the
					// total is 1000.
					if(bytes == -1) //end of file
					{
						// A block shorter than 512 ends a TFTP transfer. A file ending on a full
						// block needs an extra empty one. For a 1024-byte file, blocks 1 and 2 are
						// full, so an empty block 3 is sent. An empty file sends an empty block 1.
						if (lastBytes==512 || blockNumber==1) // full last block, or an empty file
						{
							System.out.print(".");
							bytes = 0;
							sendBlock(buffer,bytes);
						}

						totalBytes++;
						talbeno.setStatus("Complete", clientAddress);
						String message = new String("Send Complete. To:"+clientAddress+" "+fileName+" "+totalBytes+" bytes.");
						listener.log(message);
						stop();

					}
					lastBytes = bytes;
					int x=0;
					// x runs from 0 to 4 with one send each. Reaching x == 5 means all five got no
					// matching ACK, which marks the client Lost and throws.
					for (x=0;x<6;x++)
					{
						if (x==5) // five sends were not acknowledged
						{
							talbeno.setStatus("Lost", clientAddress);
							System.out.print("!");
							throw new IOException();
						}
						else
						{
							// The percentage is blockNumber*100 over the count of full blocks, and
							// max(1, …) avoids dividing by zero for files under 512 bytes. For a
							// 2048-byte file, block 2 gives 200/4 = 50.
							talbeno.setProgress((int)((blockNumber*100)/Math.max(1, requestedFile.length()/512)), clientAddress);
						}

						sendBlock(buffer,bytes);
						// confirmedBlocks counts blocks the client has acknowledged in order. Only
						// an ACK for the next one ends the retries.
						if (ackedBlock == (confirmedBlocks + 1))
						{
							confirmedBlocks++;
							break;
						}
					} // End of retry loop
				} // End of main TX Loop

			} // End of try block

			catch (InterruptedIOException ed)
			{
				System.out.println("Timeout.");
			}

			catch (Exception e)
			{
				System.out.println("error. exiting");
				socket.close();
				stop();
			}
		}
	}


	/**
	 * Canonical paths resolve "." and ".." and links, so a name such as "../x" falls outside. The
	 * separator is added to the base so that a sibling such as "/srv/tftp2" does not match
	 * "/srv/tftp". An IOException counts as outside.
	 */
	private boolean isInsideDirectory(File file)
	{
		try
		{
			String base = new File(directory, ".").getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Builds a DATA packet: opcode 3, blockNumber, then the first bytes of the buffer, so bytes 0
	 * gives a 4-byte packet. It then waits for the reply. Exceptions are swallowed, which leaves
	 * ackedBlock as it was.
	 */
	private void sendBlock(byte[] writeBuffer,int bytes) throws Exception
	{
		ByteArrayOutputStream writeOutputStream = new ByteArrayOutputStream();
		DataOutputStream writeDataOutputStream = new DataOutputStream(writeOutputStream);
		writeDataOutputStream.writeShort(opcodeData);
		writeDataOutputStream.writeShort(blockNumber);
		writeDataOutputStream.write(writeBuffer,0,bytes);

		byte[] transmitArray = writeOutputStream.toByteArray();

		packet = new DatagramPacket(transmitArray,transmitArray.length, clientAddress, port);
		try
		{
			socket.send(packet);
			evridexAck getAck = new evridexAck(socket);
			ackedBlock = getAck.blockNumber;
		}
		catch (java.io.IOException e)
		{
		}

		catch (Exception e)
		{
		}
	}
}
