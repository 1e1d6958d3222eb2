/*
 * Installs a RepaintManager that records each component asking to be repainted, then sets a charge
 * and a remaining time. It expects exactly two repaint requests, both from the status.
 */
package com.galberio.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

class ChargeStatusTest {

    @Test
    void newChargeAndTimeAreRepainted() {
        List<JComponent> dirty = new ArrayList<JComponent>();
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
            }
        });
        ChargeStatus status = new ChargeStatus();
        status.setCharge(100);
        status.setRemainingTime(35 * 60);
        // Passing null puts back a default manager, so later code does not record into this list.
        RepaintManager.setCurrentManager(null);
        assertEquals(List.of(status, status), dirty);
    }
}
