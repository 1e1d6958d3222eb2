package com.galberio.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;

public class StandardPane extends Dialog {

    public StandardPane(Frame owner) {
        super(owner);
        addWindowListener(new StandardPane$1(this));
        Button okButton = new Button("OK");
        okButton.addActionListener(new StandardPane$2(this));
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

        int i;

        // Both overloads ignore their text, print one fixed line and exit with status 0.
        System.out.println("Window error!");
        i = 0;

        System.exit(i);
    }

    /**
     * delay is not used; behaves like fail(String).
     */
    public static void fail(String message, int delay) {

        System.out.println("Window error!");
        System.exit(0);
    }
}
