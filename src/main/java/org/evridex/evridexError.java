/*
 * Sends one TFTP error packet (opcode 5, error code 1, "File not found", zero terminator) to a
 * client's address and port as soon as it is constructed; if the send fails, it only prints a
 * line.
 */
package org.evridex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
Simple TFTP server.
*/
class evridexError
{
	private static int opcodeError = 5;
	private static int fileNotFound = 1;

	public evridexError(DatagramSocket socket, InetAddress clientAddress, int port)
	{
		try
		{
			ByteArrayOutputStream errorOutputStream = new ByteArrayOutputStream();
			DataOutputStream errorDataOutputStream = new DataOutputStream(errorOutputStream);
			// Both shorts are written big-endian, the network byte order TFTP uses.
			errorDataOutputStream.writeShort(opcodeError);
			errorDataOutputStream.writeShort(fileNotFound);
			errorDataOutputStream.writeBytes("File not found");
			// The message must end in a zero byte.
			errorDataOutputStream.writeByte(0);
			byte[] transmitArray = errorOutputStream.toByteArray();
			socket.send(new DatagramPacket(transmitArray, transmitArray.length, clientAddress, port));
		}
		catch (Exception e)
		{
			System.out.println("Error sending error packet.");
		}
	}
}
