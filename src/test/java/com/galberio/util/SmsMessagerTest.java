/*
 * Connects SmsMessager to a modem program through a socat pty pair under target/, one pair per
 * test. It reads the outcome from the SmsConf progress window whose title ends with the number.
 * One test answers with AtModem and expects success with the message recorded. The other leaves
 * the far end unanswered and expects the error text.
 */
package com.galberio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import atmodem.AtModem;

/** SMS through nsio.GSM to the AT-modem stand-in on a socat pty pair. */
class SmsMessagerTest {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n/ManagerBundle");
    /**
     * The socat process of the current test; line sets it and unplug ends it.
     */
    private Process socat;

    @AfterEach
    void unplug() throws Exception {
        socat.destroy();
        // Waits for socat to exit so its pty links are gone before the next test.
        socat.waitFor();
    }

    private void line(String program, String modem) throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + program, "pty,raw,echo=0,link=" + modem).start();
        // Waits up to 50 × 100 ms for socat to create the modem-side link, and goes on even if the
        // link never appears.
        for (int i = 0; i < 50 && !new File(modem).exists(); i++) {
            Thread.sleep(100);
        }
    }

    /** What the progress window of that number shows once the send is over. */
    private static String outcome(String number) throws InterruptedException {
        // The two end texts of a send: smssend3 on success and smssend2 on failure, as the two
        // tests expect.
        List<String> ends = List.of(BUNDLE.getString("smssend2"), BUNDLE.getString("smssend3"));
        String shown = "";
        // Checks every 100 ms, up to 600 times (about 60 s), until the bar shows one of the end
        // texts. The last text seen is returned, so a timeout gives whatever the bar showed last,
        // or an empty string.
        for (int i = 0; i < 600 && !ends.contains(shown); i++) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                // String.valueOf turns a null title into "null" instead of throwing.
                if (frame instanceof SmsConf && String.valueOf(frame.getTitle()).endsWith(number)) {
                    shown = ((JProgressBar) ((SmsConf) frame).getContentPane().getComponent(0)).getString();
                }
            }
        }
        return shown;
    }

    @Test
    void anSmsReachesTheModemWithTheNumberAndTextGiven() throws Exception {
        line("target/ttyGSM0", "target/ttyGSM1");
        AtModem modem = new AtModem();
        modem.open("target/ttyGSM1");
        SmsMessager.send("target/ttyGSM0", "+15550000", "AT", "AT+CMGS", "+15551234", "UPS on battery");
        assertEquals(BUNDLE.getString("smssend3"), outcome("+15551234"));
        assertEquals(List.of("+15551234: UPS on battery"), modem.messages);
    }

    @Test
    void aModemThatDoesNotAnswerTakesTheErrorPath() throws Exception {
        line("target/ttyGSM2", "target/ttyGSM3");
        SmsMessager.send("target/ttyGSM2", "+15550000", "AT", "AT+CMGS", "+15559876", "UPS on battery");
        assertEquals(BUNDLE.getString("smssend2"), outcome("+15559876"));
    }
}
