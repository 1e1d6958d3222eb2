/*
 * Tests UdpLegacyClient against a NetworkCard on local UDP ports. In the first test, values the
 * card reports reach a recording pane built as a dynamic proxy, and the client's commands come
 * back as the byte frames the card received. In the second test, a port with nothing behind it
 * leads to communication lost, with the sockets the client opened along the way all closed again.
 */
package com.galberio.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import card.NetworkCard;
import com.galberio.graph.StandardPaneInterface;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** The client against the card stand-in on 127.0.0.1:33001 (the card manager's test holds 33000); the ports must be free (.ci/run gives the tests a private network namespace). */
public class UdpLegacyClientTest {

    /** A pane that records each call as name and arguments, e.g. "setAutonomy[35]". */
    public static StandardPaneInterface pane(final List<String> calls) {
        // Every interface method returns null, so the pane only records calls and never feeds
        // values back.
        return (StandardPaneInterface) Proxy.newProxyInstance(StandardPaneInterface.class.getClassLoader(),
            new Class<?>[] {StandardPaneInterface.class}, (proxy, method, args) -> {
                // For a method with no arguments, args is null and Arrays.toString gives "null",
                // e.g. "setX" becomes "setXnull".
                calls.add(method.getName() + Arrays.toString(args));
                return null;
            });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms and fails with "timed out" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }

    @Test
    void cardValuesReachThePaneAndCommandsReachTheCardAsFrames() throws Exception {
        NetworkCard card = new NetworkCard(33001);
        card.ups.onBattery = true;
        card.ups.operatingMode = "LI";
        card.start();
        final List<String> calls = new Vector<String>();
        UdpLegacyClient client = new UdpLegacyClient("127.0.0.1", 33001, 1, pane(calls), 1);
        new Thread(client).start();
        // Each expected call is waited for in turn, so their relative order is not checked.
        for (final String shown : new String[] {"onInfoText[UPS 3000 VA]", "onInfoText[FW 1.04]", "onInfoText[SN0001]",
                "setInputVoltages[231, 0, 0]", "setLoadPercents[42, 0, 0]", "setInputFrequency[49.9]", "setAutonomy[35]",
                "setBatteryVoltage[54.6]", "setTemperature[31.5]", "setOutputCurrents[6, 0, 0]", "setUpsOn[true]",
                "setOnBattery[true]", "setOnline[false]", "setLineInteractive[true]", "setControlsEnabled[true]"}) {
            waitFor(() -> calls.contains(shown));
        }
        client.sendFlag(120, true);
        client.sendTimedCommand(300, 5);
        client.sendRequest(5);
        // The broadcast address is taken from this property, so it has to be set before
        // broadcastSettings.
        System.setProperty("udp.broadcast", "127.255.255.255");
        client.broadcastSettings(new byte[] {127, 0, 0, 2, 0, 96, 53, 1, 2, 3, -1, 0, 0, 0});
        waitFor(() -> card.commands.size() == 4);
        client.stopPolling();
        // The 15 header bytes shared by the first three commands.
        String header = "0, 1, 0, 0, 0, 1, 0, 16, 0, 0, 0, 0, 0, 0, 0";
        assertEquals("[14, " + header + ", 0, 120, 0, 0]", Arrays.toString(card.commands.get(0)));
        // 300 is sent big-endian as 1, 44 (256 + 44), followed by 0, 5 for the 5.
        assertEquals("[14, " + header + ", 1, 44, 0, 5]", Arrays.toString(card.commands.get(1)));
        assertEquals("[15, " + header + "]", Arrays.toString(card.commands.get(2)));
        // The settings go out after a leading 17, exactly as passed in.
        assertEquals("[17, 127, 0, 0, 2, 0, 96, 53, 1, 2, 3, -1, 0, 0, 0]", Arrays.toString(card.commands.get(3)));
    }

    /** Four unanswered passes, each on a socket of its own, which it closes. */
    @Test
    void silentCardShowsCommunicationLost() throws Exception {
        // The count of open descriptors before the client starts.
        int open = new File("/proc/self/fd").list().length;
        final List<String> calls = new Vector<String>();
        UdpLegacyClient client = new UdpLegacyClient("127.0.0.1", 33009, 1, pane(calls), 1);
        new Thread(client).start();
        waitFor(() -> calls.contains("setControlsEnabled[false]"));
        // Fewer than 3 new descriptors after four passes shows that each pass closed its socket.
        assertTrue(new File("/proc/self/fd").list().length - open < 3);
        client.stopPolling();
        // No values arrived, so disabling the controls is the only call.
        assertEquals(Collections.singletonList("setControlsEnabled[false]"), calls);
    }
}
