package com.galberio.protocols;

import com.galberio.VirtualUps;

/**
 * Base for UPS protocol clients. run does nothing here, so a subclass must override it for a
 * thread to do work.
 */
public abstract class UpsProtocol implements Runnable {
    private int counter = 0;
    VirtualUps ups = null;
    boolean connected = true;
    boolean ready = true;
    boolean alive = true;
    boolean polling;
    Thread thread;

    public abstract void onStart();

    public abstract boolean isAvailable();

    public abstract void attach(VirtualUps ups);

    public abstract void onStop();

    public abstract void onDetach();

    @Override
    public void run() {
    }

    public abstract void sendRequest(int value);

    public abstract void sendFlag(int value, boolean flag);

    /**
     * Each runStateN forwards only to the matching enterStateN of the VirtualUps in ups, which
     * must be set before the call.
     */
    final void runState2() {
        this.ups.enterState2();
        int state = 2;
    }

    final void runState3() {
        this.ups.enterState3();
        int state = 3;
    }

    final void runState4() {
        this.ups.enterState4();
        int state = 4;
    }

    final void runState5() {
        this.ups.enterState5();
        int state = 5;
    }

    final void runState6() {
        this.ups.enterState6();
        int state = 6;
    }

    final void runState7() {
        this.ups.enterState7();
        int state = 7;
    }

    final void runState8() {
        this.ups.enterState8();
        int state = 8;
    }

    final void runState9() {
        this.ups.enterState9();
        int state = 9;
    }
}
