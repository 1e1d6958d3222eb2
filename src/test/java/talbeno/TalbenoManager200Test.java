/*
 * Runs the TalbenoManager200 window against one NetworkCard that is started once for all tests.
 * Each test fills the shared table model's device list directly or through the window's buttons,
 * then polls until the manager's background work has changed the rows. The card, the manager and
 * the model are static and shared, so each test clears the device list first. Modal dialogs are
 * opened and answered through answer(), and every wait is bounded by waitFor.
 */
package talbeno;

import static org.junit.jupiter.api.Assertions.assertEquals;

import card.NetworkCard;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against the stand-in card on this machine's fixed ports (33000, 161, 21, 22); the ports must be free (.ci/run gives the tests a private network namespace). */
class TalbenoManager200Test {

    static NetworkCard card;
    static TalbenoManager200 manager;

    @BeforeAll
    static void start() throws Exception {
        // The loopback broadcast address reaches the card because its UDP socket is bound on every
        // address; it is set before the manager is created below.
        System.setProperty("talbeno.broadcast", "127.255.255.255");
        // The result of mkdirs is ignored, so a folder left from an earlier run is fine.
        new File(System.getenv("ALLUSERSPROFILE"), "Talbeno Manager").mkdirs();
        card = new NetworkCard(33000);
        card.start();
        card.startSnmp(161);
        // invokeAndWait blocks until the window is built on the event thread, so manager is set
        // before any test runs.
        EventQueue.invokeAndWait(() -> manager = new TalbenoManager200());
    }

    static TalbenoTableModel model() {
        return (TalbenoTableModel) TalbenoManager200.table.getModel();
    }

    /**
     * Adds a bare row holding only the address and returns that same object, so a test can set its
     * fields and later read what the manager wrote into it.
     */
    static Talbeno row(String ip) {
        Talbeno dev = new Talbeno();
        dev.ip = ip;
        model().devices.add(dev);
        return dev;
    }

    @Test
    void browseFindsTheCardAndFillsItsRow() throws Exception {
        // Tests share the model and may run in any order, so rows left by another test are removed
        // first.
        model().devices.clear();
        button("Browse").doClick();
        waitFor(() -> !manager.busy && model().devices.size() == 1);
        Talbeno dev = model().devices.get(0);
        // Joining the four fields lets one assertion report all of them on failure.
        assertEquals("127.0.0.1 card1 2.02 2", dev.ip + " " + dev.name + " " + dev.version + " " + dev.status);
    }

    @Test
    void snmpQueryFillsMacAndVersionsAndSilentCardIsProbed() throws Exception {
        model().devices.clear();
        Talbeno dev = row("127.0.0.1");
        Talbeno silent = row("127.0.0.2"); // no SNMP agent there: the UDP probe answers
        manager.queryDevice(dev);
        manager.queryDevice(silent);
        waitFor(() -> dev.status == 2 && silent.status == 2);
        // The six raw MAC bytes of the card (00 50 c2 12 34 ab) are expected as lowercase hex
        // pairs joined by dashes.
        assertEquals("00-50-c2-12-34-ab card1 2.02", dev.mac + " " + dev.name + " " + dev.version);
        assertEquals("card1 2.02", silent.name + " " + silent.version);
    }

    @Test
    void upgradeUploadsAndLogsInOnEverySelectedCard() throws Exception {
        File firmware = new File(System.getenv("ALLUSERSPROFILE"), "fw202_test.bin");
        // Two selected cards each receive one 70000-byte upload, so the FTP total checked below is
        // 2 × 70000 = 140000.
        Files.write(firmware.toPath(), new byte[70000]);
        FtpServer ftp = NetworkCard.startFtp("127.0.0.1,127.0.0.2", 21, new File(firmware.getParentFile(), "card"));
        NetworkCard.startSsh("127.0.0.1,127.0.0.2", 22);
        model().devices.clear();
        for (String ip : new String[] {"127.0.0.1", "127.0.0.2"}) {
            Talbeno dev = row(ip);
            // Status 2 is the value queryDevice leaves on a reachable card in the other test.
            dev.status = 2;
            dev.selected = true;
        }
        answer(button("Load firmware"), () -> {
            JFileChooser chooser = find(JFileChooser.class);
            chooser.setSelectedFile(firmware);
            chooser.approveSelection();
        });
        answer(button("Upgrade"), () -> find(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
        waitFor(() -> "Complete".equals(model().devices.get(0).statusMessage) && "Complete".equals(model().devices.get(1).statusMessage));
        assertEquals(140000, ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalUploadSize());

        firmware.delete(); // a file that can't be read sends nothing, not the file read before
        answer(button("Upgrade"), () -> find(JOptionPane.class).setValue(JOptionPane.OK_OPTION));
        // Nothing on screen changes to wait for, so a fixed pause is used, and the upload total
        // must still be 140000.
        Thread.sleep(3000);
        assertEquals(140000, ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalUploadSize());
    }

    /** Clicks a button that opens a modal dialog, then answers the dialog. */
    static void answer(AbstractButton button, Runnable answer) throws Exception {
        // invokeLater keeps the test thread free, because the click blocks the event thread until
        // its modal dialog is closed.
        EventQueue.invokeLater(button::doClick);
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Any showing window other than the manager is taken to be the dialog.
                if (window.isShowing() && window != manager) {
                    EventQueue.invokeAndWait(answer);
                    return true;
                }
            }
            return false;
        });
    }

    static AbstractButton button(String text) throws Exception {
        return find(manager.getContentPane(), AbstractButton.class, text);
    }

    static <T> T find(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window != manager) {
                T found = find(window, type, null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // A null text matches any instance of the type; a non-null text assumes the type is a
            // button.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        // The condition is tried once before sleeping, then up to 300 more times 100 ms apart,
        // about 30 seconds in all.
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(100);
            met = condition.call();
        }
        assertEquals(true, met);
    }
}
