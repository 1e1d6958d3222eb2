package com.galberio.server;

/**
 * Listener of the events of one monitored UPS; a VirtualUps tells each registered server.
 */
public interface RielloServer {

    public void onBattery();

    public void offBattery();

    public void batteryDepleted(boolean fault);

    public void outputOverload(boolean fault);

    public void onBypass(boolean fault);

    public void generalFault(boolean fault);
}
