package com.galberio.awt;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

public class Splash extends Window implements Runnable {

    private Image image;

    /**
     * Constructor.
     * 
     * @param parent
     *            parent Frame
     * @param imageUrl
     *            url of splash image
     * @param width
     *            unused
     * @param height
     *            unused
     */

    public Splash(Frame parent, URL imageUrl, int width, int height) {

        super(parent);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        image = toolkit.getImage(imageUrl);

        // The constructor blocks until the image loads; a load failure is only printed and the
        // window still shows.
        MediaTracker mtracker = new MediaTracker(parent);
        mtracker.addImage(image, 0);

        try {
            //wait for asynchronous image loading to complete
            mtracker.waitForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the fixed 400 and 256, not the width and height parameters.
        Framer.center(this,400,256);

        setVisible(true);

        //start controlling thread (used to erase splash window after 5seconds)
        Thread thisThr = new Thread(this);
        thisThr.start();
    }

    //overridden update/paint method called by system whenever a repaint is
    //requested.
    public void update(Graphics g) {
        paint(g);
    }

    //draws splash image
    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    public void run() {

        try {

            //erase window after 5 seconds
            int j = 0;

            // Fifty steps of 100 ms give about 5 s; each repaint redraws the image.
            while (j++ < 50) {

                Thread.sleep(100);
                repaint();

            }

            // The window is hidden but not disposed.
            setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
