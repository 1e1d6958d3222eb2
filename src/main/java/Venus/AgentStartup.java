package Venus;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Shows the agent window and gives its status label the agent's popup menu: a command to the UPS
 * units, setup, viewer and exit, each on its own item.
 */
class AgentStartup implements Runnable {

    UPSAgent agent;

    AgentStartup(UPSAgent agent) {
        this.agent = agent;
    }

    public void run() {
        JLabel label = agent.window.statusLabel;
        agent.window.setVisible(true);
        JMenuItem item = new JMenuItem("Battery test");
        item.addActionListener(new AgentStartupListener());
        agent.menu.add(item);
        item = new JMenuItem("Setup");
        item.addActionListener(new SetupAction());
        agent.menu.add(item);
        item = new JMenuItem("Viewer");
        item.addActionListener(new ViewerAction(1));
        agent.menu.add(item);
        item = new JMenuItem("Exit");
        item.addActionListener(new ExitAction());
        agent.menu.add(item);
        label.addMouseListener(agent.new PopupListener());
    }
}
