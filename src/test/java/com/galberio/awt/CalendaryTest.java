package com.galberio.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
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

    private static void press(Container calendar, int x, int y) {
        ((MouseListener) calendar).mousePressed(new MouseEvent(calendar, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    }

    /**
     * Shows the calendar, which draws its cell borders into screen, clicks cell 17 and 18 (always
     * this month: the border of 17 is wiped) and cell 41 (always next month: the calendar turns the
     * page) and checks the date returned after each click. Presses on the header, the bottom margin
     * and, once farPage shows only days out of range, on the grid change nothing.
     */
    public static void assertPickedDatesReturned(Container calendar, Supplier<Date> date, BufferedImage screen, Runnable farPage) throws Exception {
        Frame frame = new Frame();
        frame.add(calendar);
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.pack();
                frame.setVisible(true);
                calendar.paint(calendar.getGraphics());
                int cellWidth = (calendar.getWidth() - 10) / 7, cellHeight = (calendar.getHeight() - 55) / 6;
                for (int index : new int[] { 17, 18, 41 }) {
                    press(calendar, 5 + index % 7 * cellWidth + cellWidth / 2, 50 + index / 7 * cellHeight + cellHeight / 2);
                    assertEquals(dayOfCell(index), String.format("%tF", date.get()));
                    if (index == 18) {
                        assertEquals(SystemColor.control.getRGB(), screen.getRGB(5 + 3 * cellWidth + 7, 50 + 2 * cellHeight + 2));
                        assertEquals(Color.white.getRGB(), screen.getRGB(5 + 4 * cellWidth + 7, 50 + 2 * cellHeight + 2));
                    }
                }
                press(calendar, 100, 5);
                press(calendar, 100, calendar.getHeight() - 2);
                farPage.run();
                press(calendar, 5 + cellWidth / 2, 50 + cellHeight / 2);
                press(calendar, 100, 5);
            });
        } finally {
            frame.dispose();
        }
    }

    @Test
    void pickedDatesAreReturnedAndTheMonthButtonsStopAtTheYears() throws Exception {
        long now = System.currentTimeMillis(), days60 = 60 * 86400000L;
        BufferedImage screen = new BufferedImage(420, 300, BufferedImage.TYPE_INT_RGB);
        Calendary calendar = new Calendary(new Date(now - days60), new Date(now + days60)) {
            public Graphics getGraphics() {
                return screen.getGraphics();
            }
        };
        assertPickedDatesReturned(calendar, calendar::getDate, screen, () -> {
            calendar.months.select((calendar.months.getSelectedIndex() + 6) % 12);
            calendar.itemStateChanged(null);
        });
        calendar.months.select(0);
        calendar.years.select(0);
        calendar.new PreviousMonthListener().actionPerformed(null);
        assertEquals(0, calendar.months.getSelectedIndex());
        calendar.months.select(11);
        calendar.years.select(calendar.years.getItemCount() - 1);
        calendar.new NextMonthListener().actionPerformed(null);
        assertEquals(11, calendar.months.getSelectedIndex());
    }
}
