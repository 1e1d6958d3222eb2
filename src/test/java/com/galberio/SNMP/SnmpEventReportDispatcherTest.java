package com.galberio.SNMP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SnmpEventReportDispatcherTest {

    @Test
    void trapSentBySessionReachesTheListener() throws Exception {
        // A free port is found by binding and releasing a probe socket. The dispatcher then
        // listens on that port.
        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        SnmpEventReportDispatcher dispatcher = new SnmpEventReportDispatcher(port);
        LinkedBlockingQueue<SnmpPduTrap> traps = new LinkedBlockingQueue<SnmpPduTrap>();
        // Each trap the dispatcher delivers is queued for the test thread to poll.
        dispatcher.addListener(traps::add);
        Thread thread = new Thread(dispatcher);
        // A daemon thread, so the dispatcher loop does not keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        Vector<Varbind> varbinds = new Vector<Varbind>();
        varbinds.addElement(new Varbind(new Asn1Value(new OID("1.3.6.1.2.1.33.1.2.3.0")), new Asn1Value(12L)));
        // a long text makes the trap larger than 256 bytes: the whole datagram is read
        varbinds.addElement(new Varbind(new Asn1Value(new OID("1.3.6.1.2.1.1.1.0")), new Asn1Value(4, "x".repeat(300))));
        SnmpPduTrap sent = new SnmpPduTrap(new OID("1.3.6.1.2.1.33.2"), new int[] {127, 0, 0, 1}, 6, 1, 42, varbinds);
        Session session = new Session(new DatagramSocket(), new Peer(InetAddress.getLoopbackAddress(), port), null, null);
        SnmpPduTrap got = null;
        // The trap is sent again every 100 ms, up to 50 times. The dispatcher thread may not be
        // listening yet when the first datagram arrives.
        for (int i = 0; got == null && i < 50; i++) {
            session.sendTrap(sent);
            got = traps.poll(100, TimeUnit.MILLISECONDS);
        }
        // Each field is checked after the round trip, including the 300-character text.
        assertEquals("1.3.6.1.2.1.33.2", got.enterprise.toString());
        assertArrayEquals(new int[] {127, 0, 0, 1}, got.agentAddress);
        assertEquals(1, got.specificTrap);
        assertEquals(42L, got.timeStamp);
        assertEquals(12L, got.varbinds.elementAt(0).value.data);
        assertEquals("x".repeat(300), got.varbinds.elementAt(1).value.data);
    }
}
