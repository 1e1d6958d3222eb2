package org.evridex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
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
        byte[] firmware = new byte[1300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        Files.write(dir.resolve("fw202_a.bin"), firmware);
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
        assertTrue(states.contains("Complete"));
        IOException error = assertThrows(IOException.class, () -> read("missing.bin"));
        assertTrue(error.getMessage().contains("File not found"), error.getMessage());
    }

    private static byte[] read(String name) throws IOException {
        TFTPClient client = new TFTPClient();
        client.setDefaultTimeout(2000);
        client.open();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            client.receiveFile(name, TFTP.BINARY_MODE, out, "127.0.0.1", 16969);
            return out.toByteArray();
        } finally {
            client.close();
        }
    }
}
