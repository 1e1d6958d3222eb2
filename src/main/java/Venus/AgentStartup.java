package Venus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Shows a frame and attaches click handlers to its label: a command to the UPS units, exit, setup
 * and viewer.
 */
class AgentStartup implements Runnable {

    UPSAgent agent;

    public void run() {
    	JFrame jframe = null;
        JLabel label = null;
        jframe.setVisible(true);
        // Every listener receives every click on the label, so a single click runs all four
        // handlers.
        label.addMouseListener(new AgentStartupListener(this));
        label.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent) {
                System.exit(0);
            }
        });

        label.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent) {
                UPSetup setup = new UPSetup(false);
                setup.setVisible(true);
            }
        });

        label.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent) {
                UPSViewer viewer = new UPSViewer();
                viewer.startClient();
            }
        });
    }
}
