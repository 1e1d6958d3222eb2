package com.galberio.protocols;

import com.galberio.VirtualUps;

/**
 * Base for UPS protocol clients. run is the watchdog of the line: whoever attaches a driver starts
 * it as the driver's thread.
 */
public abstract class UpsProtocol implements Runnable {
    private int counter = 0;
    VirtualUps ups = null;
    boolean connected = true;
    boolean ready = true;
    boolean alive = true;
    boolean polling = true;
    public Thread thread;

    public abstract void onStart();

    public abstract boolean isAvailable();

    public abstract void attach(VirtualUps ups);

    public abstract void onStop();

    public abstract void onDetach();

    /**
     * Counts the seconds a reply is awaited; after three the UPS is marked not alive and the wait
     * ends.
     */
    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(1000);
                counter = polling ? 0 : counter + 1;
                if (counter > 3) {
                    alive = false;
                    polling = true;
                }
            }
        } catch (InterruptedException e) {
        }
    }

    public abstract void sendRequest(int value);

    public abstract void sendFlag(int value, boolean flag);

    /**
     * Each runStateN forwards only to the matching enterStateN of the VirtualUps in ups, which
     * must be set before the call.
     */
    final void runState2() {
        this.ups.enterState2();
    }

    final void runState3() {
        this.ups.enterState3();
    }

    final void runState4() {
        this.ups.enterState4();
    }

    final void runState5() {
        this.ups.enterState5();
    }

    final void runState6() {
        this.ups.enterState6();
    }

    final void runState7() {
        this.ups.enterState7();
    }

    final void runState8() {
        this.ups.enterState8();
    }

    final void runState9() {
        this.ups.enterState9();
    }
}
