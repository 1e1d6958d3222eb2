package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StandardPane$6 implements ActionListener {
    private StandardPane pane;

    StandardPane$6(StandardPane pane) {
        this.pane = pane;
    }
    
        /**
         * Hides the pane without disposing it; nothing else happens here.
         */
        public void actionPerformed(ActionEvent ev) {

                        pane.setVisible(false);
                }
}
