package com.galberio.protocols;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.VirtualUps;
import com.galberio.nsio.Integrity;
import com.galberio.nsio.NETConnector;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import upssim.UpsSimulator;

/** Each driver against the UPS simulator: the values it decodes, its events, its commands, a lost line. */
class DriversTest {

    private final UpsSimulator unit = new UpsSimulator();
    /** The requests the unit answered, in order. */
    private final List<String> received = new Vector<String>();
    private final UpsProtocolTest.Recorder servers = new UpsProtocolTest.Recorder();
    private AutoCloseable line;

    @BeforeEach
    void plugIn() throws Exception {
        unit.baud = 0;
        unit.kinds.replaceAll(kind -> new UpsSimulator.Frames() {
            public int length(byte[] bytes, int n) {
                return kind.length(bytes, n);
            }

            public byte[] reply(byte[] request) {
                received.add(new String(request, ISO_8859_1));
                return kind.reply(request);
            }
        });
        line = unit.listen(34000);
    }

    @AfterEach
    void unplug() throws Exception {
        line.close();
    }

    /** As the agent joins a driver: the port streams, the connection, the driver's thread, attach. */
    private VirtualUps attach(UpsProtocol driver, VirtualUps ups) {
        if (ups.in == null) {
            NETConnector net = new NETConnector("127.0.0.1");
            ups.in = net.getInput();
            ups.out = net.getOutput();
        }
        ups.addServer(servers);
        ups.connection = driver;
        driver.thread = new Thread(driver);
        driver.thread.setDaemon(true);
        driver.thread.start();
        driver.attach(ups);
        return ups;
    }

    private String lastReceived() {
        return received.get(received.size() - 1);
    }

    @Test
    void gpserReadsIdentificationNominalDataAndStatusAndSendsTheBatteryTest() {
        unit.gpser.put("GI", 23, "TEST UNIT 3000  ");
        unit.gpser.put("RS", 7, 1, 2);
        unit.gpser.put("RS", 11, 1, 4);
        VirtualUps ups = attach(new GpserProtocol(), new VirtualUps());
        assertEquals("TEST UNIT 3000  ", ups.upsModel);
        assertEquals('3', ups.upsType);
        assertEquals(4, ups.batteryCount);
        assertEquals(230, ups.statusValue12);
        assertEquals(25, ups.statusValue32);
        assertEquals("OL", ups.operatingMode);
        assertEquals(List.of("outputOverload true", "batteryDepleted false", "onBypass false", "onBattery"),
                servers.calls.subList(0, 4));
        ups.sendCommand(5);
        assertEquals("\u0002 !TB0300501cf\u0003", lastReceived());
        ups.connection.sendFlag(0x123, true);
        assertEquals("\u0002 !CS040123", lastReceived().substring(0, 11));
    }

    @Test
    void gpserSparcOnASerialPortReadsStatusAtEachPollAndSendsFlagsUnderCrc() throws Exception {
        unit.baud = 9600;
        unit.gpser.put("GI", 55, "1");
        unit.gpser.put("GI", 58, "2");
        unit.gpser.put("RS", 7, 1, 3);
        unit.gpser.put("RS", 8, 1, 4);
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/ttyDRV0",
                "pty,raw,echo=0,link=target/ttyDRV1").start();
        try {
            for (int i = 0; i < 50 && !new File("target/ttyDRV1").exists(); i++) {
                Thread.sleep(100);
            }
            unit.open("target/ttyDRV1");
            SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier("target/ttyDRV0").open("test", 2000);
            VirtualUps ups = new VirtualUps();
            ups.in = port.getInputStream();
            ups.out = port.getOutputStream();
            GpserProtocolSPARC driver = new GpserProtocolSPARC();
            port.addEventListener(driver);
            port.notifyOnDataAvailable(true);
            attach(driver, ups);
            assertEquals('1', ups.subType);
            assertEquals(2, ups.identChar58);
            assertEquals(230, ups.inputVoltage);
            assertEquals("LI", ups.alarmText);
            assertEquals(List.of("outputOverload true", "batteryDepleted true", "onBypass false", "offBattery"),
                    servers.calls);
            driver.sendFlag(0x12, false);
            byte[] frame = lastReceived().getBytes(ISO_8859_1);
            assertEquals("\u0002 !CD040012", lastReceived().substring(0, 11));
            assertTrue(Integrity.verifyCrc(frame, frame.length));
            unit.gpser.put("RS", 11, 1, 4);
            driver.onStop();
            assertEquals("onBattery", servers.calls.get(servers.calls.size() - 1));
            port.close();
        } finally {
            socat.destroy();
        }
    }

    @Test
    void htserReadsAutonomyIdentityStatusAndCapacityAndSendsItsFlag() {
        unit.htser.replies.get('f')[1] = 0x18;
        unit.htser.put('s', 3, 4, 600);
        HtserProtocol driver = new HtserProtocol();
        VirtualUps ups = attach(driver, new VirtualUps());
        assertEquals(600, ups.autonomy);
        assertEquals(2700f, ups.batteryVoltage);
        assertEquals(230, ups.inputVoltage);
        assertEquals(500f, ups.inputFrequency);
        assertEquals(500f, ups.outputFrequency);
        assertEquals(100, ups.batteryCapacity);
        assertTrue(ups.batteryLow);
        assertEquals(List.of("batteryDepleted true", "onBattery"), servers.calls);
        driver.sendFlag(2, true);
        assertEquals("\u00020b10002\u0003", lastReceived());
    }

    @Test
    void sentryReadsStatusAndSignalsAnOverload() {
        unit.sentr.put(2, 3010);
        unit.sentr.status[31] = (byte) 0x80;
        unit.sentr.status[38] = 100;
        VirtualUps ups = attach(new SentryProtocol(), new VirtualUps());
        assertEquals('4', ups.modelType);
        assertEquals(10000, ups.powerRating);
        assertEquals(230, ups.inputVoltage1);
        assertEquals(500f, ups.inputFrequency);
        assertEquals(43, ups.inputCurrent1);
        assertEquals(List.of("outputOverload true"), servers.calls);
    }

    @Test
    void aLostLineMarksTheUpsNotAlive() {
        HtserProtocol driver = new HtserProtocol();
        attach(driver, new VirtualUps());
        assertTrue(driver.isAvailable());
        unit.kinds.clear();
        driver.onStop();
        assertFalse(driver.isAvailable());
    }
}
