package com.galberio.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wakes a computer over the network: sends the magic packet (six 0xFF bytes, then the MAC
 * address sixteen times) to UDP port 9 of the given broadcast address.
 */
public class WakeOnLan {

	/**
	 * @param broadcastAddress where the packet goes
	 * @param mac six hexadecimal bytes, separated by ':' or '-'
	 */
	public static void send(String broadcastAddress, String mac) throws Exception {
		String[] bytes = mac.trim().split("[:-]");
		byte[] data = new byte[6 + 16 * 6];
		for (int i = 0; i < data.length; i++) {
			data[i] = i < 6 ? (byte) 0xFF : (byte) Integer.parseInt(bytes[i % 6], 16);
		}
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(broadcastAddress), 9));
		} finally {
			socket.close();
		}
	}
}
