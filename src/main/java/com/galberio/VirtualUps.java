/*
 * Collects the readings of one UPS in public fields, grouped by the driver that fills them, and
 * turns the state changes the driver reports into calls on every registered RielloServer. The
 * driver calls the enterState methods; changes filters out repeats before the on and off methods
 * fan the call out over servers. Commands go the other way through the connection. It must be set
 * before sendCommand, shutdown or powerOff is called, since each of them dereferences it without a
 * check.
 */
package com.galberio;

import com.galberio.protocols.UpsProtocol;
import com.galberio.server.RielloServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Live image of one monitored UPS: its driver writes the values, the servers, logs and windows
 * read them; events go to the registered RielloServers and commands back to the driver.
 */
public class VirtualUps implements Runnable {

    /**
     * Driver that feeds this UPS and takes its commands.
     */
    public UpsProtocol connection;

    /**
     * Port streams of the driver.
     */
    public InputStream in;
    public OutputStream out;

    /**
     * Every server added here gets each event call; adding the same server twice makes it get each
     * call twice.
     */
    public Vector<RielloServer> servers = new Vector<RielloServer>();

    // GpserProtocol
    public String testNumber, upsModel, swVersion, operatingMode;
    public char upsType, identChar52, identChar53, identChar54, identChar56, identChar57, checksumMode;
    public int batteryCount, nominalValue7, nominalValue12, nominalValue20, nominalValue23, nominalValue26, nominalBatteryVoltage;
    public int diagnosticValue20, diagnosticValue23, diagnosticValue26, diagnosticValue29, diagnosticValue34, diagnosticValue36, diagnosticValue38;
    public int extraMeasurement1, extraMeasurement2;
    public int statusValue12, statusValue15, statusValue18, statusValue21, statusValue24, statusValue26, statusValue29, statusValue32, statusValue36, statusValue38, statusValue41;
    public int outputVoltage2, outputVoltage3, outputLoad2, outputLoad3, bypassVoltage2, bypassVoltage3;
    public byte diagnosticByte7, diagnosticByte8, diagnosticByte9, diagnosticByte10, diagnosticByte11;
    public boolean diagnosticByte8Bit1, diagnosticByte8Bit2, diagnosticByte10Bit2;
    public boolean statusFlag7Bit0, statusFlag7Bit1, statusFlag7Bit2, statusFlag7Bit3, statusFlag8Bit0, statusFlag8Bit1, statusFlag8Bit3;
    public boolean statusFlag9Bit0, statusFlag9Bit1, statusFlag9Bit2, statusFlag9Bit3, statusFlag10Bit0, statusFlag10Bit1, statusFlag10Bit2, statusFlag10Bit3;
    public boolean statusFlag11Bit1, statusFlag11Bit2, statusFlag11Bit3;
    public Vector<String> anomalies = new Vector<String>();
    public Vector<Integer> eepromData = new Vector<Integer>(), eepromAddresses = new Vector<Integer>();

    // GpserProtocolSPARC
    public String softwareVersion, alarmText;
    public char phaseType, identChar55, subType;
    public int identChar58;
    public int inputVoltage, inputCurrent, bypassVoltage, bypassCurrent, outputVoltage, outputCurrent, outputLoad, positiveBatteryVoltage, batteryTemperature, multiPhaseValue1, multiPhaseValue2;
    public int infoValue7, infoValue8, infoValue9, infoValue10, infoValue11, infoValue12, infoValue13, infoValue14, infoValue15, infoValue16, infoValue17, infoValue18, infoValue19, infoValue20, infoValue21, infoValue22, infoValue23, infoValue24, infoValue25, infoValue26;
    public int diagValue20, diagValue21, diagValue22, diagValue23, diagValue24, diagValue25, diagValue26, diagValue27, diagValue28, diagValue29, diagValue30, diagValue31, diagValue32, diagValue33, diagValue34, diagValue35, diagValue36, diagValue37, diagValue38;
    public byte statusByte7, statusByte8, statusByte9, statusByte10, statusByte11;
    public boolean statusByte8Bit1, statusByte8Bit2, statusByte10Bit2;
    public boolean alarm1Bit0, alarm1Bit1, alarm1Bit2, alarm1Bit3, alarm2Bit0, alarm2Bit1, alarm2Bit3;
    public boolean alarm3Bit0, alarm3Bit1, alarm3Bit2, alarm3Bit3, alarm4Bit0, alarm4Bit1, alarm4Bit2, alarm4Bit3, alarm5Bit1, alarm5Bit2, alarm5Bit3;
    public Vector<String> tl_Alarms = new Vector<String>();

    // HtserProtocol
    public int autonomy, batteryCapacity, shutdownTimeLeft, lineVoltage, load, phases, ratedVoltage, ratedFrequency, batteryRatedVoltage, ratedPower;
    public float lineFrequency;
    public boolean shutdownEnabled, batteryFault, batteryLow, batteryCharging, active;
    public String model, compatibility, registrationNumber;
    public char statusFlag;

    // SentryProtocol
    public char modelType, statusCode;
    public String status;
    public int powerRating, batteryAutonomy, batteryCharge, inputVoltage1, inputVoltage2, inputVoltage3, inputCurrent1, batteryCurrent, systemTemperature;
    public int bypassVoltage1, outputVoltage1;
    public float bypassFrequency;
    public boolean alarm, acPresent, acFail, flag20Set, flag26Clear, flag28Set, flag30Clear, flag32Set, bypassFail, lowBattery, commandBypass, overTemperature, shutdownInProgress, outputPowered, charging;

