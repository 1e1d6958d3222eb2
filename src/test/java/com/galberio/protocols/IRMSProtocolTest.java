package com.galberio.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Io.IRMSTools;
import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import upssim.UpsSimulator;

class IRMSProtocolTest {

    /**
     * One round over the eight units and the acknowledge unit, on a pty pair to the rack stand-in;
     * the acknowledge unit leaves its status request unanswered, and the loop goes on to its label.
     */
    @Test
    void pollLoopFillsUnitsAndAcknowledgeUnit() throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/ttyRack2", "pty,raw,echo=0,link=target/ttyRack3").start();
        for (int i = 0; i < 50 && !new File("target/ttyRack3").exists(); i++) {
            Thread.sleep(100);
        }
        UpsSimulator simulator = new UpsSimulator();
        simulator.baud = 0;
        simulator.rack.units[1].version = "SECOND";
        simulator.kinds.replaceAll(kind -> kind != simulator.rack ? kind : new UpsSimulator.Frames() {
            public int length(byte[] bytes, int n) {
                return kind.length(bytes, n);
            }

            public byte[] reply(byte[] request) {
                return request[0] == (byte) 0xD2 && request[1] == '?' ? null : kind.reply(request);
            }
        });
        simulator.open("target/ttyRack3");
        SerialPortLocal port = new SerialPortLocal(new SerialConfig("target/ttyRack2"));
        IRMSTools tools = new IRMSTools();
        Thread loop = new Thread(new IRMSProtocol(tools, new SerInputStream(port), new SerOutputStream(port)));
        loop.setDaemon(true);
        loop.start();
        for (int i = 0; i < 200 && tools.ackComponent.version.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // the loop has no end: it goes on polling a rack that no longer answers until the tests end
        Arrays.fill(simulator.rack.units, null);
        simulator.rack.ack = null;
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        assertTrue(tools.components[1].online);
        assertEquals("SECOND", tools.components[1].version.trim());
        assertEquals(229, tools.components[0].voltageB);
        assertFalse(tools.components[2].online);
        assertTrue(tools.ackComponent.online);
        assertEquals(45, tools.ackComponent.load);
        assertEquals("RACK ACK V1.0", tools.ackComponent.version.trim());
    }
}
