/*
 * Checks that NETConnector, given only a host, connects to TCP port 34000 and carries bytes both
 * ways, and that with nothing listening both of its streams are null.
 */
package com.galberio.nsio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class NETConnectorTest {

    @Test
    void streamsReachTheUnitOnPort34000AndBack() throws Exception {
        // Backlog 1 on loopback; the connector is built before accept, so its connect completes
        // into the backlog.
        try (ServerSocket unit = new ServerSocket(34000, 1, InetAddress.getLoopbackAddress())) {
            NETConnector connector = new NETConnector("127.0.0.1");
            try (Socket line = unit.accept()) {
                connector.getOutput().write(new byte[] {2, 'A', 3});
                byte[] got = line.getInputStream().readNBytes(3);
                assertArrayEquals(new byte[] {2, 'A', 3}, got);
                line.getOutputStream().write(new byte[] {6});
                assertArrayEquals(new byte[] {6}, connector.getInput().readNBytes(1));
            }
        }
    }

    @Test
    void noUnitListeningLeavesNoStreams() {
        // This relies on port 34000 being free, which it is once the other test's
        // try-with-resources has closed its server.
        NETConnector connector = new NETConnector("127.0.0.1");
        assertNull(connector.getInput());
        assertNull(connector.getOutput());
    }
}
