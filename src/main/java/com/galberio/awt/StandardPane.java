/*
 * A small owned dialog with one OK button; pressing OK or closing the window only hides it, so the
 * same instance can be shown again. The static fail helpers print one fixed line and end the whole
 * process.
 */
package com.galberio.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class StandardPane extends Dialog {

    public StandardPane(Frame owner) {
        super(owner);
        addWindowListener(new CloseListener());
        Button okButton = new Button("OK");
        okButton.addActionListener(new OkListener());
        add(okButton);
        pack();
    }

    /**
     * Fail method: generic error message+program termination
     * 
     * @param title
     *            Message text (not shown)
     */

    public static void fail(String title) {

        // Every call prints the same text; the argument never reaches the output.
        System.out.println("Window error!");

        // Ends the JVM with status 0, so no code after a call to fail runs, as in GSMModem after
        // its hang-up commands.
        System.exit(0);
    }

    /**
     * Behaves like the one-argument form: both message and delay are ignored and the process exits
     * at once.
     */
    public static void fail(String message, int delay) {

        System.out.println("Window error!");
        System.exit(0);
    }

    class CloseListener extends WindowAdapter {

        public void windowClosing(WindowEvent ev) {
            // Hides without disposing, so the dialog keeps its resources and can be shown again.
            setVisible(false);
        }
    }

    //OK button

    class OkListener implements ActionListener {

        public void actionPerformed(ActionEvent ev) {

            setVisible(false);
        }
    }

    class HideListener implements ActionListener {

        public void actionPerformed(ActionEvent ev) {

            setVisible(false);
        }
    }

    class TextFieldListener implements ActionListener {
        private TextField textField;

        /**
         * Keeps the field this listener reads when its action fires.
         */
        TextFieldListener(TextField textField) {
            this.textField = textField;
        }

        public void actionPerformed(ActionEvent ev) {

            textField.getText();
            setVisible(false);
        }
    }
}
