package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * An SNMP agent on 127.0.0.1 for the tests. GET answers each UPS-MIB object
 * with its name, GETNEXT the next object with its name, SET with the values
 * sent; an object outside the UPS-MIB gets noSuchName. Before each answer it
 * sends a late answer to an earlier request id.
 */
public class TestAgent extends Thread {

    final DatagramSocket socket;

    public TestAgent() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public Peer peer() {
        return new Peer(InetAddress.getLoopbackAddress(), socket.getLocalPort());
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                SnmpPdu request = SnmpMessage.decode(Session.decodeAsn1(packet)).pdu;
                SnmpPdu reply = new SnmpPdu(162, 0, 0, 0, null);
                for (Varbind v : request.varbinds) {
                    String oid = request.type == 161 ? UpsMib.nextOid(v.name.value.toString()) : v.name.value.toString();
                    if (!oid.startsWith("1.3.6.1.2.1.33.")) {
                        reply.errorStatus = 2;
                        reply.errorIndex = reply.varbinds.size() + 1;
                    }
                    reply.addVarbind(new Varbind(new Asn1Value(new OID(oid)), request.type == 163 ? v.value : new Asn1Value(4, UpsMib.toName(oid))));
                }
                for (int id : new int[] {request.requestId - 1, request.requestId}) {
                    reply.requestId = id;
                    byte[] data = new SnmpMessage("public", reply).encode().toByteArray();
                    socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
