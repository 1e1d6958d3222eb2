/*
 * Shows an always-on-top window that counts down to a system shutdown, with a label, a progress
 * bar and a Cancel button. Callers first call setTotal, which makes the total the bar's maximum
 * and fills the bar, then call setRemaining as the seconds run down.
 */
package com.galberio.graph;

import com.galberio.awt.Framer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Countdown to the system shutdown: the seconds left, and a Cancel button.
 */
public class ShutdownCounter extends JFrame {

    private JProgressBar bar = new JProgressBar();
    private JLabel label = new JLabel();

    /**
     * @param cancel told when Cancel is pressed; the window then closes
     */
    public ShutdownCounter(final ActionListener cancel) {
        super("Shutdown");
        JButton button = new JButton("Cancel");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The caller's listener runs first, and the window is disposed only after it
                // returns.
                cancel.actionPerformed(event);
                dispose();
            }
        });
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(bar, BorderLayout.CENTER);
        getContentPane().add(button, BorderLayout.SOUTH);
        setAlwaysOnTop(true);
        Framer.center(this, 300, 120);
    }

    public void setTotal(int seconds) {
        bar.setMaximum(seconds);
        setRemaining(seconds);
    }

    public void setRemaining(int seconds) {
        bar.setValue(seconds);
        label.setText("System shutdown in " + seconds + " s");
    }
}
