/*
 * Checks that ModemConfigurator persists accepted init strings in modem.ser in the working
 * directory and reloads them. Each enter() opens a fresh dialog and clicks OK or Cancel through
 * the button's first listener. The file is deleted before and after, so earlier runs leave no
 * history behind.
 */
package com.galberio.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Button;
import java.awt.Frame;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModemConfiguratorTest {

    @AfterEach
    void forget() {
        new File("modem.ser").delete();
    }

    private static void enter(String init, boolean ok) {
        ModemConfigurator dialog = new ModemConfigurator(new Frame());
        dialog.init.setText(init);
        Button button = ok ? dialog.ok : dialog.cancel;
        // Calls the first registered listener directly, with a null event and no event dispatch.
        button.getActionListeners()[0].actionPerformed(null);
    }

    @Test
    void okSavesTheInitStringHistoryInOrderAndCancelDiscards() {
        new File("modem.ser").delete();
        for (String init : new String[] {"AT1", "AT2", "AT3", "AT4", "AT5"}) {
            enter(init, true);
        }
        enter("ATX", false);
        ModemConfigurator dialog = new ModemConfigurator(new Frame());
        assertEquals("AT5", dialog.init.getText());
        // The last accepted string becomes the init text and earlier ones follow newest first; the
        // cancelled ATX appears nowhere.
        assertArrayEquals(new String[] {"AT4", "AT3", "AT2", "AT1"}, dialog.history.getItems());
        dialog.dispose();
    }
}
