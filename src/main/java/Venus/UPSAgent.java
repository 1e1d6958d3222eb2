package Venus;

import com.galberio.InstalledUps;
import com.galberio.VirtualUps;
import com.galberio.graph.ShutdownCounter;
import com.galberio.util.EventLog;
import com.galberio.util.Shutdown;
import com.galberio.util.UpsApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Agent side: logs events, shuts down the virtual UPS units and powers off the host, with a
 * cancelable countdown.
 */
public class UPSAgent extends UpsApp {

    private DeathThread deathThread;

    //----- shutdown the system ------------------------------------------------------

    public final void shutdownSystem() {
        // Logs and shuts down the UPS units before powering off, so both happen while the system
        // is still up.
        log("System shutdown.");
        shutdownUps();
        Shutdown.powerOff();
    }
    //----- PopupListener ------------------------------------------------------------

    class PopupListener extends MouseAdapter {

        /**
         * Both press and release are checked because platforms differ in which event is the popup
         * trigger.
         */
        public void mousePressed(MouseEvent event) {
            showPopup(event);
        }

        public void mouseReleased(MouseEvent event) {
            showPopup(event);
        }

        private void showPopup(MouseEvent event) {
            if (event.isPopupTrigger()) {
                JPopupMenu menu = null;
                menu.show(event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    public static void log(String text) {
        // Does nothing when the event log is disabled.
        if (!eventLogEnabled) {
            return;
        } else {
            EventLog eventLog = null;
            eventLog.addEntry(true, " ", " ", text);
            return;
        }
    }

    /**
     * Stops the countdown only if it is still running. Calling it with no countdown started does
     * nothing.
     */
    public final void cancelShutdown() {
        if (deathThread != null) {
            if (deathThread.isAlive()) {
                deathThread.stop();
            }
        }
    }

    public final void shutdownUps() {
        Iterator iterator = null;
        VirtualUps virtualUps;
        if (eventLogEnabled) {
            EventLog eventLog = null;
            eventLog.stop();
        }
        Vector vector = null;
        for (iterator = vector.iterator(); iterator.hasNext(); virtualUps.shutdown()) {
            virtualUps = (VirtualUps) iterator.next();
        }

    }

    class DeathThread extends Thread {

        private UPSAgent agent;
        private ShutdownCounter counter;
        private VirtualUps ups;
        private int remaining;

        /**
         * Counts down one second per step, then optionally powers off the UPS after its delay,
         * then shuts the system down. Any exception ends it quietly.
         */
        public void run() {
            try {
                counter.setTotal(remaining);
                // Runs remaining times. For example, 3 sleeps three seconds and shows 2, 1, 0.
                while (0 < remaining--) {
                    DeathThread.sleep(1000L);
                    counter.setRemaining(remaining);
                }
                InstalledUps installedUps = null;
                if (installedUps.powerOffEnabled) {
                    ups.powerOff(installedUps.powerOffDelay);
                }
                agent.shutdownSystem();
            } catch (Exception exception) {
            }
        }
    }
}
