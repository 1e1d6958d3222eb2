/*
 * Stand-in SNMP agent answering enterprise OIDs from a table, for the devices the manager reads
 * (rack units under enterprise 5491, UPS cards under 534, entity sensors, or any UPS MIB object),
 * which can't be had here. It answers v1 GET, GETNEXT and SET on 127.0.0.1 from the values it
 * holds: an OID it doesn't hold reads INTEGER 0, a SET stores the value sent. It sends v1 traps
 * to a port on 127.0.0.1.
 * Start: TableAgent PORT [FILE], FILE holding OID=value lines (a whole number is an INTEGER, a
 * value starting with a dot an OBJECT IDENTIFIER, anything else an OCTET STRING). Then each line
 * on standard input "OID=value" changes a value, and "trap PORT ENTERPRISE SPECIFIC [OID...]"
 * sends a trap carrying the values of the OIDs.
 */
package snmpsim;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpPdu;
import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.Varbind;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

public class TableAgent extends Thread {

	/** The values, in OID order. */
	public final TreeMap<String, Asn1Value> values = new TreeMap<String, Asn1Value>((a, b) -> Arrays.compare(arcs(a), arcs(b)));
	private final DatagramSocket socket;
	private final long start = System.currentTimeMillis();

	public TableAgent(int port) throws SocketException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	private static int[] arcs(String oid) {
		return Arrays.stream(oid.split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	public final synchronized void put(String oid, String text) {
		values.put(new OID(oid).toString(), text.matches("-?\\d+") ? new Asn1Value(Long.parseLong(text))
				: text.startsWith(".") ? new Asn1Value(new OID(text)) : new Asn1Value(4, text));
	}

	public final void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				SnmpMessage request = SnmpMessage.decode(Session.decodeAsn1(packet));
				SnmpPdu reply = answer(request.pdu);
				byte[] data = new SnmpMessage(request.community, reply).encode().toByteArray();
				socket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private synchronized SnmpPdu answer(SnmpPdu request) {
		SnmpPdu reply = new SnmpPdu(162, request.requestId, 0, 0, null);
		for (Varbind v : request.varbinds) {
			String oid = v.name.value.toString();
			if (request.type == 161) {
				oid = values.higherKey(oid);
				if (oid == null) {
					// past the last value: noSuchName
					return new SnmpPdu(162, request.requestId, 2, request.varbinds.indexOf(v) + 1, request.varbinds);
				}
			} else if (request.type == 163) {
				values.put(oid, v.value);
			}
			Asn1Value value = values.get(oid);
			reply.addVarbind(new Varbind(new Asn1Value(new OID(oid)), value == null ? new Asn1Value(0) : value));
		}
		return reply;
	}

	/** Sends a v1 enterprise trap from 127.0.0.1 carrying the values of the OIDs. */
	public final synchronized void trap(int port, String enterprise, int specific, String... oids) throws IOException {
		Vector<Varbind> varbinds = new Vector<Varbind>();
		for (String oid : oids) {
			Asn1Value value = values.get(oid);
			varbinds.addElement(new Varbind(new Asn1Value(new OID(oid)), value == null ? new Asn1Value(0) : value));
		}
		SnmpPduTrap pdu = new SnmpPduTrap(new OID(enterprise), new int[] {127, 0, 0, 1}, 6, specific,
				(System.currentTimeMillis() - start) / 10, varbinds);
		byte[] data = new SnmpMessage("public", pdu).encodeTrap().toByteArray();
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
	}

	public static void main(String[] args) throws Exception {
		TableAgent agent = new TableAgent(Integer.parseInt(args[0]));
		if (args.length > 1) {
			Properties file = new Properties();
			file.load(new FileReader(args[1]));
			for (String oid : file.stringPropertyNames()) {
				agent.put(oid, file.getProperty(oid));
			}
		}
		agent.start();
		System.out.println("Agent on 127.0.0.1:" + args[0] + " with " + agent.values.size() + " values");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("trap")) {
				agent.trap(Integer.parseInt(words[1]), words[2], Integer.parseInt(words[3]), Arrays.copyOfRange(words, 4, words.length));
			} else if (line.contains("=")) {
				agent.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		agent.join();
	}
}
