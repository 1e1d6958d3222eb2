/*
 * Shows a small window whose progress bar tracks the steps of one outgoing mail. The sending
 * thread calls setProgress with step numbers, and each update is posted to the Swing event thread.
 * Steps 1 to 7 show localized status text from the i18n/ManagerBundle bundle, and step 0 turns the
 * bar red and fills it as a failure. hideAfterDelay blocks its caller for five seconds and then
 * hides the window, so it belongs on the sending thread rather than the event thread.
 */
package com.galberio.email;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class EmailConf extends JFrame {

    private JProgressBar progressBar = new JProgressBar();

    public EmailConf(String recipient) {
        // With a null layout nothing sizes the bar automatically, so the setBounds call below is
        // what gives it a position and size.
        getContentPane().setLayout(null);
        setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4") + " " + recipient);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // The maximum of 7 equals the highest step number, so step 7 fills the bar.
        progressBar.setMaximum(7);
        progressBar.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smstart"));
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar);
        progressBar.setBounds(20, 20, 270, 40);
    }

    public final void setProgress(final int step) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The text starts as the current label, so a step outside 0 to 7 keeps the old
                // label while setValue still runs; the bar's range model clamps such a value, so
                // step 9 shows as 7.
                String text = progressBar.getString();
                switch (step) {
                    case 1:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend6");
                        break;
                    case 2:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend7");
                        break;
                    case 3:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend8");
                        break;
                    case 4:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend9");
                        break;
                    case 5:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend10");
                        break;
                    case 6:
                        // Step 6 reuses the smssend4 key, which also heads the window title.
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4");
                        break;
                    case 7:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend12");
                        break;
                    // The failure case returns early so that the shared setValue and setString
                    // after the switch don't replace the red failure label.
                    case 0:
                        progressBar.setForeground(Color.red);
                        progressBar.setValue(7);
                        progressBar.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend5"));
                        return;
                }
                progressBar.setValue(step);
                progressBar.setString(text);
            }
        });
    }

    /**
     * Sleeps on whatever thread calls it; on the event thread this would freeze the whole UI for
     * five seconds.
     */
    public final void hideAfterDelay() {
        try {
            Thread.sleep(5000);
            setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
