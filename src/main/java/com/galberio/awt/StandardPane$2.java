package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//OK button

class StandardPane$2 implements ActionListener {
    private StandardPane pane;

    StandardPane$2(StandardPane pane) {
        this.pane = pane;
    }
    
        public void actionPerformed(ActionEvent ev) {

                        // OK hides the pane without disposing it, so it can be shown again.
                        pane.setVisible(false);
                }
}
