/*
 * center does the work; frame and place pass their arguments straight to it.
 */
package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Sizes a window and centres it on the screen.
 */
public class Framer {

    public static void center(Window w, int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        w.setSize(width, height);
        // Example: on a 1920 by 1080 screen a 600 by 400 window goes to (660, 340); a window
        // larger than the screen gets negative coordinates.
        w.setLocation((screen.width - width) / 2, (screen.height - height) / 2);
    }

    public static void frame(Window w, int width, int height) {
        center(w, width, height);
    }

    public static void place(Window w, int width, int height) {
        center(w, width, height);
    }
}
