/*
 * Checks the link between a UpsProtocol driver and its VirtualUps in both directions, using two
 * recording fakes. Recorder logs each server callback and Driver logs each outgoing request, flag
 * and detach. The first test polls every driver state twice and compares the logs of both servers.
 * The second issues the unit's three commands and compares the driver's log.
 */
package com.galberio.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A driver's state changes reach every server of its VirtualUps once, however often the driver
 * reports the same state; the VirtualUps's commands
 * reach its driver.
 */
class UpsProtocolTest {

    /**
     * Logs each callback as its name plus the fault flag, so a list comparison checks the order,
     * the count and the flag of the notifications.
     */
    static class Recorder implements RielloServer {
        List<String> calls = new ArrayList<String>();
        public void onBattery() { calls.add("onBattery"); }
        public void offBattery() { calls.add("offBattery"); }
        public void batteryDepleted(boolean fault) { calls.add("batteryDepleted " + fault); }
        public void outputOverload(boolean fault) { calls.add("outputOverload " + fault); }
        public void onBypass(boolean fault) { calls.add("onBypass " + fault); }
        public void generalFault(boolean fault) { calls.add("generalFault " + fault); }
    }

    /**
     * attach only stores the unit in the inherited ups field and starts nothing. The first test
     * drives the runStateN methods this class inherits from UpsProtocol.
     */
    static class Driver extends UpsProtocol {
        List<String> sent = new ArrayList<String>();
        public void attach(VirtualUps ups) { this.ups = ups; }
        public void onStop() { }
        public void onDetach() { sent.add("detach"); }
        public void onStart() { }
        public boolean isAvailable() { return true; }
        public void sendRequest(int value) { sent.add("request " + value); }
        public void sendFlag(int value, boolean flag) { sent.add("flag " + value + " " + flag); }
    }

    @Test
    void stateChangesReachEveryServerOnce() {
        VirtualUps ups = new VirtualUps();
        Recorder first = new Recorder(), second = new Recorder();
        ups.addServer(first);
        ups.addServer(second);
        Driver driver = new Driver();
        driver.attach(ups);
        // Each state is run twice in a row, and the second run must add nothing; the
        // one-entry-per-state list below checks this.
        for (int poll = 0; poll < 2; poll++) driver.runState2();
        for (int poll = 0; poll < 2; poll++) driver.runState3();
        for (int poll = 0; poll < 2; poll++) driver.runState4();
        for (int poll = 0; poll < 2; poll++) driver.runState5();
        for (int poll = 0; poll < 2; poll++) driver.runState6();
        for (int poll = 0; poll < 2; poll++) driver.runState7();
        for (int poll = 0; poll < 2; poll++) driver.runState8();
        for (int poll = 0; poll < 2; poll++) driver.runState9();
        // Eight states give eight entries, in the order the states were run, and no generalFault
        // entry is expected.
        List<String> expected = List.of("onBattery", "offBattery", "batteryDepleted true", "batteryDepleted false",
                "outputOverload true", "outputOverload false", "onBypass true", "onBypass false");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
    }

    @Test
    void commandsReachTheDriver() {
        VirtualUps ups = new VirtualUps();
        Driver driver = new Driver();
        // The driver is set as the unit's connection directly rather than through attach, so only
        // the unit-to-driver direction is exercised.
        ups.connection = driver;
        ups.sendCommand(5);
        ups.powerOff(30);
        ups.shutdown();
        // sendCommand maps to sendRequest with the same value, powerOff(30) maps to sendFlag(30,
        // true), and shutdown maps to onDetach.
        assertEquals(List.of("request 5", "flag 30 true", "detach"), driver.sent);
    }
}
