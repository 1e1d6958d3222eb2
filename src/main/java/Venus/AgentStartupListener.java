package Venus;

import com.galberio.VirtualUps;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

class AgentStartupListener extends MouseAdapter {

    private AgentStartup startup;

    AgentStartupListener(AgentStartup startup) {
        super();
        this.startup = startup;
    }

    /**
     * Sends command code 5 to every virtual UPS in the list.
     */
    public void mouseClicked(MouseEvent mouseevent) {
        UPSAgent agent = startup.agent;
        Iterator iterator = null;
        Vector vector = null;
        for (iterator = vector.iterator(); iterator.hasNext();) {
            VirtualUps virtualIps = (VirtualUps) iterator.next();
            virtualIps.sendCommand(5);
        }

    }
}
