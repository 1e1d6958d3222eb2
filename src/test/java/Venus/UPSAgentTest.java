/*
 * Three tests of the UPS agent. The first starts UPSAgent.main on edited copies of the run/
 * settings, with the simulator as its unit. It records the two-letter commands the simulator
 * receives, runs the battery test from the window, checks what a UDP viewer shows, then changes
 * the unit's answer and expects a trap, the host script's log, the countdown window, a CS command
 * and event log lines. The second drives a UnitWatcher directly to check that cancel and the
 * return of the mains end the countdown. The third uses a network card as a remote unit. waitFor,
 * find and countdowns do the polling.
 */
package Venus;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.InstalledUps;
import com.galberio.VirtualUps;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.graph.AgentWindow;
import com.galberio.graph.ShutdownCounter;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.protocols.UdpLegacyClientTest;
import com.galberio.server.RielloServer;
import com.galberio.server.RielloUdpLegacyServer;
import com.galberio.util.EventLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import card.NetworkCard;
import upssim.UpsSimulator;

/** The agent as its start builds it, on the sample settings of run/ with the UPS simulator as its unit. */
class UPSAgentTest {

    /** The host shutdown script as Shutdown runs it, a link to the stand-in; the power-off command is the other stand-in. */
    static final Path LINK = Paths.get("ups_shut.sh");
    /**
     * If ALLUSERSPROFILE is unset, the null parent makes this a plain ups_shut.log in the working
     * folder.
     */
    static final File HOST_LOG = new File(System.getenv("ALLUSERSPROFILE"), "ups_shut.log");

    static {
        // Set in a static block, so the property is in place before any test body starts the
        // agent.
        System.setProperty("shutdown.poweroff", "stubs/poweroff");
    }

    @Test
    void aUnitIsServedToAViewerAndOnBatteryTrapsTheManagerAndRunsTheCountdownToTheShutdownOfTheUnitsAndTheHost() throws Exception {
        // the manager of the sample jupsmon.ini, on the unit's trap port of upsmon.ini
        DatagramSocket manager = new DatagramSocket(11162, InetAddress.getLoopbackAddress());
        // receive waits at most 5 s, then throws SocketTimeoutException, which fails the test.
        manager.setSoTimeout(5000);
        UpsSimulator unit = new UpsSimulator();
        final List<String> received = new Vector<String>();
        unit.baud = 0;
        // Each frame kind is wrapped so that its length and reply work unchanged, but every
        // request also records its characters 3 and 4; ISO_8859_1 maps each byte to one char, so a
        // request holding RS at bytes 3 and 4 adds RS.
        unit.kinds.replaceAll(kind -> new UpsSimulator.Frames() {
            public int length(byte[] bytes, int n) {
                return kind.length(bytes, n);
            }

            public byte[] reply(byte[] request) {
                received.add(new String(request, ISO_8859_1).substring(3, 5));
                return kind.reply(request);
            }
        });
        // Closed in the finally block.
        AutoCloseable line = unit.listen(34000);
        String ini = new String(Files.readAllBytes(Paths.get("run/upsmon.ini")), ISO_8859_1);
        // The agent reads upsmon.ini from the working folder; the copy switches UDP, DataLog and
        // SystemShutdownDelay from 1 to 0 and UPSShutdown from 0 to 1, and replace leaves a line
        // unchanged if the sample does not hold that exact text.
        Files.write(Paths.get("upsmon.ini"), ini.replace("UDP=1", "UDP=0").replace("DataLog=1", "DataLog=0")
                .replace("SystemShutdownDelay=1", "SystemShutdownDelay=0").replace("UPSShutdown=0", "UPSShutdown=1")
                .getBytes(ISO_8859_1));
        Files.copy(Paths.get("run/jupsmon.ini"), Paths.get("jupsmon.ini"), StandardCopyOption.REPLACE_EXISTING);
        // createSymbolicLink fails if the link already exists, so any link left by an earlier run
        // is removed first.
        Files.deleteIfExists(LINK);
        Files.createSymbolicLink(LINK, Paths.get("stubs/ups_shut.sh"));
        File eventLog = new File(EventLog.logPath);
        eventLog.getParentFile().mkdirs();
        // Both logs start empty, so the assertions see only this run's lines.
        eventLog.delete();
        HOST_LOG.delete();
        try {
            UPSAgent.main(new String[0]);
            // main returns once it has started the agent; a recorded RS shows that the agent is
            // polling the unit.
            waitFor(() -> received.contains("RS"));
            // the battery test, from the popup menu of the window's status icon
            AgentWindow window = (AgentWindow) find(null, Window.class, w -> w instanceof AgentWindow && w.isShowing());
            JLabel label = window.statusLabel;
            // A right-button press, flagged as a popup trigger and sent on the event thread, opens
            // the status icon's popup menu.
            SwingUtilities.invokeAndWait(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED,
                    0, InputEvent.BUTTON3_DOWN_MASK, 4, 4, 1, true, MouseEvent.BUTTON3)));
            AbstractButton test = (AbstractButton) find(null, AbstractButton.class, b -> "Battery test".equals(b.getText()));
            SwingUtilities.invokeAndWait(() -> test.doClick());
            // Checked at once, without waitFor, so the command must be received by the time
            // doClick returns.
            assertTrue(received.contains("TB"));
            // a viewer of the agent's UDP server (here on 33002) sees the unit as the agent holds it
            new RielloUdpLegacyServer(33002, UPSAgent.units).start();
            List<String> calls = new Vector<String>();
            UdpLegacyClient viewer = new UdpLegacyClient("127.0.0.1", 33002, 1, UdpLegacyClientTest.pane(calls), 1);
            new Thread(viewer).start();
            // Each call string is awaited in turn, for up to 15 s each.
            for (String shown : List.of("onInfoText[UPS SIMULATOR   ]", "setInputFrequency[49.8]", "setOutputFrequency[50.0]",
                    "setBatteryVoltage[27.0]", "setLoadPercents[25, 0, 0]", "setUpsOn[true]")) {
                waitFor(() -> calls.contains(shown));
            }
            viewer.stopPolling();

