/*
 * Starts EvridexListen servers on fixed loopback UDP ports over a temporary folder and checks them
 * as TFTP read servers. One test reads files with the commons-net TFTP client, and the other sends
 * hand-built packets. Each test installs its own TalbenoManager through EvridexSend.setTalbeno to
 * see status reports, then waits 300 ms for the server to bind.
 */
package org.evridex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talbeno.TalbenoManager;

class EvridexListenTest {

    @TempDir
    Path dir;

    @Test
    void readReturnsTheFileAndMissingFileGetsAnError() throws Exception {
        // 1300 bytes of a repeating 0..255 pattern make 512 + 512 + 276, so the read spans three
        // DATA packets and any misplaced byte shows.
        byte[] firmware = new byte[1300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        Files.write(dir.resolve("fw202_a.bin"), firmware);
        // An empty file must come back as zero bytes.
        Files.write(dir.resolve("empty.bin"), new byte[0]);
        final Vector<String> states = new Vector<String>();
        EvridexSend.setTalbeno(new TalbenoManager() {

            public void setStatus(String status, InetAddress address) {
                states.add(status);
            }

            public void setProgress(int progress, InetAddress address) {
            }
        });
        new EvridexListen(16969, dir.toString(), true).start();
        Thread.sleep(300);

        assertArrayEquals(firmware, read("fw202_a.bin"));
        assertEquals(0, read("empty.bin").length);
        // "Complete" must be among the statuses reported during the reads.
        assertTrue(states.contains("Complete"));
        IOException error = assertThrows(IOException.class, () -> read("missing.bin"));
        assertTrue(error.getMessage().contains("File not found"), error.getMessage());
    }

    @Test
    void malformedRequestIsPassedOverAndALateAckGetsTheBlockAgain() throws Exception {
        // 600 bytes make one full 512-byte block and a last block of 88, so the DATA packets are
        // 516 and 92 bytes long with the 4-byte header.
        Files.write(dir.resolve("fw202_b.bin"), new byte[600]);
        EvridexSend.setTalbeno(new TalbenoManager() {

            public void setStatus(String status, InetAddress address) {
            }

            public void setProgress(int progress, InetAddress address) {
            }
        });
        new EvridexListen(16970, dir.toString(), true).start();
        Thread.sleep(300);
        InetAddress server = InetAddress.getLoopbackAddress();
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(3000);
            byte[] malformed = new byte[516]; // read request whose name has no end
            Arrays.fill(malformed, (byte) 'a');
            // Opcode 1 (read request) followed by 514 'a' bytes and no zero byte; the server must
            // pass it over and still answer the next request.
            malformed[0] = 0;
            malformed[1] = 1;
            client.send(new DatagramPacket(malformed, malformed.length, server, 16970));
            byte[] request = "\0\1fw202_b.bin\0octet\0".getBytes("ISO-8859-1");
            client.send(new DatagramPacket(request, request.length, server, 16970));
            // Block 1 is full: 4 header bytes plus 512.
            assertEquals(1, receive(client, 516));
            ack(client, 1);
            assertEquals(2, receive(client, 92));
            ack(client, 1); // late answer to block 1
            // The repeated ack makes the server send block 2 again, unchanged.
            assertEquals(2, receive(client, 92));
            ack(client, 2);

            try (DatagramSocket ackSocket = new DatagramSocket(0, server)) { // block 32768 of a 16 MB file
                // Ack opcode 4 with block bytes 0x80 0x00. evridexAck must read them unsigned,
                // (0x80 << 8) | 0 = 32768, and not as a negative number.
                client.send(new DatagramPacket(new byte[] {0, 4, (byte) 0x80, 0}, 4, server, ackSocket.getLocalPort()));
                assertEquals(32768, new evridexAck(ackSocket).blockNumber);
            }
        }
    }

    /**
     * The last DATA packet received; ack answers its sender address and port, which is the
     * transfer port the reply came from rather than the listening port.
     */
    private DatagramPacket last;

    /** Receives a DATA packet of the given length; gives its block number. */
    private int receive(DatagramSocket client, int length) throws IOException {
        last = new DatagramPacket(new byte[516], 516);
        client.receive(last);
        assertEquals(length, last.getLength());
        // The block number is bytes 2 and 3, big-endian, each masked with 0xff so it stays
        // unsigned.
        return ((last.getData()[2] & 0xff) << 8) | (last.getData()[3] & 0xff);
    }

    private void ack(DatagramSocket client, int block) throws IOException {
        // Only the low byte of the block number is set, so this holds for blocks below 256.
        client.send(new DatagramPacket(new byte[] {0, 4, 0, (byte) block}, 4, last.getAddress(), last.getPort()));
    }

    private static byte[] read(String name) throws IOException {
        TFTPClient client = new TFTPClient();
        // A 2 s timeout per packet makes a missing answer fail the read instead of hanging.
        client.setDefaultTimeout(2000);
        client.open();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in binary mode from port 16969, where the first test's server listens.
            client.receiveFile(name, TFTP.BINARY_MODE, out, "127.0.0.1", 16969);
            return out.toByteArray();
        } finally {
            client.close();
        }
    }
}
