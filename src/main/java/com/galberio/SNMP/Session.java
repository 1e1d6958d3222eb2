/*
 * Sends SNMP requests to one peer over a UDP socket and reads the replies. Blocking get and set
 * build a PDU and encode it with the peer's community. They then resend the same packet once per
 * entry of peer.timeouts until a reply with the matching request id arrives. The asynchronous get
 * and set hand the message to a RequestHandler instead. preparePacket stores the packet that send
 * then transmits, so the two must be called in that order. The four-argument constructor wraps an
 * existing socket and packet, which the agent and the trap listener use to answer or decode single
 * datagrams.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class Session {

	// Variables
	private DatagramSocket socket;
	public Peer peer;
	private byte[] buffer;
	private DatagramPacket packet = null;
	public Vector<SnmpRespHandler> handlers = new Vector();
	private RequestHandler requestHandler;
	private IdleSnmpListener idleListener;
	/**
	 * False while walk is submitting requests and true otherwise, including before the first walk.
	 */
	public boolean busy = true;


	// Methods
	public Session(Peer peer, IdleSnmpListener poller) throws SocketException {
		this.peer = peer;
		this.idleListener = poller;
		socket = new DatagramSocket();
		buffer = new byte[peer.bufferSize];
		requestHandler = new RequestHandler(this, peer);
	}

	/**
	 * Points the session at a new peer with a fresh socket and request handler; the receive buffer
	 * keeps the size taken from the first peer's bufferSize.
	 */
	public final void setPeer(Peer peer) throws SocketException {
		this.peer = peer;
		socket = new DatagramSocket();
		requestHandler = new RequestHandler(this, this.peer);
	}
	
	/**
	 * Leaves requestHandler and idleListener unset, so this form suits only preparePacket, send,
	 * sendTrap and receive on the given socket.
	 */
	public Session(DatagramSocket socket, Peer peer, byte[] buffer,
			DatagramPacket packet) {
		this.socket = socket;
		this.peer = peer;
		this.buffer = buffer;
		this.packet = packet;
	}

	public final void addHandler (SnmpRespHandler handler) {
		handlers.addElement(handler);
	}

	public final void preparePacket(byte[] data) {
		packet = new DatagramPacket(data, data.length, peer.address, peer.port);
	}

	public final void send() throws IOException {
		socket.send(packet);
	}
	
	public final void sendTrap(SnmpPduTrap pdu) throws IOException {
		SnmpMessage requestMessage = new SnmpMessage(peer.community, pdu);
		byte[] data = requestMessage.encodeTrap().toByteArray();
		preparePacket(data);
		send();
	}

	/**
	 * Blocks up to timeout ms; a SocketTimeoutException, which is an IOException, ends the wait.
	 * The datagram is decoded from the shared buffer, so the next receive overwrites it.
	 */
	public final SnmpMessage receive(int timeout) throws IOException, SnmpDecodeException {
		DatagramPacket response = new DatagramPacket(buffer, buffer.length);
		socket.setSoTimeout(timeout);
		socket.receive(response);
		ByteArrayInputStream stream = new ByteArrayInputStream(response.getData(), 0, response.getLength());		
		Asn1Value value = Asn1Value.decode(stream);
		SnmpMessage message = SnmpMessage.decode(value);		
		return message;
	}

	/**
	 * Receives until the answer to the request with the given id comes,
	 * passing over late answers to earlier requests.
	 */
	final SnmpMessage receive(int timeout, int requestId) throws IOException, SnmpDecodeException {
		long end = System.currentTimeMillis() + timeout;
		SnmpMessage message;
		do {
			// The remaining time is kept at 1 ms or more because setSoTimeout treats 0 as wait
			// forever and rejects negatives. With timeout 2000 and a stale reply at 1800 ms, the
			// next wait is 200 ms; past the deadline it is 1 ms.
			message = receive((int) Math.max(1, end - System.currentTimeMillis()));
		} while (message.pdu.requestId != requestId);
		return message;
	}

	public static Asn1Value decodeAsn1 (DatagramPacket packet) throws IOException {		
		ByteArrayInputStream stream = new ByteArrayInputStream(packet.getData(), 0, packet.getLength());		
		Asn1Value value = Asn1Value.decode(stream);
		return value;
	}
	
	public static Asn1Value decodeAsn1Packet (DatagramPacket packet) throws IOException {		
		ByteArrayInputStream stream = new ByteArrayInputStream(packet.getData(), 0, packet.getLength());		
		Asn1Value value = Asn1Value.decode(stream);
		return value;
	}
	
	private SnmpPdu sendRequest(SnmpPdu pdu) throws IOException, SnmpDecodeException {
		SnmpMessage requestMessage = new SnmpMessage(peer.community, pdu);
		Asn1Value request = requestMessage.encode();
		byte[] data = request.toByteArray();
		preparePacket(data);
		SnmpMessage responseMessage;
		int i, timeout;
		// Each pass resends the same packet and waits peer.timeouts[i] ms, so timeouts {1000,
		// 2000} give at most two sends and about 3 s before null. A decode error is not caught and
		// ends the retries.
		for (i = 0; i < peer.timeouts.length; i++) {
			send();
			try {
				timeout = peer.timeouts[i];
				responseMessage = receive(timeout, pdu.requestId);
			} catch (IOException e) {
				continue;
			}
			return responseMessage.pdu;
		}
		return null;
	}

	private Varbind[] sendPdu(int type, Vector<?> objects) throws IOException, SnmpDecodeException, SnmpResponseException {
		SnmpPdu pdu = new SnmpPdu(type);
		pdu.addVarbinds(objects);
		SnmpPdu responsePdu = sendRequest(pdu);
		if (responsePdu == null) {
			return null;
		}
		// A reply that arrives but reports an error becomes an exception, while no reply at all
		// gives null.
		if (responsePdu.errorStatus != 0) {
			throw new SnmpResponseException(responsePdu);
		}
		return responsePdu.getVarbinds();
	}

	public final Varbind[] get(Vector<?> objects) throws IOException, SnmpDecodeException, SnmpResponseException {
		// The community is set on the shared peer before sendPdu, because sendRequest reads it
		// when building the message; 160 is the SNMP GetRequest tag.
		peer.community = SMI.GET_COMMUNITY;
		return sendPdu(160, objects);
	}

	public final Varbind[] set(Vector<?> objects) throws IOException, SnmpDecodeException, SnmpResponseException {
		// 163 is the SNMP SetRequest tag.
		peer.community = SMI.SET_COMMUNITY;
		return sendPdu(163, objects);
	}

	public final Varbind[] getFrom(Vector<?> objects, String community) throws IOException, SnmpDecodeException, SnmpResponseException {
		if (community == null) {
			peer.community = SMI.SET_COMMUNITY;
		} else {
			peer.community = community;
		}
		return sendPdu(163, objects);
	}


	public final void getAsync (Vector<?> objects) {
		peer.community = SMI.GET_COMMUNITY;
		SnmpPdu pdu = new SnmpPdu(160);
		pdu.addVarbinds(objects);
		SnmpMessage requestMessage = new SnmpMessage(peer.community, pdu);
		requestHandler.submit (requestMessage);
	}

	public final void setAsync(Vector<?> objects, String string) {
		peer.community = SMI.SET_COMMUNITY;
		SnmpPdu pdu = new SnmpPdu(163);
		pdu.addVarbinds(objects);
		SnmpMessage requestMessage = new SnmpMessage(peer.community, pdu);
		requestHandler.submit(requestMessage);
	}


	/**
	 * Lets queued asynchronous requests finish for up to 5 s before the socket closes; an
	 * interrupt skips the rest of the wait, but the socket is still closed.
	 */
	public final synchronized void close() {
		requestHandler.shutdown();
		try {
			requestHandler.executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		socket.close();
	}

	@SuppressWarnings("unchecked")
	public final void walk(String from, String to) {
		// busy stays false until every OID in the range has been submitted, not until the replies
		// come back.
		busy = false;
		// Prepare from and to
		String firstOid = UpsMib.toOid(from);
		String lastOid = UpsMib.toOid(to);		
		// While not done
		while (!firstOid.equals(lastOid)) {
			// Each pass submits one asynchronous get and steps with UpsMib.nextOid, so the to
			// object itself is never requested, and the loop ends only when a step lands exactly
			// on it. A failed submit is printed and the walk goes on.
			Vector<Object> varbinds = new Vector();
			varbinds.addElement(new Varbind(new OID(firstOid)));
			// Async SNMP Get
			try { getAsync(varbinds); } 
			catch ( Exception e ) { 
				e.printStackTrace();
			}
			// Increment
			firstOid = UpsMib.nextOid(firstOid);		
		}
		busy = true;

	}		

	public final void notifyIdleInterval(int pending) {
		idleListener.setFlag(pending);
	}

	public final void notifyIdleTick() {
		idleListener.end();
	}


	private class Poller extends Thread{
		private Session session;
		@Override
		public void run() {
			try {
				while (session.idleListener.isRepeating()) {
					Thread.sleep(500);
				}
			} catch ( Exception e ) { e.printStackTrace(); }
		}

	}

}
