package com.galberio.nsio;

import java.util.HashSet;
import java.util.Set;

/**
 * State of the unit on the line: the decoders set and clear its alarms, and as their CommStatus it
 * follows the link. Each change is printed once, when it happens.
 */
public class Status implements CommStatus {

    private static final Set<String> active = new HashSet<String>();

    private static synchronized void change(String state, boolean on) {
        if (on ? active.add(state) : active.remove(state))
            System.out.println(state + (on ? "!" : " cleared"));
    }

    public static void dataReceived()     { change("Communication lost", false); }
    public static void setOverloaded()    { change("Overload", true); }
    public static void clearOverloaded()  { change("Overload", false); }
    public static void setAlarm()         { change("Alarm", true); }
    public static void clearAlarm()       { change("Alarm", false); }
    public static void setEnabled()       { change("Enabled", true); }
    public static void clearEnabled()     { change("Enabled", false); }
    public static void setPowerFailed()   { change("Power failure", true); }
    public static void clearPowerFailed() { change("Power failure", false); }

    public void onTimeout()    { change("Communication lost", true); }
    public void onResponse()   { dataReceived(); }
    public void onSync()       { }
    public void onReady()      { }
    public void onStop()       { }
    public void onDisconnect() { }
    public void onConnect()    { }
    public void onError()      { }
    public void onStart()      { }
    public void onReset()      { }
}
