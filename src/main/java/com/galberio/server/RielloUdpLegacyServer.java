package com.galberio.server;

public class RielloUdpLegacyServer implements RielloServer {

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void setBatteryLow(boolean bool) {
    }

    @Override
    public final void setAlarm(boolean bool) {
    }

    @Override
    public final void setPowerFail(boolean bool) {
    }

    @Override
    public final void setShutdown(boolean bool) {
    }
}
