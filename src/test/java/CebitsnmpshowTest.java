/*
 * Checks that a CebitUPS passes each change of its event and of its first flag to a registered
 * server only once, recording every call as a string.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galberio.server.RielloServer;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class CebitsnmpshowTest {

    @Test
    void eventsReachTheServersOnceAndTheFirstFlagEnds() {
        final Vector<String> calls = new Vector<String>();
        Cebitsnmpshow.CebitUPS ups = new Cebitsnmpshow.CebitUPS();
        ups.addServer(new RielloServer() {
            public void onBattery() { calls.add("onBattery"); }
            public void offBattery() { calls.add("offBattery"); }
            public void batteryDepleted(boolean fault) { calls.add("batteryDepleted " + fault); }
            public void outputOverload(boolean fault) { calls.add("outputOverload " + fault); }
            public void onBypass(boolean fault) { calls.add("onBypass " + fault); }
            public void generalFault(boolean fault) { calls.add("generalFault " + fault); }
        });
        // The second eventOn repeats the first and yields no second onBattery.
        ups.eventOn();
        ups.eventOn();
        ups.eventOff();
        // firstFlagOn calls generalFault and then batteryDepleted with true; the first
        // firstFlagOff repeats both with false, and the second adds nothing.
        ups.firstFlagOn();
        ups.firstFlagOff();
        ups.firstFlagOff();
        assertEquals("[onBattery, offBattery, generalFault true, batteryDepleted true, generalFault false, batteryDepleted false]", calls.toString());
    }
}
