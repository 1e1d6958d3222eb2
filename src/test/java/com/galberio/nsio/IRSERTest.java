/*
 * Drives IRSER over its NET: path against a UpsSimulator listening on port 34000, and in one test
 * over a socat pty pair in mode 1. Each test polls units or sends built commands, then reads the
 * results from the shared IRMSTools components or from the simulator rack's record of settings.
 * The BeforeEach and AfterEach methods connect and disconnect IRSER around each test, and the
 * listener is closed last.
 */
package com.galberio.nsio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Io.IRMSComponent;
import Io.IRMSTools;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import upssim.UpsSimulator;

/** The rack poll and commands of IRSER against the rack stand-in on the NET: path. */
class IRSERTest {

    private final UpsSimulator simulator = new UpsSimulator();
    private final IRMSTools tools = new IRMSTools();
    private AutoCloseable line;
    private IRSER irser;

    @BeforeEach
    void plugIn() throws Exception {
        simulator.baud = 0;
        // listen returns the handle that unplug closes, and IRSER's NET: address reaches it on
        // this same port.
        line = simulator.listen(34000);
        // The last argument is the mode; 0 is used with NET: addresses here, and the Serialio test
        // passes 1.
        irser = new IRSER("NET:127.0.0.1", System.out, tools, 0);
        irser.connect();
    }

    @AfterEach
    void unplug() throws Exception {
        // Teardown runs in the reverse order of plugIn, so IRSER drops its connection before the
        // listener goes.
        irser.disconnect();
        line.close();
    }

    @Test
    void pollFillsTheUnitAndASilentUnitGoesOffline() throws Exception {
        // Only these two values are set; the frequency, threshold, version and bank values
        // asserted below are the simulator's defaults.
        simulator.rack.units[1].voltageA = 231;
        simulator.rack.units[1].phaseShift = 165;
        irser.poll(1);
        IRMSComponent unit = tools.components[1];
        assertTrue(unit.online && unit.isVisible());
        assertEquals(231, unit.voltageA);
        assertEquals(50.0, unit.frequencyB);
        // The phase shift of 165 comes back as text with a degree sign, not as a number.
        assertEquals("Phase shift 165\u00b0", unit.statusText);
        assertEquals(160, unit.currentThreshold);
        assertEquals("RACK UNIT V1.0", unit.version.trim());
        assertEquals("NET:127.0.0.1", unit.portName);
        assertEquals(2, unit.banks[0].state);
        assertEquals(3.1f, unit.banks[0].current);
        assertEquals(0, unit.banks[2].state);

        // With unit 1 removed, the same IRMSComponent object is reused, so the old reference shows
        // the unit going offline with blackoutA set and voltageA reset to 0.
        simulator.rack.units[1] = null;
        irser.poll(1);
        assertFalse(unit.online);
        assertTrue(unit.blackoutA);
        assertEquals(0, unit.voltageA);
    }

    /** Replies come after a stray byte, then cut short: the first are read, the last times out. */
    @Test
    void aReplyAfterAStrayByteIsReadAndAReplyCutShortTimesOut() throws Exception {
        // A one-element array lets the anonymous Frames read a value the test changes later; 0
        // means the whole reply is sent.
        int[] keep = {0};
        // Inserted at index 0 so this wrapper handles rack frames before the simulator's own rack
        // entry does.
        simulator.kinds.add(0, new UpsSimulator.Frames() {
            public int length(byte[] bytes, int n) {
                return simulator.rack.length(bytes, n);
            }

            public byte[] reply(byte[] request) {
                byte[] frame = simulator.rack.reply(request);
                // copyOf on a one-byte array gives a leading 0 byte with room after it: an n-byte
                // frame becomes n+1 bytes, with the frame starting at index 1.
                byte[] stray = Arrays.copyOf(new byte[1], frame.length + 1);
                System.arraycopy(frame, 0, stray, 1, frame.length);
                // With keep[0] = 31, only the stray byte and the first 30 bytes of the frame go
                // out.
                return keep[0] > 0 ? Arrays.copyOf(stray, keep[0]) : stray;
            }
        });
        simulator.rack.units[1].voltageA = 231;
        // The preemptive timeout bounds poll, which has to skip the leading byte and still read
        // the frame.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> irser.poll(1));
        IRMSComponent unit = tools.components[1];
        assertTrue(unit.online);
        assertEquals(231, unit.voltageA);
        assertEquals("RACK UNIT V1.0", unit.version.trim());
        keep[0] = 31;
        // The cut-short reply must end in poll's own timeout, which marks the unit offline, rather
        // than in a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> irser.poll(1));
        assertFalse(unit.online);
        assertEquals(0, unit.voltageA);
    }

    @Test
    void eachCommandReachesTheRackAndIsAnswered() throws Exception {
        // Polling unit 0 first brings it online, and the last assertion checks it is still online
        // after the commands.
        irser.poll(0);
        // Nothing polls the acknowledge unit here, so it is marked online by hand.
        tools.ackComponent.online = true;
        irser.send(irser.buildSetCommand(0, (byte) 0x12, (byte) 0xA4));
        irser.send(irser.buildSetRangeCommand(1, (byte) 5, 0x100, 0x1ABCD));
        irser.send(irser.buildQueryCommand(0, (byte) 7));
        irser.send(irser.buildFlagCommand(true));
        irser.send(irser.buildAltFlagCommand(false));
        // Settings are kept in send order; 0x1ABCD is recorded as ABCD, its low four hex digits
        // only.
        assertEquals(List.of("0 a 12A4", "1 r 050100ABCD", "0 n 07", "ack f", "ack G"), simulator.rack.settings);
        assertTrue(tools.components[0].online && tools.ackComponent.online);
    }

    /** Mode 1 (Serialio) over a pty pair: the address byte 0x85 reaches the rack unchanged. */
    @Test
    void serialioLinePollsTheRack() throws Exception {
        // socat joins two ptys: IRSER opens ttyRack0 and the simulator serves ttyRack1.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/ttyRack0", "pty,raw,echo=0,link=target/ttyRack1").start();
        // Waits up to 50 × 100 ms for socat to create the link.
        for (int i = 0; i < 50 && !new File("target/ttyRack1").exists(); i++) {
            Thread.sleep(100);
        }
        simulator.open("target/ttyRack1");
        IRSER serialio = new IRSER("target/ttyRack0", System.out, tools, 1);
        serialio.connect();
        serialio.poll(0);
        serialio.disconnect();
        socat.destroy();
        assertTrue(tools.components[0].online);
        // 229 is the simulator's default voltageB for unit 0.
        assertEquals(229, tools.components[0].voltageB);
    }
}
