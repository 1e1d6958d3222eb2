/*
 * Starts a real SnmpServer on loopback UDP port 16161, backed by a VirtualUps, and drives it over
 * the network through a client Session. The static fields are shared by every test. start() runs
 * once before them: it sets the UPS readings, links the server and the UPS both ways, starts the
 * server and opens the session, so the tests read voltages 231/232/233 and load 29. The tests
 * cover a GET after malformed datagrams, a GETNEXT walk, a SET with a read-only refusal, and a
 * trap sent to a registered manager when the UPS goes on battery.
 */
package com.galberio.SNMP;

import static com.galberio.SNMP.SessionTest.oids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galberio.UPSMib.UpsMib;
import com.galberio.VirtualUps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SnmpServerTest {

    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * One UPS shared by the server and all tests, so values written by a SET or an event stay
     * visible to later tests.
     */
    static VirtualUps ups = new VirtualUps();
    static SnmpServer server;
    static Session session;

    /** Joined as the demo's main joins them, on a high port. */
    @BeforeAll
    static void start() throws Exception {
        ups.voltage1 = 231;
        ups.voltage2 = 232;
        ups.voltage3 = 233;
        ups.load2 = 29;
        // A port above 1024 lets the test bind without the privileges that port 161 needs on many
        // systems.
        server = new SnmpServer(16161);
        server.setUps(ups);
        // The back-link from the UPS to the server is what the trap test depends on: eventOn
        // reaches the server's managers through it.
        ups.addServer(server);
        server.start();
        session = new Session(new Peer(LOOPBACK, 16161), null);
        // Gives the server thread time to bind before the first request, since a UDP datagram sent
        // to an unbound port is simply lost.
        Thread.sleep(300);
    }

    @Test
    void getOfADozenObjectsAfterAJunkPacketAnswersFromTheUps() throws Exception {
        // Two malformed BER datagrams: the first is a SEQUENCE that claims 3 content bytes but
        // carries 2, and the second claims a length of 0x7fffffff in four long-form length bytes
        // and carries no content. The GET that follows proves the server kept running.
        for (byte[] junk : new byte[][] {{0x30, 0x03, 0x02, 0x01}, {0x30, (byte) 0x84, 0x7f, (byte) 0xff, (byte) 0xff, (byte) 0xff}}) {
            new DatagramSocket().send(new DatagramPacket(junk, junk.length, LOOPBACK, 16161));
        }
        Varbind[] got = session.get(oids("upsInputVoltage.1", "upsInputVoltage.2", "upsInputVoltage.3",
                "upsOutputPercentLoad.2", "upsIdentName.0", "upsBatteryStatus.0", "upsOutputSource.0",
                "upsInputFrequency.1", "upsOutputVoltage.1", "upsOutputPower.1", "upsAlarmsPresent.0",
                "upsConfigInputVoltage.0", "upsEstimatedChargeRemaining.0", "upsInputCurrent.1", "upsBypassVoltage.1"));
        // got[0] and got[2] come from voltage1 and voltage3 (231 and 233), got[3] comes from load2
        // (29), and tag 4 is the ASN.1 OCTET STRING that upsIdentName is sent as.
        assertEquals(15, got.length);
        assertEquals(231L, got[0].value.data);
        assertEquals(233L, got[2].value.data);
        assertEquals(29L, got[3].value.data);
        assertEquals(4, got[4].value.tag);
    }

    @Test
    void getNextWalksTheTableRows() throws Exception {
        // The walk starts on the last input-frequency row, so the next object in OID order is the
        // first row of the input-voltage column, as the expected result shows.
        String oid = UpsMib.toOid("upsInputFrequency.3");
        Vector<Object> walked = new Vector<Object>();
        for (int i = 0; i < 3; i++) {
            // 161 is 0xA1, the SNMP GetNextRequest PDU tag.
            SnmpPdu pdu = new SnmpPdu(161);
            pdu.addVarbinds(oids(oid));
            session.preparePacket(new SnmpMessage("public", pdu).encode().toByteArray());
            session.send();
            // Waits up to 1000 for the reply that carries this PDU's request id.
            Varbind v = session.receive(1000, pdu.requestId).pdu.getVarbinds()[0];
            // Each answer's OID is the next request's starting point, so three rounds return three
            // consecutive rows.
            oid = v.name.value.toString();
            walked.add(UpsMib.toName(oid) + "=" + v.value.data);
        }
        assertEquals("[upsInputVoltage.1=231, upsInputVoltage.2=232, upsInputVoltage.3=233]", walked.toString());
    }

    @Test
    void setOfTwoObjectsReachesTheAgentAndReadOnlyIsRefused() throws Exception {
        Vector<Varbind> set = new Vector<Varbind>();
        set.add(new Varbind(new Asn1Value(new OID(UpsMib.toOid("upsIdentName.0"))), new Asn1Value(4, "room 4")));
        set.add(new Varbind(new Asn1Value(new OID(UpsMib.toOid("upsShutdownAfterDelay.0"))), new Asn1Value(600)));
        session.set(set);
        Varbind[] got = session.get(oids("upsIdentName.0", "upsShutdownAfterDelay.0"));
        assertEquals("room 4", got[0].value.data);
        // The three-argument form compares as doubles with a delta of 2, so any read-back from 598
        // to 602 passes.
        assertEquals(600L, (Long) got[1].value.data, 2);
        Vector<Varbind> readOnly = new Vector<Varbind>();
        // upsInputVoltage.1 is read-only, so the server answers with an error status and
        // session.set throws.
        readOnly.add(new Varbind(new Asn1Value(new OID(UpsMib.toOid("upsInputVoltage.1"))), new Asn1Value(1)));
        assertThrows(SnmpResponseException.class, () -> session.set(readOnly));
    }

    @Test
    void onBatterySendsTheTrapTheManagerReads() throws Exception {
        // Port 0 picks a free port. The 3000 ms timeout makes receive throw instead of hanging if
        // no trap arrives.
        DatagramSocket manager = new DatagramSocket(0, LOOPBACK);
        manager.setSoTimeout(3000);
        server.addManager(new Peer(LOOPBACK, manager.getLocalPort()));
        ups.eventOn();
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        manager.receive(packet);
        SnmpPduTrap trap = SnmpMessage.decodeTrap(Session.decodeAsn1(packet)).trap;
        // Generic trap 6 is enterpriseSpecific in SNMPv1, so the specific number 1 under the
        // enterprise OID identifies the trap.
        assertEquals("1.3.6.1.2.1.33.2", trap.enterprise.toString());
        assertEquals(6, trap.genericTrap);
        assertEquals(1, trap.specificTrap);
        assertEquals(UpsMib.toOid("upsEstimatedMinutesRemaining.0"), trap.varbinds.elementAt(2).name.value.toString());
        // Read through Number so the check holds whether the value decodes as Integer or Long.
        assertEquals(0L, ((Number) trap.varbinds.elementAt(3).value.data).longValue());
        // Once the event has fired, the server reports one alarm present.
        assertEquals(1L, session.get(oids("upsAlarmsPresent.0"))[0].value.data);
        manager.close();
    }
}
