package com.galberio.awt;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StandardPane$5 implements ActionListener {
    private TextField textField;
    private StandardPane pane;

    StandardPane$5(StandardPane pane, TextField textField) {
        this.pane = pane;
        this.textField = textField;
    }
    
        /**
         * Dismisses the pane by hiding it; it is not disposed.
         */
        public void actionPerformed(ActionEvent ev) {

                        textField.getText();
                        pane.setVisible(false);
                }
}
