/*
 * Tests the GPSER, SENTR and SISER decoders, and the Serial, Serial98 and SerialSerialio
 * schedulers, against a UpsSimulator reached over NET: on port 34000 or over socat pty pairs.
 * Decoded values land in the static MainWindow.vUps, which is replaced before each test, and
 * timeouts are counted through a Status hook that connect installs. Most tests wait by polling a
 * condition, since the protocols run on their own scheduler threads. The AfterEach method
 * disconnects whichever protocol was last stored in the protocol field.
 */
package com.galberio.nsio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galberio.data.VirtualVUps;

import upssim.UpsSimulator;

/** The decoders and the serial scheduler against the UPS simulator on the NET: path. */
class SerialProtocolsTest {

    private final UpsSimulator unit = new UpsSimulator();
    /**
     * Counts onTimeout calls; a checksum error from the noisy simulator shows up here as one
     * timeout.
     */
    private final AtomicInteger errors = new AtomicInteger();
    private AutoCloseable line;
    private Protocol protocol;

    @BeforeEach
    void plugIn() throws Exception {
        unit.baud = 0;
        line = unit.listen(34000);
        // A fresh VirtualVUps per test, so waits on its fields don't see values from the previous
        // test.
        MainWindow.vUps = new VirtualVUps();
    }

    @AfterEach
    void unplug() throws Exception {
        protocol.disconnect();
        line.close();
    }

    /**
     * The Status hook has to be in place before connect, so that timeouts during the first
     * exchanges are counted.
     */
    private void connect(Protocol opened) {
        protocol = opened;
        protocol.commStatus = new Status() {
            @Override
            public void onTimeout() {
                errors.incrementAndGet();
            }
        };
        protocol.connect();
    }

