package com.galberio.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class CalendaryTest {

    /** The date in grid cell index of this month's page: weeks start on Sunday. */
    static String dayOfCell(int index) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, index - (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return String.format("%tF", day);
    }

    /**
     * Shows the calendar, clicks cell 17 (always this month) and cell 41 (always next month: the
     * calendar turns the page) and checks the date returned after each click.
     */
    public static void assertPickedDatesReturned(Container calendar, Supplier<Date> date) throws Exception {
        Frame frame = new Frame();
        frame.add(calendar);
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.pack();
                frame.setVisible(true);
                calendar.paint(calendar.getGraphics());
                int cellWidth = (calendar.getWidth() - 10) / 7, cellHeight = (calendar.getHeight() - 55) / 6;
                for (int index : new int[] { 17, 41 }) {
                    ((MouseListener) calendar).mousePressed(new MouseEvent(calendar, MouseEvent.MOUSE_PRESSED, 0, 0,
                            5 + index % 7 * cellWidth + cellWidth / 2, 50 + index / 7 * cellHeight + cellHeight / 2, 1, false));
                    assertEquals(dayOfCell(index), String.format("%tF", date.get()));
                }
            });
        } finally {
            frame.dispose();
        }
    }

    @Test
    void pickedDatesAreReturned() throws Exception {
        long now = System.currentTimeMillis(), days60 = 60 * 86400000L;
        Calendary calendar = new Calendary(new Date(now - days60), new Date(now + days60));
        assertPickedDatesReturned(calendar, calendar::getDate);
    }
}
