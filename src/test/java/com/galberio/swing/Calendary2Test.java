/*
 * Builds a Calendary2 spanning 60 days either side of now, with getGraphics drawing onto an
 * off-screen 420 by 300 image. It hands the calendar to the shared CalendaryTest check, along with
 * a step that moves the month combo six months on and wraps at twelve.
 */
package com.galberio.swing;

import static com.galberio.awt.CalendaryTest.assertPickedDatesReturned;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class Calendary2Test {

    @Test
    void pickedDatesAreReturned() throws Exception {
        long now = System.currentTimeMillis(), days60 = 60 * 86400000L;
        BufferedImage screen = new BufferedImage(420, 300, BufferedImage.TYPE_INT_RGB);
        Calendary2 calendar = new Calendary2(new Date(now - days60), new Date(now + days60)) {
            public Graphics getGraphics() {
                return screen.getGraphics();
            }
        };
        JComboBox months = (JComboBox) calendar.getComponent(0);
        // The step computes (index + 6) % 12, so month index 9 becomes 3.
        assertPickedDatesReturned(calendar, calendar::getDate, screen, () -> months.setSelectedIndex((months.getSelectedIndex() + 6) % 12));
    }
}
