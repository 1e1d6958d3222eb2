package com.galberio.nsio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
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
    private final AtomicInteger errors = new AtomicInteger();
    private AutoCloseable line;
    private Protocol protocol;

    @BeforeEach
    void plugIn() throws Exception {
        unit.baud = 0;
        line = unit.listen(34000);
        MainWindow.vUps = new VirtualVUps();
    }

    @AfterEach
    void unplug() throws Exception {
        protocol.disconnect();
        line.close();
    }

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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void startListCompletesBeforeTheRepeatListRunsAndRestartsOnAFailure() throws Exception {
        List<String> sent = new Vector<String>();
        Protocol recorder = new Protocol() {
            @Override
            public int parse(byte[] request, BufferedInputStream in) {
                sent.add(new String(request, 3, 2));
                return sent.size() == 2 ? 2 : 0;
            }
        };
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
        waitFor(() -> MainWindow.vUps.frequency == 499);
        VirtualVUps vUps = MainWindow.vUps;
        assertEquals("TEST UNIT 3000  ", vUps.label);
        assertEquals('1', vUps.upsModel);
        assertEquals(3000, vUps.startIndex);
        assertEquals(new GregorianCalendar(2024, 11, 25, 10, 30).getTime(), vUps.calendar.getTime());
        assertTrue(vUps.powerFailed);
        assertEquals(0, errors.get());
    }

    @Test
    void gpserChecksumErrorAndNaksTakeTheirErrorPaths() throws Exception {
        List<String> shown = new Vector<String>();
        connect(new GPSER("NET:127.0.0.1", System.out));
        protocol.setMessager(shown::add);
        waitFor(() -> MainWindow.vUps.frequency == 25);
        unit.noise = 1;
        waitFor(() -> errors.get() == 1);
        protocol.send(GPSER.request("GX00"));
        assertEquals(List.of("Command not supported!"), shown);
        unit.gpser.replies.remove("GT");
        protocol.send(GPSER.request("GT00"));
        assertNull(MainWindow.vUps.calendar);
    }

    @Test
    void sentrDecodesStatusDownloadsHistoryAndRejectsABadSum() throws Exception {
        unit.sentr.put(2, 3010);
        unit.sentr.status[8] = 87;
        unit.sentr.put(41, 499);
        unit.sentr.history.get(1)[5] = 42;
        connect(new SENTR("NET:127.0.0.1", System.out));
        waitFor(() -> MainWindow.vUps.historyRecords.size() == 2);
        VirtualVUps vUps = MainWindow.vUps;
        assertEquals('4', vUps.serialChar);
        assertEquals(10000, vUps.startIndex);
        assertEquals(87, vUps.outputVoltage);
        assertEquals(499, vUps.current);
        assertEquals(42, vUps.historyRecords.get(1)[5]);
        assertEquals(0, errors.get());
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
        Integrity.writeChecksum(rewritten);
        assertTrue(Integrity.verifyChecksum(rewritten, 5));
    }
}
