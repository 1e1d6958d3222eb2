/*
 * Opens a new setup window, built with false, each time its menu item is chosen.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetupAction implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        UPSetup setup = new UPSetup(false);
        setup.setVisible(true);
    }
}
