/*
 * Advances a ProgressBar with maximum 10 and reads a pixel near the right edge after painting into
 * an image. After 9 advances the pixel is not green; after 11 it is green.
 */
package com.galberio.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ProgressBarTest {

    @Test
    void advancesToItsMaximum() {
        ProgressBar bar = new ProgressBar();
        bar.setMaximum(10);
        bar.setSize(100, 20);
        Frame frame = new Frame();
        frame.add(bar);
        // addNotify creates the native peers, so the bar is displayable without showing the frame.
        frame.addNotify();
        try {
            BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 9; i++) {
                bar.advance();
            }
            bar.paint(image.getGraphics());
            // x 97 of a 100-pixel bar lies beyond the filled part at 9 of 10.
            assertNotEquals(Color.green.getRGB(), image.getRGB(97, 10));
            bar.advance();
            bar.advance();
            bar.paint(image.getGraphics());
            assertEquals(Color.green.getRGB(), image.getRGB(97, 10));
        } finally {
            frame.dispose();
        }
    }
}
