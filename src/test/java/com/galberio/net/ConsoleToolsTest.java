/*
 * Runs SNMPRequest, IRMSet and SNMPing against a local TestAgent and checks everything the three
 * print to standard output, which is captured in one buffer in call order.
 */
package com.galberio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galberio.SNMP.TestAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConsoleToolsTest {

    @Test
    void toolsPrintWhatTheAgentAnswers() throws Exception {
        String port = String.valueOf(new TestAgent().peer().port);
        String oid = "1.3.6.1.2.1.33.1.1.5.0";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each print into the buffer at once, and the finally block puts
        // System.out back even if a tool throws.
        System.setOut(new PrintStream(printed, true));
        try {
            SNMPRequest.main(new String[] {"127.0.0.1", port, oid});
            IRMSet.main(new String[] {"127.0.0.1", port, oid, "42"});
            SNMPing.main(new String[] {"127.0.0.1", port, oid, "2"});
        } finally {
            System.setOut(out);
        }
        // The last two lines are SNMPing's tallies for the count of 2 it was given: 1 received,
        // then 2 received.
        assertEquals("upsIdentName.0\n42\nRicevuti 1 (100.0%) persi 0 (0.0%)\nRicevuti 2 (100.0%) persi 0 (0.0%)\n", printed.toString());
    }
}
