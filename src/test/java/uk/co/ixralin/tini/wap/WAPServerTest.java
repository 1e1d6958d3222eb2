package uk.co.ixralin.tini.wap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.VirtualUps;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server as the agent starts it (-t 0 on 9200, over one unit) and as the manager starts it
 * (-t 1 on 9201, over its device tree), asked as a phone asks them.
 */
class WAPServerTest {
    static final String WEB_ROOT = "run/wap/compilati";

    static void start(final String port, final String type, final VirtualUps ups) {
        Thread server = new Thread() {
            public void run() {
                WAPServer.startServer(new String[] {"-p", port, "-d", WEB_ROOT, "-t", type, "-a", "127.0.0.1"}, ups);
            }
        };
        server.setDaemon(true);
        server.start();
    }

    @BeforeAll
    static void startServers() throws Exception {
        VirtualUps ups = new VirtualUps();
        ups.model = "TestModel";
        ups.inputVoltageL1 = 231;
        start("9200", "0", ups);
        try (DatagramSocket client = client()) {
            ask(client, 9200, get("http://127.0.0.1/index.wmlc", (byte) 1)); // its waplets are registered
        }
        SnmpTreeNode root = new SnmpTreeNode("Root", "", "dummy", 161, 0, null, null, 0, 0, "public", "private", 1);
        SnmpTreeNode device = new SnmpTreeNode("Room UPS", "", "127.0.0.1", 161, 0, null, null, 0, 0, "public", "private", 10);
        device.phaseVoltages[0] = 229;
        root.add(device);
        ManagerUI.userTree.setShownModel(new DefaultTreeModel(root));
        start("9201", "1", null);
    }

    static void send(DatagramSocket client, int port, byte... pdu) throws Exception {
        client.send(new DatagramPacket(pdu, pdu.length, InetAddress.getLoopbackAddress(), port));
    }

    /** Sends a PDU and returns the reply, sending again while the server is not yet listening. */
    static byte[] ask(DatagramSocket client, int port, byte[] pdu) throws Exception {
        byte[] reply = new byte[1500];
        DatagramPacket in = new DatagramPacket(reply, reply.length);
        for (int i = 0; ; i++) {
            send(client, port, pdu);
            try {
                client.receive(in);
                return Arrays.copyOf(reply, in.getLength());
            } catch (SocketTimeoutException e) {
                if (i == 5) throw e;
            }
        }
    }

    /** A WSP Get of the URI after the given header bytes. */
    static byte[] get(String uri, byte... header) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(header);
        pdu.write(0x40);
        if (uri.length() > 127) pdu.write(0x80 | uri.length() >> 7);
        pdu.write(uri.length() & 127);
        pdu.writeBytes(uri.getBytes());
        return pdu.toByteArray();
    }

    static boolean contains(byte[] data, String text) {
        return new String(data, StandardCharsets.ISO_8859_1).contains(text);
    }

    static DatagramSocket client() throws Exception {
        DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        client.setSoTimeout(2000);
        return client;
    }

    @Test
    void getOn9200ReturnsWapletPagesWithTheUnitsValues() throws Exception {
        try (DatagramSocket client = client()) {
            byte[] index = ask(client, 9200, get("http://127.0.0.1/index.wmlc", (byte) 7));
            assertArrayEquals(new byte[] {7, 0x04, 0x20, 0x01, (byte) 0x94, 0x01, 0x04, 0x6A, 0x00},
                    Arrays.copyOf(index, 9));
            assertTrue(contains(index, "\u0003TestModel\u0000"));
            assertTrue(contains(index, "measures"));

            // a URI of 128 bytes or more has a two-byte length
            byte[] measures = ask(client, 9200, get("http://127.0.0.1/measures?pad=" + "x".repeat(120), (byte) 8));
            assertArrayEquals(new byte[] {8, 0x04, 0x20, 0x01, (byte) 0x94, 0x01, 0x04, 0x6A, 0x00},
                    Arrays.copyOf(measures, 9));
            assertTrue(contains(measures, "Input: 231 V"));
        }
    }

    @Test
    void missingFileOn9200Gets404WithTheErrorDeck() throws Exception {
        try (DatagramSocket client = client()) {
            byte[] reply = ask(client, 9200, get("http://127.0.0.1/missing.wmlc", (byte) 9));
            assertArrayEquals(new byte[] {9, 0x04, 0x44, 0x01, (byte) 0x94}, Arrays.copyOf(reply, 5));
            assertArrayEquals(Files.readAllBytes(Paths.get(WEB_ROOT, "error44.wmlc")),
                    Arrays.copyOfRange(reply, 5, reply.length));
        }
    }

    @Test
    void aSingleBraceOfATemplateIsCopiedAndAKeyReplaced() throws Exception {
        Path template = Files.createTempFile("brace", ".tpl");
        Files.write(template, "a{b{{key}}c".getBytes());
        WAPResponse response = new WAPResponse(new WAPRequest(new WAPServer(), (byte) 0));
        response.writeTemplate(template.toString(), new Hashtable<String, String>(Map.of("key", "V")));
        Files.delete(template);
        assertTrue(contains(Arrays.copyOf(response.buffer, response.position), "a{bVc"));
    }

    @Test
    void wtpSessionOn9201ReturnsTheManagersPages() throws Exception {
        try (DatagramSocket client = client()) {
            // Invoke (class 2, TID 1) carrying a WSP Connect without capabilities or headers
            byte[] connectReply = ask(client, 9201, new byte[] {0x0E, 0, 1, 0x02, 0x01, 0x10, 0, 0});
            assertArrayEquals(new byte[] {0x16, (byte) 0x80, 1, 0x02}, Arrays.copyOf(connectReply, 4));
            byte[] list = invoke(client, 1, 2, "http://127.0.0.1/index.wmlc");
            assertTrue(contains(list, "snmp?name=127.0.0.1") && contains(list, "Room UPS"));
            byte[] device = invoke(client, 2, 3, "http://127.0.0.1/snmp?name=127.0.0.1");
            assertTrue(contains(device, "Input: 229 V"));
            send(client, 9201, (byte) 0x18, (byte) 0, (byte) 3);
        }
    }

    /** Acks the last result, then sends a Get in a new Invoke and checks the Result's reply headers. */
    static byte[] invoke(DatagramSocket client, int ackTid, int tid, String uri) throws Exception {
        send(client, 9201, (byte) 0x18, (byte) 0, (byte) ackTid);
        Thread.sleep(300); // each datagram has its own thread: let the Ack be handled first
        byte[] page = ask(client, 9201, get(uri, (byte) 0x0E, (byte) 0, (byte) tid, (byte) 0x02));
        assertArrayEquals(new byte[] {0x16, (byte) 0x80, (byte) tid, 0x04, 0x20, 0x01, (byte) 0x94},
                Arrays.copyOf(page, 7));
        return page;
    }
}
