package Venus;

import com.galberio.VirtualUps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

class AgentStartupListener implements ActionListener {

    private AgentStartup startup;

    AgentStartupListener(AgentStartup startup) {
        super();
        this.startup = startup;
    }

    /**
     * Sends command code 5 to every virtual UPS in the list.
     */
    public void actionPerformed(ActionEvent actionevent) {
        UPSAgent agent = startup.agent;
        Iterator iterator = null;
        Vector vector = UPSAgent.units;
        for (iterator = vector.iterator(); iterator.hasNext();) {
            VirtualUps virtualIps = (VirtualUps) iterator.next();
            virtualIps.sendCommand(5);
        }

    }
}
