/*
 * Sets 4821 on a DigitCounter and paints it into a DebugGraphics subclass whose drawImage records
 * each image instead of drawing it. The recorded images are then compared with entries of the
 * private digitImages array, read by reflection.
 */
package com.galberio.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.jupiter.api.Test;

class DigitCounterTest {

    @Test
    void showsTheDigitsSet() throws Exception {
        DigitCounter counter = new DigitCounter(0, 0);
        counter.setValue(4821);
        // Painting happens 500 ms after setValue; the assertion needs the shown digits to be
        // current by then.
        Thread.sleep(500);
        List<Image> drawn = new ArrayList<>();
        counter.paint(new DebugGraphics(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB).getGraphics()) {
            public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
                drawn.add(image);
                return true;
            }
        });
        Field field = DigitCounter.class.getDeclaredField("digitImages");
        field.setAccessible(true);
        Image[] digits = (Image[]) field.get(counter);
        // Expects one image per digit, most significant first, with each image chosen by indexing
        // digitImages with the digit's value.
        assertEquals(List.of(digits[4], digits[8], digits[2], digits[1]), drawn);
    }
}
