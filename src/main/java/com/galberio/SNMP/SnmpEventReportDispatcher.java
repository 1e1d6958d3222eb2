package com.galberio.SNMP;

import Venus.UPSnmp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Listens for SNMP traps on a UDP port and passes each received
 * trap to the registered listeners.
 */
public class SnmpEventReportDispatcher implements Runnable {

	private int port;
	private Vector<SnmpTrapListener> listeners = new Vector();

	/**
	 * This default constructor sets up this trap listener to listen
	 * to the default port, which is 162.
	 */
	public SnmpEventReportDispatcher() {
		this(162);
	}
	
	/**
	 * Creates an SNMP trap listener that listens on the
	 * specified port.
	 */
	public SnmpEventReportDispatcher(int port) {
		this.port = port;
		listeners = new Vector<SnmpTrapListener>();
	}

	/**
	 * Adds an object that implements
	 * the {@link SnmpTrapListener} interface. The newly added
	 * listener will receive all the traps that this
	 * listener receives.
	 * 
	 * @param listener The object to add.
	 */
	public final void addListener(SnmpTrapListener listener) {

		listeners.addElement(listener);

	}

	/**
	 * The trap listener loop. Decodes every incoming packet as a trap
	 * message and passes the trap to all the registered listeners.
	 */
	@Override
	public void run() {

		System.out.println("Starting SNMP Manager/Trap listener on port " + port + "...");
		
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(port);
		} catch ( SocketException e ) { UPSnmp.showMessage("PowerNETGuard", "Failed to initialize SNMP Trap listener!"); return; }

		byte[] buffer = new byte[65535];

		while (true) {
			try {

				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);

				InetAddress ipaddr = packet.getAddress();
				int port = packet.getPort();
				Peer peer = new Peer("", ipaddr, port);
				Session session = new Session(socket, peer, buffer, packet);
				Asn1Value respValue = Session.decodeAsn1(packet);
				SnmpMessage responseMessage = SnmpMessage.decodeTrap(respValue);
				Iterator<SnmpTrapListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					SnmpTrapListener listener = iterator.next();
					listener.trapReceived(responseMessage.trap);
				}

			} catch ( Exception e ) { e.printStackTrace();

			}

		}

	}

}
