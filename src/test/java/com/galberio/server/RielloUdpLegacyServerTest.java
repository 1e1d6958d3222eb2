package com.galberio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import card.NetworkCard;
import com.galberio.VirtualUps;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.protocols.UdpLegacyClientTest;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** An agent's unit fed by a card (33003) is served on 33002 to a remote agent's client; the ports must be free (.ci/run gives the tests a private network namespace). */
class RielloUdpLegacyServerTest {

    static void poll(final UdpLegacyClient client, final VirtualUps ups) {
        new Thread(() -> client.attach(ups)).start();
    }

    @Test
    void unitIsServedAndCommandsReachItsDriver() throws Exception {
        NetworkCard card = new NetworkCard(33003);
        card.ups.overload = true;
        card.ups.batteryLow = true;
        card.ups.ratedPower = 3000;
        card.start();
        VirtualUps unit = new VirtualUps();
        UdpLegacyClient link = new UdpLegacyClient("127.0.0.1", 33003, 1, null, 1);
        unit.connection = link;
        poll(link, unit);
        Vector<VirtualUps> units = new Vector<VirtualUps>();
        units.add(unit);
        new RielloUdpLegacyServer(33002, units).start();
        VirtualUps remote = new VirtualUps();
        UdpLegacyClient client = new UdpLegacyClient("127.0.0.1", 33002, 1, null, 1);
        poll(client, remote);
        // frequencies and battery voltage stay in tenths on the way through; a reply may be sent
        // while the unit is half updated, so the next ones are awaited
        String expected = "3000 SN0001 231 230 499.0 500.0 546.0 31.5 6 true true false OL";
        Callable<String> seen = () -> remote.ratedPower + " " + remote.deviceSerial + " " + remote.inputVoltage + " "
            + remote.outputVoltage + " " + remote.inputFrequency + " " + remote.outputFrequency + " " + remote.batteryVoltage + " "
            + remote.temperature + " " + remote.outputCurrent1 + " " + remote.overload + " " + remote.batteryLow + " "
            + remote.onBattery + " " + remote.operatingMode;
        for (int i = 0; i < 100 && !expected.equals(seen.call()); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, seen.call());
        client.sendFlag(60, true);
        client.sendRequest(5);
        UdpLegacyClientTest.waitFor(() -> card.commands.size() == 2);
        client.stopPolling();
        link.stopPolling();
        assertEquals("[14, 0, 1, 0, 0, 0, 1, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 60, 0, 0]", Arrays.toString(card.commands.get(0)));
        assertEquals(15, card.commands.get(1)[0]);
    }
}
