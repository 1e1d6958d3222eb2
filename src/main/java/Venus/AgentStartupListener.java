/*
 * Sends command code 5 to every configured unit, in the order they were configured, when the menu
 * item is chosen.
 */
package Venus;

import com.galberio.VirtualUps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AgentStartupListener implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        for (VirtualUps ups : UPSAgent.units) {
            ups.sendCommand(5);
        }
    }
}
