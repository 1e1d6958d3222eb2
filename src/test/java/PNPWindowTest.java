import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import upssim.UpsSimulator;

/** The PnP line test window against the UPS simulator on a socat pty pair. */
class PNPWindowTest {

    private static void click(Button button) {
        for (ActionListener listener : button.getActionListeners()) {
            listener.actionPerformed(null);
        }
    }

    @Test
    void recognisesThePnpIdTogglesTheLinesAndSendsTheTestMessage() throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/ttyPNP0", "pty,raw,echo=0,link=target/ttyPNP1").start();
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream console = System.out;
        PrintStream errors = System.err;
        try {
            for (int i = 0; i < 50 && !new File("target/ttyPNP1").exists(); i++) {
                Thread.sleep(100);
            }
            UpsSimulator unit = new UpsSimulator();
            unit.pnp = "(\u0001$RUP0002\\SIM0000001\\UPS)".getBytes();
            unit.open("target/ttyPNP1");
            System.setOut(new PrintStream(seen, true));
            System.setErr(System.out);
            PNPWindow window = new PNPWindow("target/ttyPNP0");
            Button rts = (Button) window.getComponent(0);
            Button dtr = (Button) window.getComponent(1);
            click(rts);
            click(dtr);
            click((Button) window.getComponent(2));
            assertEquals("RTS: true", rts.getLabel());
            assertEquals("DTR: true", dtr.getLabel());
            window.dispose();
        } finally {
            System.setOut(console);
            System.setErr(errors);
            socat.destroy();
        }
        String out = seen.toString();
        assertTrue(out.contains("PnP String: (\u0001$RUP0002\\SIM0000001\\UPS)\nMO4\n"), out);
        assertTrue(out.contains("Sync execute: ciao\n") && out.contains("hello\n"), out);
        assertFalse(out.contains("Exception"), out);
    }
}
