/*
 * Holds the settings of one configured UPS as plain public fields, with no checks or behaviour of
 * its own. It can be serialized. The copy constructor duplicates every field one by one, so a
 * field added to the class must also be added there, or copies keep its default.
 */
package com.galberio;

import java.io.Serializable;

/**
 * One configured UPS, as kept in one [UPS_0n] section of upsmon.ini.
 */
public class InstalledUps implements Serializable {

    public String name, model, serialPort, ipAddress;

    /**
     * 0 local, 3 remote.
     */
    public int connectionType;

    public int deviceNumber, address, delayMinutes, rebootMinutes, upsShutdownDelay, upsRebootDelay, runtimeState, runtimeCounter;

    public boolean showWindow, systemShutdownEnabled, delayAfter, upsShutdownEnabled, upsRebootEnabled;

    public boolean message, broadcast, emailMessage;

    public int messageDelay, messageRate, snmpPort, snmpTrapPort;

    /**
     * All fields start as null, 0 or false.
     */
    public InstalledUps() {
    }

    /**
     * Copies all 25 fields. The String fields share their references with the source.
     */
    public InstalledUps(InstalledUps ups) {
        name = ups.name;
        model = ups.model;
        serialPort = ups.serialPort;
        ipAddress = ups.ipAddress;
        connectionType = ups.connectionType;
        deviceNumber = ups.deviceNumber;
        address = ups.address;
        delayMinutes = ups.delayMinutes;
        rebootMinutes = ups.rebootMinutes;
        upsShutdownDelay = ups.upsShutdownDelay;
        upsRebootDelay = ups.upsRebootDelay;
        runtimeState = ups.runtimeState;
        runtimeCounter = ups.runtimeCounter;
        showWindow = ups.showWindow;
        systemShutdownEnabled = ups.systemShutdownEnabled;
        delayAfter = ups.delayAfter;
        upsShutdownEnabled = ups.upsShutdownEnabled;
        upsRebootEnabled = ups.upsRebootEnabled;
        message = ups.message;
        broadcast = ups.broadcast;
        emailMessage = ups.emailMessage;
        messageDelay = ups.messageDelay;
        messageRate = ups.messageRate;
        snmpPort = ups.snmpPort;
        snmpTrapPort = ups.snmpTrapPort;
    }
}