    // UdpLegacyClient
    public String deviceModel, deviceSerial, deviceFirmware;
    public int ratedCurrent, loadPower, loadPercent, batteryRuntime, outputCurrent1, outputCurrent2, outputCurrent3;
    public boolean statusOk, onBattery, bypassActive, fault, testRunning, shutdownActive, overload;

    public float inputFrequency, outputFrequency, batteryVoltage, temperature;

    // read by the web server, the agent window and the SNMP demo
    public int inputVoltageL1, inputVoltageL2, inputVoltageL3, outputVoltageL1, outputVoltageL2, outputVoltageL3, bypassVoltageL1, bypassVoltageL2, bypassVoltageL3;
    public int loadL1, loadL2, loadL3, autonomyMinutes;
    public String modelCode;
    public boolean upsOn, onBypass, replaceBattery, upsLocked, generalAlarm, generalFault, inputFault, inputAlarm, batteryDischarging;
    /**
     * connected is cleared by frameError; nothing in this class sets it back to true.
     */
    public boolean connected, alarmed;
    public int voltage1, voltage2, voltage3, mainVoltage, load1, load2, load3, power;
    public boolean eventActive, firstFlagSet;

    // read by the data log
    public String statusText;
    public int phaseA, phaseB, phaseC, level, timeSeconds, phaseR, phaseS, phaseT;
    public float reading;

    /**
     * Empty: the object does no work of its own when run as a thread.
     */
    public void run() {
    }

    public UpsProtocol getConnection() {
        return connection;
    }

    public void addServer(RielloServer server) {
        servers.addElement(server);
    }

    public void sendCommand(int command) {
        // Passes the command code straight to the driver; a null connection throws
        // NullPointerException.
        getConnection().sendRequest(command);
    }

    /**
     * Ends the link to the UPS.
     */
    public void shutdown() {
        getConnection().onDetach();
    }

    /**
     * Has the UPS switch off after the given delay.
     */
    public void powerOff(int delay) {
        // The delay and true are handed unchanged to the driver's sendFlag, which decides what
        // they mean on the wire.
        getConnection().sendFlag(delay, true);
    }

    public void addAlarm(String alarm) {
        // Alarms are appended in arrival order and are never removed or merged here, so a repeated
        // alarm is listed again.
        tl_Alarms.addElement(alarm);
    }

    public void addID(int id) {
        // The id goes into eepromData; eepromAddresses is not touched.
        eepromData.addElement(id);
    }

    /**
     * A reply that failed its check: the link is not to be trusted.
     */
    public void frameError() {
        // Only marks the link as down; the fields read so far keep their last values.
        connected = false;
    }

    /** The last state the driver reported of the event and of the three flags; null before any. */
    private final Boolean[] reported = new Boolean[4];

    /**
     * The drivers report every state at every poll: only the first report and a change reach the
     * servers.
     */
    private boolean changes(int flag, boolean on) {
        // Slot 0 holds the event and slots 1 to 3 the three flags. A null slot means nothing was
        // reported yet, so the first report passes whether it is on or off. Example: enterState4
        // twice, then enterState5. The first call stores true and returns true, the second finds
        // true again and returns false, and the third stores false and returns true. Servers
        // therefore see batteryDepleted(true), then batteryDepleted(false).
        if (reported[flag] != null && reported[flag] == on) return false;
        reported[flag] = on;
        return true;
    }

    /**
     * Each pair sets and clears one slot: 2 and 3 the event, 4 and 5 the first flag, 6 and 7 the
     * second, 8 and 9 the third.
     */
    public void enterState2() { if (changes(0, true)) eventOn(); }
    public void enterState3() { if (changes(0, false)) eventOff(); }
    public void enterState4() { if (changes(1, true)) firstFlagOn(); }
    public void enterState5() { if (changes(1, false)) firstFlagOff(); }
    public void enterState6() { if (changes(2, true)) secondFlagOn(); }
    public void enterState7() { if (changes(2, false)) secondFlagOff(); }
    public void enterState8() { if (changes(3, true)) thirdFlagOn(); }
    public void enterState9() { if (changes(3, false)) thirdFlagOff(); }

    /**
     * The on and off methods below notify the servers unconditionally and leave reported
     * untouched. Calling one directly, rather than through an enterState method, can repeat a
     * notice and does not change what the next enterState call treats as a change.
     */
    public void eventOn() {
        // The event reaches the servers as onBattery when on and as offBattery when off.
        for (RielloServer s : servers) s.onBattery();
    }

    public void eventOff() {
        for (RielloServer s : servers) s.offBattery();
    }

    /**
     * The first flag reaches the servers as batteryDepleted, the second as outputOverload and the
     * third as onBypass.
     */
    public void firstFlagOn() {
        for (RielloServer s : servers) s.batteryDepleted(true);
    }

    public void firstFlagOff() {
        for (RielloServer s : servers) s.batteryDepleted(false);
    }

    public void secondFlagOn() {
        for (RielloServer s : servers) s.outputOverload(true);
    }

    public void secondFlagOff() {
        for (RielloServer s : servers) s.outputOverload(false);
    }

    public void thirdFlagOn() {
        for (RielloServer s : servers) s.onBypass(true);
    }

    public void thirdFlagOff() {
        for (RielloServer s : servers) s.onBypass(false);
    }
}
