package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Bar whose drawn width shownValue creeps one pixel per step toward a target; run never returns,
 * so the caller runs it on its own thread.
 */
public class ProgressBar extends Component implements Runnable {

    private int value;
    private int shownValue;
    /** Number of advance steps that fill the bar. */
    private int maximum = 100;

    private Graphics offscreenGraphics;
    private Image offscreenImage;

    //constructor
    public ProgressBar() {
    }

    public final void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    //create resources just before use
    public void addNotify() {

        super.addNotify();

        // The buffer is fixed at the size the component has when addNotify runs.
        offscreenImage = createImage(getSize().width, getSize().height);
        offscreenGraphics = offscreenImage.getGraphics();
    }

    //called to advance progress by one step

    public final void advance() {

        // The value stops at the maximum.
        value++;

        if (value > maximum) {
            value = maximum;
        }

        //force repaint
        repaint();

    }

    //thread entry point
    public void run() {

        //in this case the only thing the thread does is painting the progress
        //bar
        for (;;) { //infinite loop

            try {

                int newVal = 0;

                if ((newVal = (getSize().width * value) / maximum) != shownValue) {
                    Thread.sleep(20 / Math.abs(newVal - shownValue));
                } else {
                    Thread.sleep(20);
                }

                // shownValue moves one pixel per pass, so the bar slides toward newVal instead of
                // jumping.
                if (newVal > shownValue) {
                    shownValue = shownValue + 1;
                    repaint();
                }

                if (newVal < shownValue) {
                    shownValue = shownValue - 1;
                    repaint();
                }

            } catch (Exception e) {
                // Exceptions are printed and the loop continues; the thread never ends.
                e.printStackTrace();
            }
        }

    }

    //overridden update/paint method performed by the system when the object
    //is repainted
    public void update(Graphics g) {
        // Skips the background clear update may do; paint covers the whole area from the buffer.
        paint(g);
    }

    public void paint(Graphics g) {

        offscreenGraphics.setColor(Color.lightGray);
        offscreenGraphics.fill3DRect(0, 0, getSize().width, getSize().height,
                true);
        offscreenGraphics.setColor(Color.green);
        offscreenGraphics.fill3DRect(0, 0, (getSize().width * value) / maximum,
                getSize().height, true);
        offscreenGraphics.setColor(Color.white);

        // Copying one finished image avoids showing half-drawn frames.
        g.drawImage(offscreenImage, 0, 0, this);

    }
}
