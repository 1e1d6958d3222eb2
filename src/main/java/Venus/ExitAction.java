/*
 * Ends the whole program with status 0 when its menu item is chosen.
 */
package Venus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitAction implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        System.exit(0);
    }
}
