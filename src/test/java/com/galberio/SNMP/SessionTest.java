/*
 * Exercises the SNMP Session against a local test agent: blocking gets, a GetNext sent by hand, an
 * asynchronous walk with an error, and a peer that never answers. A Recorder serves as both
 * response handler and idle listener. It turns each callback into one line in calls, and its latch
 * is released when the session reports end. The asynchronous tests wait on that latch before
 * checking the lines.
 */
package com.galberio.SNMP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.UPSMib.UpsMib;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SessionTest {

    /** Writes down what the session hands on, one line per call. */
    static class Recorder implements SnmpRespHandler, IdleSnmpListener {
        /**
         * A Vector, since callbacks may arrive on a session thread while the test thread reads the
         * list.
         */
        final Vector<String> calls = new Vector<String>();
        final CountDownLatch ended = new CountDownLatch(1);

        public void handleResponse(SnmpMessage message, Peer peer) {
            // Records the first varbind's value. The test agent answers each object with its name
            // as the value.
            calls.add(message.pdu.varbinds.elementAt(0).value.data.toString());
        }
        public void handleError(int status, int index, InetAddress address) {
            calls.add("error " + status + " " + index);
        }
        public void handleTimeout(SnmpMessage message, InetAddress address) {
            calls.add("timeout " + message.pdu.varbinds.elementAt(0).name.value);
        }
        public boolean isRepeating() {
            return false;
        }
        /**
         * The pending count is ignored; only the final end call matters here.
         */
        public void setFlag(int pending) {
        }
        public void end() {
            // Counts down once, so a repeated end call changes nothing.
            ended.countDown();
        }
    }

    static Vector<OID> oids(String... names) {
        Vector<OID> v = new Vector<OID>();
        for (String name : names) {
            v.addElement(new OID(UpsMib.toOid(name)));
        }
        return v;
    }

    @Test
    void getReadsPastALateAnswerAndErrorsThrow() throws Exception {
        Session session = new Session(new TestAgent().peer(), new Recorder());
        // The value asked for by name comes back as that name. The second varbind returns with a
        // different object identifier than the one requested.
        Varbind[] got = session.get(oids("upsInputVoltage.2", "upsBatteryStatus.0"));
        assertEquals("upsInputVoltage.2", got[0].value.data);
        assertEquals("1.3.6.1.2.1.33.1.2.1.0", got[1].name.value.toString());
        // An error in the response makes the blocking get throw rather than return varbinds.
        assertThrows(SnmpResponseException.class, () -> session.get(oids("1.3.6.1.2.1.1.1.0")));
        session.close();
    }

    @Test
    void getNextSentThroughSessionGetsTheNextObject() throws Exception {
        Session session = new Session(new TestAgent().peer(), new Recorder());
        // 161 is the GetNext PDU type, so asking for the table returns its first object.
        SnmpPdu pdu = new SnmpPdu(161);
        pdu.addVarbinds(oids("upsAlarmTable"));
        session.preparePacket(new SnmpMessage("public", pdu).encode().toByteArray());
        session.send();
        // Waits up to 1000 ms for the reply that carries this request's id.
        Varbind got = session.receive(1000, pdu.requestId).pdu.getVarbinds()[0];
        assertEquals(UpsMib.toOid("upsAlarmId.1"), got.name.value.toString());
        assertEquals("upsAlarmId.1", got.value.data);
        session.close();
    }

    @Test
    void asyncWalkAndErrorReachTheHandlersThenTheIdleEnd() throws Exception {
        Recorder recorder = new Recorder();
        Session session = new Session(new TestAgent().peer(), recorder);
        session.addHandler(recorder);
        session.walk("upsAlarmTable", "upsShutdownType.0");
        session.getAsync(oids("1.3.6.1.4.1.5491.5.1.1.7.0"));
        // Waits up to 100 × 50 ms, 5 seconds, for the 17 expected lines: 16 from the walk and one
        // from the failing get.
        for (int i = 0; i < 100 && recorder.calls.size() < 17; i++) {
            Thread.sleep(50);
        }
        assertTrue(recorder.ended.await(5, TimeUnit.SECONDS));
        assertEquals(17, recorder.calls.size());
        assertEquals("upsAlarmTable", recorder.calls.firstElement());
        assertEquals("upsTestElapsedTime.0", recorder.calls.elementAt(15));
        assertEquals("error 2 1", recorder.calls.lastElement());
        session.close();
    }

    @Test
    void noAnswerAfterTheLastTryIsATimeout() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Recorder recorder = new Recorder();
            Peer peer = new Peer(InetAddress.getLoopbackAddress(), silent.getLocalPort());
            // Two tries of 50 ms each. Only the end of the last try is reported, as one timeout
            // line.
            peer.timeouts = new int[] {50, 50};
            Session session = new Session(peer, recorder);
            session.addHandler(recorder);
            session.getAsync(oids("upsIdentName.0"));
            assertTrue(recorder.ended.await(5, TimeUnit.SECONDS));
            assertEquals("[timeout 1.3.6.1.2.1.33.1.1.5.0]", recorder.calls.toString());
            session.close();
        }
    }
}
