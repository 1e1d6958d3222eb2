/*
 * A status strip with a text label, a progress bar and a Stop button, updated through
 * setStatusText and setProgress. Stop tells the manager to refresh its tree selection and to
 * stopBusy, then hides this panel. The panel keeps no state of its own beyond its three components
 * and the manager reference used by Stop.
 */
package Venus.manager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CommPanel extends JPanel {
	private javax.swing.JLabel statusLabel;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JButton stopButton;
        /**
         * Assigned at the end of the constructor; the Stop listener reads it only when clicked, so
         * the late assignment is enough.
         */
        private ManagerUI manager;

        public CommPanel(ManagerUI manager) {
            statusLabel = new JLabel();
            progressBar = new JProgressBar();
            stopButton = new JButton();

            statusLabel.setText("...");

            stopButton.setText("Stop");
            stopButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    CommPanel.this.manager.refreshTreeSelection();
                    CommPanel.this.manager.stopBusy();
                    CommPanel.this.setVisible(false);
                }
            });

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            // A stretchable leading gap, 141 preferred, pushes the label, bar and button to the
            // right edge, with 18 between each.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
                    layout.createSequentialGroup().addContainerGap(141, Short.MAX_VALUE).addComponent(statusLabel).addGap(18, 18, 18).addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(stopButton).addContainerGap()));
            // The non-resizable inner group gives the bar and the button the same height, and the
            // outer group aligns them to the label's bottom edge.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(statusLabel).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(stopButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

            this.manager = manager;
        }

	public final void setStatusText(String text) {
		statusLabel.setText(text);
	}

	/**
	 * The bar's model keeps the value inside its range, 0 to 100 unless that is changed, so 150
	 * shows as 100 and -5 as 0.
	 */
	public final void setProgress(int howMuch) {
		progressBar.setValue(howMuch);
	}
}