            // Changes the simulator's RS answer; the rest of the test expects the agent to read it
            // as the unit on battery.
            unit.gpser.put("RS", 11, 1, 4);
            DatagramPacket trap = new DatagramPacket(new byte[1500], 1500);
            manager.receive(trap);
            // The trap sent to the manager's port must carry specific trap 1.
            assertEquals(1, SnmpMessage.decodeTrap(Session.decodeAsn1(trap)).trap.specificTrap);
            waitFor(() -> HOST_LOG.length() > 100);
            // The log must hold a shutdown request line followed later by a power-off request
            // line, and must end with a newline.
            assertTrue(new String(Files.readAllBytes(HOST_LOG.toPath())).matches("(?s).*shutdown requested.*\n.*power-off requested.*\n"));
            assertTrue(find(null, Window.class, w -> w instanceof ShutdownCounter && w.isShowing()).isShowing());
            // CS must reach the unit, as the edited settings ask for a UPS shutdown.
            assertTrue(received.contains("CS"));
            String log = new String(Files.readAllBytes(eventLog.toPath()), ISO_8859_1);
            assertTrue(log.matches("(?s).*UPS 1: on battery\n.*System shutdown.\n.*Event log stopped\n"), log);
        } finally {
            manager.close();
            line.close();
            Files.delete(LINK);
            new File("upsmon.ini").delete();
            new File("jupsmon.ini").delete();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        }
    }

    @Test
    void cancelOrTheReturnOfTheMainsStopsTheCountdown() throws Exception {
        InstalledUps settings = new InstalledUps();
        settings.name = "UPS 2";
        settings.systemShutdownEnabled = true;
        settings.delayMinutes = 1;
        // UnitWatcher is an inner class, so it needs an enclosing UPSAgent.
        RielloServer watcher = new UPSAgent().new UnitWatcher(new VirtualUps(), settings);
        watcher.onBattery();
        ShutdownCounter counter = (ShutdownCounter) find(null, Window.class, w -> w instanceof ShutdownCounter && w.isShowing());
        Thread.sleep(1500);
        // With a one-minute delay, the countdown thread must still be alive after 1.5 s.
        assertEquals(1, countdowns());
        AbstractButton cancel = (AbstractButton) find(counter, AbstractButton.class, b -> "Cancel".equals(b.getText()));
        SwingUtilities.invokeAndWait(() -> cancel.doClick());
        waitFor(() -> countdowns() == 0);
        // Cancel disposes the counter window as well as ending the thread.
        assertFalse(counter.isDisplayable());

        watcher.offBattery();
        watcher.onBattery();
        // The mains return, then a new on-battery event starts exactly one fresh countdown.
        assertEquals(1, countdowns());
        watcher.offBattery();
        waitFor(() -> countdowns() == 0);
    }

    @Test
    void aRemoteUnitOnBatteryAtItsCardRunsTheCountdownUntilTheMainsReturnAndRaisesItsBatteryLow() throws Exception {
        // The card serves on port 33000 and reports on battery with an input frequency of 503,
        // which the agent reads as 50.3.
        NetworkCard card = new NetworkCard(33000);
        card.start();
        card.ups.onBattery = true;
        card.ups.inputFrequency = 503;
        InstalledUps settings = new InstalledUps();
        settings.name = "UPS 3";
        settings.connectionType = 3;
        settings.ipAddress = "127.0.0.1";
        settings.deviceNumber = 1;
        settings.systemShutdownEnabled = true;
        settings.delayMinutes = 1;
        VirtualUps ups = new VirtualUps();
        UPSAgent agent = new UPSAgent();
        // The agent's delay is set to 1 before connect, so it is in use from the first poll.
        agent.delay = 1;
        ups.addServer(agent.new UnitWatcher(ups, settings));
        agent.connect(ups, settings);
        waitFor(() -> countdowns() == 1);
        card.ups.onBattery = false;
        waitFor(() -> countdowns() == 0);
        assertEquals(50.3f, ups.reading);
        card.ups.batteryLow = true;
        waitFor(() -> ups.alarmed);
        card.ups.batteryLow = false;
        waitFor(() -> !ups.alarmed);
    }

    /**
     * Counts live countdown threads across the whole JVM, so a countdown still running from
     * another test counts as well.
     */
    private static long countdowns() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof UPSAgent.DeathThread && t.isAlive()).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms, at most 150 times (about 15 s), then checks once more, so a
        // condition that turns true on the last round still passes.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first component of the type that matches, in the given container or in every window. */
    private static <T extends Component> Component find(Container in, Class<T> type, Predicate<T> test) throws Exception {
        // Up to 50 rounds, 100 ms apart, so a window or item has about 5 s to appear.
        for (int i = 0; i < 50; i++) {
            Vector<Component> todo = new Vector<Component>(List.of(in != null ? new Component[] {in} : Window.getWindows()));
            while (!todo.isEmpty()) {
                // Taking from the head while appending children searches breadth first, so the
                // shallowest match is returned.
                Component c = todo.remove(0);
                if (type.isInstance(c) && test.test(type.cast(c))) {
                    return c;
                }
                if (c instanceof Container) {
                    todo.addAll(List.of(((Container) c).getComponents()));
                }
            }
            Thread.sleep(100);
        }
        // No match within 5 s fails the test with the type's name.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