    /**
     * Checks every 100 ms for up to 100 tries, about 10 s, then asserts so a stalled protocol
     * fails with a message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A socat pty pair, ready once socat has set both ends up: the program opens target/NAME0
     * while the simulator serves target/NAME1.
     */
    private Process pty(String name) throws Exception {
        Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=target/" + name + "0",
                "pty,raw,echo=0,link=target/" + name + "1").start();
        BufferedReader notices = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
        // socat with -d -d reports on stderr; this line comes after both ptys and their links
        // exist, so opening the link is then certain to work.
        while (!notices.readLine().contains("starting data transfer loop")) {
            // the ptys and their links come first
        }
        unit.open("target/" + name + "1");
        return socat;
    }

    /** The line settings of a pty, as stty shows them. */
    private static String stty(String path) throws Exception {
        // Runs stty on the program's end of the pair, which shows the speed the port was opened
        // at.
        return new String(new ProcessBuilder("stty", "-a", "-F", path).start().getInputStream().readAllBytes());
    }

    private static BufferedInputStream bytes(byte[] bytes) {
        return new BufferedInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Takes 103-byte SENTR replies, keeping each one's first byte and the time it came; with
     * queueOnce the first reply queues a history request, as SENTR's history download does.
     */
    private static class Recorder extends Protocol {
        final List<Integer> firsts = new Vector<Integer>();
        final List<Long> times = new Vector<Long>();
        boolean queueOnce;

        @Override
        public int parse(byte[] request, BufferedInputStream in) {
            try {
                // A return of 1 means the whole 103-byte reply is not here yet and the scheduler
                // should wait for more.
                if (request == null || in.available() < 103) {
                    return 1;
                }
                firsts.add(in.read());
                // Discards the rest of the reply so the next parse starts at a frame boundary.
                in.read(new byte[102]);
                times.add(System.nanoTime());
                if (queueOnce) {
                    queueOnce = false;
                    // Queuing from inside parse covers a command that arrives while a sync command
                    // is being answered.
                    serial.executeAsync(new byte[] {(byte) 0xE0});
                }
                return 0;
            } catch (Exception e) {
                // A return of 2 is the failure code; the start-list test shows that it restarts
                // the start list.
                return 2;
            }
        }
    }

    @Test
    void startListCompletesBeforeTheRepeatListRunsAndRestartsOnAFailure() throws Exception {
        List<String> sent = new Vector<String>();
        Protocol recorder = new Protocol() {
            @Override
            public int parse(byte[] request, BufferedInputStream in) {
                // Bytes 3 and 4 of a GPSER request are the command name, e.g. "GI".
                sent.add(new String(request, 3, 2));
                // The second answer, GN, fails with 2, so the start list runs again from GI, and
                // only after it completes does the repeat list's RS follow: GI GN GI GN RS RS.
                return sent.size() == 2 ? 2 : 0;
            }
        };
        // 20 is the response delay; the pacing test passes 600 in the same place.
        recorder.serial = new Serial("NET:127.0.0.1", 1200, 8, 1, 0, true, recorder, System.out, 20, 10, true);
        recorder.serial.startCommands.add(GPSER.request("GI00"));
        recorder.serial.startCommands.add(GPSER.request("GN00"));
        recorder.serial.repeatCommands.add(GPSER.request("RS00"));
        connect(recorder);
        waitFor(() -> sent.size() >= 6);
        assertEquals(List.of("GI", "GN", "GI", "GN", "RS", "RS"), List.copyOf(sent).subList(0, 6));
    }

    @Test
    void gpserDecodesIdentificationNominalDateAndStatusUnderCrc() throws Exception {
        unit.gpser.put("GI", 23, "TEST UNIT 3000  ");
        unit.gpser.put("GI", 55, "1");
        unit.gpser.put("GN", 7, 5, 3000);
        unit.gpser.put("GT", 7, "251224103000");
        unit.gpser.put("RS", 11, 1, 4);
        unit.gpser.put("RS", 32, 4, 499);
        connect(new GPSER("NET:127.0.0.1", System.out));
        // 499 is the last RS value set above, so once it shows up the earlier replies have been
        // decoded too.
        waitFor(() -> MainWindow.vUps.frequency == 499);
        VirtualVUps vUps = MainWindow.vUps;
        assertEquals("TEST UNIT 3000  ", vUps.label);
        assertEquals('1', vUps.upsModel);
        assertEquals(3000, vUps.startIndex);
        // The GT string is read as day, month, two-digit year, hour, minute and second;
        // GregorianCalendar counts months from 0, so 11 is December.
        assertEquals(new GregorianCalendar(2024, 11, 25, 10, 30).getTime(), vUps.calendar.getTime());
        assertTrue(vUps.powerFailed);
        assertEquals(0, errors.get());
    }

    @Test
    void gpserChecksumErrorAndNaksTakeTheirErrorPaths() throws Exception {
        List<String> shown = new Vector<String>();
        connect(new GPSER("NET:127.0.0.1", System.out));
        protocol.setMessager(shown::add);
        // 25 is the simulator's default RS frequency, and it shows that the first polls have been
        // answered.
        waitFor(() -> MainWindow.vUps.frequency == 25);
        // Noise spoils the checksum, and the decoder reports that as one timeout.
        unit.noise = 1;
        waitFor(() -> errors.get() == 1);
        protocol.send(GPSER.request("GX00"));
        // The unsupported GX command shows its message through the messager rather than counting a
        // timeout.
        assertEquals(List.of("Command not supported!"), shown);
        unit.gpser.replies.remove("GT");
        protocol.send(GPSER.request("GT00"));
        // With no GT reply, the calendar stays unset.
        assertNull(MainWindow.vUps.calendar);
    }

    @Test
    void sentrDecodesStatusDownloadsHistoryAndRejectsABadSum() throws Exception {
        unit.sentr.put(2, 3010);
        unit.sentr.status[8] = 87;
        unit.sentr.put(41, 499);
        unit.sentr.history.get(1)[5] = 42;
        connect(new SENTR("NET:127.0.0.1", System.out));
        // Two history records downloaded means the status reply came first and the history request
        // followed it.
        waitFor(() -> MainWindow.vUps.historyRecords.size() == 2);
        VirtualVUps vUps = MainWindow.vUps;
        assertEquals('4', vUps.serialChar);
        assertEquals(10000, vUps.startIndex);
        assertEquals(87, vUps.outputVoltage);
        assertEquals(499, vUps.current);
        assertEquals(42, vUps.historyRecords.get(1)[5]);
        assertEquals(0, errors.get());
        // Raised after the good replies so that exactly one bad sum is counted.
        unit.noise = 1;
        waitFor(() -> errors.get() == 1);
    }

    @Test
    void siserRegistersWithTheSerialNumberDecodesLiveDataAndRejectsABadSum() throws Exception {
        unit.siser.replies.put(0x080, "SN12345678".getBytes());
        unit.siser.replies.put(0x182, UpsSimulator.Siser.words(40, 3600, 70, 2310, 4990, 1600, 250, 0, 99, 0, 5, 2,
                0, 0, 0, 0, 0, 0, 0, 0));
        connect(new SISER("NET:127.0.0.1", System.out));
        waitFor(() -> MainWindow.vUps.gridPower == 1600);
        VirtualVUps vUps = MainWindow.vUps;
        assertEquals(70, vUps.gridCurrent);
        assertEquals(4990, vUps.current);
        assertEquals(99, vUps.outputVoltage);
        assertEquals("SIM INVERTER   ", vUps.label);
        assertEquals(0, errors.get());
        unit.noise = 1;
        waitFor(() -> errors.get() == 1);
        byte[] rewritten = {(byte) 0xAA, 1, 2, 9, 9};
        // writeChecksum fills in the sum, and verifyChecksum over the same 5 bytes then accepts
        // it.
        Integrity.writeChecksum(rewritten);
        assertTrue(Integrity.verifyChecksum(rewritten, 5));
    }

    @Test
    void sentrReadsAFrameAfterStrayBytesAndAHistoryRequestSentByHandReturns() throws Exception {
        unit.kinds.add(0, new UpsSimulator.Frames() {
            public int length(byte[] bytes, int n) {
                return unit.sentr.length(bytes, n);
            }

            public byte[] reply(byte[] request) {
                byte[] frame = unit.sentr.reply(request);
                // One stray byte goes ahead of every SENTR frame, including the history replies.
                byte[] stray = {0x55};
                byte[] both = Arrays.copyOf(stray, frame.length + 1);
                System.arraycopy(frame, 0, both, 1, frame.length);
                return both;
            }
        });
        connect(new SENTR("NET:127.0.0.1", System.out));
        waitFor(() -> MainWindow.vUps.historyRecords.size() == 2);
        // A history request sent by hand must return, not block, while the scheduler keeps
        // polling.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> protocol.send(new byte[] {(byte) 0xE0}));
        // The hand-sent request adds two more records, for four in all.
        waitFor(() -> MainWindow.vUps.historyRecords.size() == 4);
        assertEquals(0, errors.get());
    }

    @Test
    void siserReadsAFrameAfterNoiseAndAnEmptyPayloadAndWaitsForTheSum() throws Exception {
        SISER siser = new SISER("NET:127.0.0.1", System.out);
        protocol = siser;
        byte[] live = {(byte) 0xAA, (byte) 0xAA, 1, 0, 0, 33, 1, 2, 0, 0, 0};
        // The request's checksum must be valid for the simulator to answer it.
        Integrity.writeChecksum(live);
        byte[] frame = unit.siser.reply(live);
        // The frame short by its final byte returns 1, which means wait for more rather than fail.
        assertEquals(1, siser.parse(live, bytes(Arrays.copyOf(frame, frame.length - 1))));
        // Two noise bytes, 0xAA then 0x55, go ahead of the frame; the parser has to resync onto
        // the real header.
        byte[] noisy = Arrays.copyOf(new byte[] {(byte) 0xAA, 0x55}, frame.length + 2);
        System.arraycopy(frame, 0, noisy, 2, frame.length);
        assertEquals(0, siser.parse(live, bytes(noisy)));
        assertEquals(1500, MainWindow.vUps.gridPower);
        byte[] empty = live.clone();
        // Byte 7 is changed so the request matches the empty reply registered under 0x185; the
        // checksum is rewritten after the change.
        empty[7] = 5;
        Integrity.writeChecksum(empty);
        unit.siser.replies.put(0x185, new byte[0]);
        byte[] reply = unit.siser.reply(empty);
        // A reply with no payload still parses to 0 within 5 s instead of waiting for bytes that
        // never come.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertEquals(0, siser.parse(empty, bytes(reply))));
    }

    /**
     * Serial98 and SerialSerialio: the speed asked for, bytes over 0x7F whole (eight data bits),
     * a command queued while a sync one is answered.
     */
    @Test
    void otherSchedulersOpenAtTheSpeedAskedAndTakeACommandQueuedDuringASyncOne() throws Exception {
        // Kind 0 is Serial98 and kind 1 is SerialSerialio, each on a pty pair of its own.
        for (int kind = 0; kind < 2; kind++) {
            Process socat = pty("ttyKind" + kind);
            String line = "target/ttyKind" + kind + "0";
            Recorder recorder = new Recorder();
            recorder.queueOnce = true;
            recorder.serial = kind == 0
                    ? new Serial98(line, 2400, 8, 1, 0, true, recorder, System.out, 20, 10, true)
                    : new SerialSerialio(line, 2400, true, recorder, System.out, 20, 10, true);
            // Read before connect: the port is already open at the requested speed once the
            // scheduler is constructed.
            String settings = stty(line);
            assertTrue(settings.contains("speed 2400 baud"), settings);
            connect(recorder);
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> recorder.send(new byte[] {(byte) 0xC0}));
            waitFor(() -> recorder.firsts.size() == 2);
            // 0xC0 and 0xE0 are both over 0x7F, so they arrive whole only with eight data bits; E0
            // is queued while C0 is answered and comes second.
            assertEquals(List.of(0xC0, 0xE0), recorder.firsts);
            recorder.disconnect();
            socat.destroy();
        }
    }

    /** Serial built with a response delay or configured to one, and Serial98 built with one. */
    @Test
    void serialPacesTheRepeatListByTheResponseDelayGiven() throws Exception {
        Recorder built = new Recorder();
        built.serial = new Serial("NET:127.0.0.1", 1200, 8, 1, 0, true, built, System.out, 600, 10, true);
        Recorder configured = new Recorder();
        configured.serial = new Serial("NET:127.0.0.1", 1200, 8, 1, 0, true, configured, System.out, 20, 10, true);
        // configure replaces the constructor's delay of 20 with 600.
        configured.serial.configure(600, 10, System.out, true);
        Recorder ninetyEight = new Recorder();
        ninetyEight.serial = new Serial98("NET:127.0.0.1", 1200, 8, 1, 0, true, ninetyEight, System.out, 600, 10, true);
        // built comes last, so connect leaves it in the protocol field and the AfterEach
        // disconnects it; the other two are disconnected by hand.
        List<Recorder> recorders = List.of(configured, ninetyEight, built);
        for (Recorder recorder : recorders) {
            recorder.serial.repeatCommands.add(new byte[] {(byte) 0xC0});
            connect(recorder);
        }
        waitFor(() -> recorders.stream().allMatch(recorder -> recorder.times.size() >= 3));
        configured.disconnect();
        ninetyEight.disconnect();
        for (Recorder recorder : recorders) {
            // The gap between the second and third replies must be at least 550 ms, a margin under
            // the 600 ms delay.
            assertTrue(recorder.times.get(2) - recorder.times.get(1) >= 550_000_000L);
        }
    }

    /** The terminal lines open as asked; a GSM modem whose port can't be opened says why. */
    @Test
    void terminalLinesOpenAtTheSpeedAskedAndAMissingModemPortKeepsItsCause() throws Exception {
        Process socat = pty("ttyTerm");
        Terminal terminal = new Terminal("target/ttyTerm0", 4800, 8, 1, 0, System.out);
        // Stored so that the AfterEach has a protocol to disconnect.
        protocol = terminal;
        assertTrue(stty("target/ttyTerm0").contains("speed 4800 baud"));
        terminal.disconnect();
        socat.destroy();
        socat = pty("ttyLine");
        Serial line = new Serial("target/ttyLine0", 2400, 8, 1, 0, true, System.out);
        assertTrue(stty("target/ttyLine0").contains("speed 2400 baud"));
        line.closePort();
        socat.destroy();
        // With no port present, the GSM constructor throws a NullPointerException that keeps the
        // underlying error as its cause.
        assertNotNull(assertThrows(NullPointerException.class, () -> new GSM("target/noSuchModem", System.out)).getCause());
    }
}
