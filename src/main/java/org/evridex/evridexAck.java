/*
 * Waits on the given socket for one reply and reads it as a TFTP acknowledgement, opcode 4
 * followed by an unsigned 16-bit block number. The constructor does all the work. It leaves
 * blockNumber at -1 when receive fails or times out, or when the opcode is not 4.
 */
package org.evridex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/*
Simple TFTP server.
*/
class evridexAck
{
	private DatagramSocket socket;
	private DatagramPacket packet;
	private byte[] buffer = new byte[512];
	public int blockNumber = -1;
	private static int opcodeAck = 2;

	public evridexAck(DatagramSocket socket) throws Exception // Constructor
	{
		this.socket = socket;
		packet = new DatagramPacket(buffer,buffer.length);

		try
		{
			socket.receive(packet);
		}
		catch (Exception e)
		{
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);

		short opcode = dis.readShort();

		if(opcode != 4)
		{
			System.out.println("receive error!");
		}
		else
		{
			blockNumber = dis.readUnsignedShort();
		}
	}
}
