package com.galberio.SNMP;

import java.net.InetAddress;

/**
 * An SNMP agent or manager: its address, UDP port and the community sent to it.
 */
public class Peer {

	public String name;
	public InetAddress address;
	public int port;
	public String community = SMI.GET_COMMUNITY;
	/** Size of the receive buffer of a session to this peer. */
	public int bufferSize = 8192;
	/** Milliseconds to wait for an answer to each try of a request. */
	public int[] timeouts = {1000, 1000, 1000};

	public Peer(InetAddress address, int port) {
		this(address.getHostAddress(), address, port);
	}

	public Peer(String name, InetAddress address, int port) {
		this.name = name;
		this.address = address;
		this.port = port;
	}
}
