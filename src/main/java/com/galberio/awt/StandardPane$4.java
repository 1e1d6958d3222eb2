package com.galberio.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StandardPane$4 extends WindowAdapter {
    private StandardPane pane;

    StandardPane$4(StandardPane pane) {
        this.pane = pane;
    }
    
        /**
         * Closing hides the pane without disposing it, so it can be shown again.
         */
        public void windowClosing(WindowEvent ev) {
                        pane.setVisible(false);
                }
}
