package Venus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import card.NetworkCard;
import com.galberio.protocols.UdpLegacyClientTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The viewer against the card stand-in on 127.0.0.1:33004; the ports must be free (.ci/run gives the tests a private network namespace). */
class UPSViewerTest {

    static boolean shows(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel && text.equals(((JLabel) c).getText()) || c instanceof Container && shows((Container) c, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void windowShowsTheCardValuesPolledAtTheSettingsDelay() throws Exception {
        new NetworkCard(33004).start();
        final UPSViewer[] viewer = new UPSViewer[1];
        EventQueue.invokeAndWait(() -> viewer[0] = new UPSViewer(1));
        viewer[0].udpClient.setHost("127.0.0.1");
        viewer[0].udpClient.setPort(33004);
        long start = System.currentTimeMillis();
        viewer[0].startClient();
        UdpLegacyClientTest.waitFor(() -> shows(viewer[0].getContentPane(), "231 V") && shows(viewer[0].getContentPane(), "31.5 \u00b0C"));
        // the first reply (type 1) is followed by the poll delay of 3 s before the readings (type 4)
        assertTrue(System.currentTimeMillis() - start > 2500);
        viewer[0].udpClient.stopPolling();
        viewer[0].dispose();
    }
}
