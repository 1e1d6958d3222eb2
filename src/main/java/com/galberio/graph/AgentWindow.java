/*
 * Shows one unit's state as four status icons above a scrolling event log, and takes the server's
 * event callbacks to update them. The icons start as OFF and change only when a callback runs;
 * overload and bypass events are accepted but change nothing. The public status label and log view
 * let other code add a popup menu and log entries.
 */
package com.galberio.graph;

import com.galberio.VirtualUps;
import com.galberio.awt.Framer;
import com.galberio.server.RielloServer;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AgentWindow extends JFrame implements RielloServer {

    /**
     * Loaded once per class from absolute classpath paths, shared by every window.
     */
    private static final ImageIcon ON = icon("on"), ALARM = icon("alarm"), OFF = icon("off");

    private JLabel linkLabel = new JLabel(OFF), eventLabel = new JLabel(OFF), warningLabel = new JLabel(OFF);

    /**
     * The status icon, which the agent's popup menu sits on.
     */
    public JLabel statusLabel = new JLabel(OFF);

    /**
     * Shows the agent's event log.
     */
    public EventLogView2 view = new EventLogView2();

    private VirtualUps ups;

    /**
     * @param ups the unit whose link and status the icons show
     */
    public AgentWindow(String title, VirtualUps ups) {
        super(title);
        this.ups = ups;
        JPanel icons = new JPanel();
        icons.add(linkLabel);
        icons.add(statusLabel);
        icons.add(eventLabel);
        icons.add(warningLabel);
        getContentPane().add(icons, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(view), BorderLayout.CENTER);
        Framer.place(this, 760, 200);
    }

    private static ImageIcon icon(String name) {
        return new ImageIcon(AgentWindow.class.getResource("/Venus/img/agent/" + name + ".png"));
    }

    @Override
    public final void onBattery() {
        // Shows ON while the unit is connected, otherwise OFF.
        linkLabel.setIcon(ups.connected ? ON : OFF);
    }

    @Override
    public final void offBattery() {
        // Connected and not alarmed gives ON, connected and alarmed gives ALARM, and not connected
        // gives OFF whatever the alarm flag.
        ImageIcon icon = ON;
        if (!ups.connected || ups.alarmed) {
            icon = OFF;
            if (ups.connected) {
                icon = ALARM;
            }
        }

        statusLabel.setIcon(icon);
    }

    @Override
    public final void outputOverload(boolean active) {
    }

    @Override
    public final void onBypass(boolean active) {
    }

    @Override
    public final void batteryDepleted(boolean active) {
        // Cleared events show ON rather than OFF, so after the first call the icon never returns
        // to its starting OFF state.
        eventLabel.setIcon(active ? ALARM : ON);
    }

    @Override
    public final void generalFault(boolean active) {
        warningLabel.setIcon(active ? ALARM : ON);
    }
}
