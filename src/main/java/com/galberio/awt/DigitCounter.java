package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.JComponent;

/**
 * Digital LCD counter. Allows to set the value to be displayed (limited to 4
 * digits (0000-9999) and smoothly animates the transition between values. Four
 * different 7 segments LCD imges can be selected.
 */

public class DigitCounter extends JComponent {

    /**
     * Ten 15x20 glyphs cut from one strip; the array index equals the digit 0-9 it shows.
     */
    private Image digitImages[];
    private int value;
    private int digitCount;
    /**
     * Value shown before the latest change; paint scrolls from its digits to those of value.
     */
    private int previousValue;
    /**
     * Vertical pixel offset used in the animation effect.
     */
    int scrollOffset;
    /** Reference to the animation thread. */
    private Thread animThread;
    /**
     * Creates an instance of the counter.
     *
     * @param none
     *            Unused
     * @param type
     *            Select one of 4 possible display types: 0-3
     */
    public DigitCounter(int none, int type) {

        value = 0;
        digitCount = 4;
        previousValue = 0;

        //get standard Toolkit
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        //load digit image strip from jar file
        Image digitStrip = null;

        //different display types are available
        switch (type) {
        // Only types 0-3 load a strip; the crop loop below reads from whichever strip was chosen
        // here.
        case 0:
            digitStrip = toolkit.getImage(this.getClass().getResource(
                    "/img/lcdbenz.PNG"));

            break;
        case 1:
            digitStrip = toolkit.getImage(this.getClass().getResource(
                    "/img/lcdbenzinv.PNG"));

            break;
        case 2:
            digitStrip = toolkit.getImage(this.getClass().getResource(
                    "/img/lcdorologio.PNG"));

            break;
        case 3:
            digitStrip = toolkit.getImage(this.getClass().getResource(
                    "/img/lcdgreen.PNG"));

            break;
        }

        //extract digit images from strip
        digitImages = new Image[10];

        for (int j = 0; j < digitImages.length; j++) {

            // Glyphs sit side by side, each 15 px wide, so digit 3 covers x 45 to 59 of the strip.
            CropImageFilter cropFilter = new CropImageFilter(j * 15, 0, 15, 20);
            FilteredImageSource filteredSource = new FilteredImageSource(digitStrip
                    .getSource(), cropFilter);
            digitImages[j] = createImage(filteredSource);
        }

        //resize component to fit digit strip

        setPreferredSize(new Dimension(digitCount * 15, 20));
    }

    /**
     * Renders the counter.
     *
     *
     * @param g
     *            The graphic context used to render.
     */
    public void paint(Graphics g) {

        // At rest every digit is drawn at y 0; the scroll offset is ignored.
        if (!animating) {

            for (int i = 0; i < digitCount; i++) {

                // Digit i counted from the left: for 4821 and i=1, 4821/100 is 48.21, truncated to
                // 48, and 48 % 10 gives 8.
                int digit = (int) (value / Math.pow(10, digitCount - i - 1)) % 10;
                g.drawImage(digitImages[digit], i * 15, 0, this);
            }

            return;

        } else {

            //animate

            for (int i = 0; i < digitCount; i++) {

                // The modulo is taken on the double before the cast; for 4821 and i=1, 48.21 % 10
                // is 8.21, cast to 8, the same as the line below.
                int digit1 = (int) (previousValue
                        / Math.pow(10, digitCount - i - 1) % 10);
                int digit2 = (int) (value / Math.pow(10, digitCount - i - 1)) % 10;

                // Only changed digits scroll: the old glyph rises by scrollOffset and the new one
                // follows 20 px below, reaching y 0 when the offset is 20.
                if (digit1 != digit2) {
                    g.drawImage(digitImages[digit1], i * 15, -scrollOffset, this);
                    g.drawImage(digitImages[digit2], i * 15, 20 - scrollOffset,
                            this);
                } else {
                    int digit = (int) (value / Math.pow(10, digitCount - i - 1))
                            % 10;
                    g.drawImage(digitImages[digit], i * 15, 0, this);
                }

            }

        }
    }

    /** Flag set during animation transitions */
    boolean animating = false;

    /**
     * Sets the value to be displayed. The display changes only if the new
     * value is different from the one already displayed. The transition is
     * animated from the old to the new value, if the display is not already
     * animating.
     *
     *
     * @param v
     *            The value to be displayed
     */
    public final void setValue(int v) {

        if (value != v) { //if value change

            //check if animation is ongoing
            if (animThread != null) {
                // While a transition runs, new values are dropped rather than queued, and value
                // keeps the one being animated to.
                if (animThread.isAlive()) {
                    return;
                }
            }

            //keep track of old value for animation
            previousValue = value;
            value = v;

            //start animation
            animThread = new Thread(new Runnable() {

                                        public void run() {
                                            // Offset and flag are set before the first repaint so
                                            // paint starts the transition at offset 0.
                                            scrollOffset = 0;
                                            animating = true;
                                            repaint();

                                            // Twenty one-pixel steps with 5 ms sleeps each,
                                            // roughly 100 ms per transition.
                                            while (scrollOffset < 20) {
                                                scrollOffset++;

                                                try {
                                                    Thread.sleep(5);
                                                } catch (InterruptedException e) {
                                                }

                                                repaint();
                                            }

                                            // No repaint follows; the last frame drawn at offset
                                            // 20 already matches the static layout.
                                            animating = false;

                                        }
                                    });
            animThread.start();

        } else {

            //even if value is the same force repaint
            repaint();

            return;
        }
    }
}
