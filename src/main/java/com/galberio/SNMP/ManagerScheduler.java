/*
 * Runs one background thread that aims a single SNMP session at one device at a time. On each pass
 * it takes work in a fixed order: queued traps first, then a pending node selection, then queued
 * pings, then periodic polling of the active device. Other threads feed it through scheduleTrap,
 * setNextMonitorable and schedulePing. The session callbacks report back: end and handleCommLost
 * set the shared responded flag that the loop's waits poll every 50 ms, and setFlag updates
 * progress. connectTo retargets the session and records the target in pingTarget; the write
 * methods wait until pingTarget names their host and the loop sleeps between polls before they
 * send.
 */
package com.galberio.SNMP;

import Io.ConfigConnection;
import Io.IRMSNMPManager;
import Io.IRMSTools;

import Venus.UPSnmp;
import Venus.manager.RespHandler;
import Venus.manager.SnmpTreeNode;

import com.galberio.UPSMib.UpsMib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * One instance is both the listener of its own Session (passed as this in connectTo) and the
 * Runnable of the thread its constructor starts. Each constructor sets one of upsnmp and tools and
 * leaves the other null, and most branches test upsnmp to choose between the two modes.
 */
public class ManagerScheduler implements IdleSnmpListener, Runnable
{

    /**
     * Set only by the IRMSTools constructor; connectTo uses it as the parent of the unknown-host
     * dialog and to build an IRMSNMPManager as response handler.
     */
    private IRMSTools tools;
    /**
     * Set only by the UPSnmp constructor; when null, progress updates, node selection, onConnected
     * and standard-MIB polling are all skipped.
     */
    private UPSnmp upsnmp;
    /**
     * Releases any pending wait by setting responded, and flags the lost connection on the main
     * panel. The session is closed only when a trap or ping is still queued. If findNodesByAddress returns
     * an empty Vector, no node is touched.
     */
    public final void handleCommLost(InetAddress address)
    {
        Vector nodes = UPSnmp.mainPanel.findNodesByAddress(address);
        SnmpTreeNode node;
        for(Iterator iterator = nodes.iterator(); iterator.hasNext(); (node = (SnmpTreeNode)iterator.next()).setActive(true));
        System.out.println("managerscheduler: comm lost with device. Unreachable, wrong IP or powered off.");
        if(!trapQueue.isEmpty() || !pingQueue.isEmpty())
            session.close();
        responded = true;
        UPSnmp.mainPanel.keepBusy = true;
    }

    @Override
    public final void end()
    {
        // The queue also runs empty while a walk is still being queued (session not busy): the
        // wait goes on, the answer to the walk's last object ends it (RespHandler).
        if(session.busy)
            responded = true;
    }
    /**
     * Returns true while responded is false, which includes the time before any request, since the
     * field defaults to false.
     */
    @Override
    public final boolean isRepeating()
    {
        if(!responded)
            return true;
        else
            return false;
    }
    @Override
    public final void setFlag(int pending)
    {
        // Progress comes out as a percentage with integer division. For example, pending = 0 gives 100,
        // pending = 53 gives 5400 / 107 = 50, and pending = 107 gives 0; values above 107 give negative
        // results. Nothing is updated without UPSnmp.
        if(upsnmp != null)
        {
            // scales the reported value to a 0-100 percentage
            pingTarget.setValue((107 - pending) * 100 / 107);
            UPSnmp.mainPanel.progress = (107 - pending) * 100 / 107;
        }
    }
    /**
     * Reads the size without removing anything; run removes an entry only after its ping is
     * handled, so the entry being served still counts as queued.
     */
    public final boolean isPingQueueEmpty()
    {
        if(pingQueue.size() <= 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the monitorable that polling reconnects to; null until run takes the first
     * selection.
     */
    public final SnmpMonitorable getActiveMonitorable()
    {
        return activeMonitorable;
    }

    /**
     * Cleared by stop; the loop tests it only at the top of each pass.
     */
    private boolean running = true;
    private SnmpMonitorable activeMonitorable = null;

    @Override
    public void run()
    {
        // A pass serves one trap or one selection and restarts, or serves one ping and then falls
        // through to polling and the idle sleep, or only polls. Any exception thrown in a pass is
        // printed and the loop goes on.
        while(running) 
            try
            {
                if(!trapQueue.isEmpty())  //gestione allarmi!
                {
                    // The previous target's session is closed before the trap host is connected;
                    // connectTo then reuses the same Session object through setPeer.
                    if(session != null)
                        session.close();
                    // connectTo leaves pingTarget unchanged when the name does not resolve, which
                    // the identity check below detects.
                    connectTo(trapQueue.firstElement());
                    // a host that is not found has no session to walk: its trap is dropped
                    if(pingTarget != trapQueue.firstElement())
                    {
                        trapQueue.remove(0);
                        continue;
                    }
                    // The text comes from key trap1 of the i18n/ManagerBundle resource bundle.
                    UPSnmp.getMainWindow().log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap1"));
                    // responded is cleared before the walk starts so that a value left from an
                    // earlier request does not end the wait below; the handler is reset for the
                    // same reason.
                    responded = false;
                    respHandler.reset();
                    // armed again for this walk: a walk between (a selection's, an earlier trap's)
                    // may have taken the flag, and only its end releases the wait below
                    trapQueue.firstElement().trapPending = true;

                    // The call returns before the answers are in, which is why the loop below
                    // waits on responded.
                    session.walk("upsAlarmTable", "upsShutdownType.0");
                    
                    try
                    {
                        // This wait ends only when something sets responded: end,
                        // handleCommLost, setNextMonitorable, or code elsewhere writing the public
                        // field. An interrupt leaves the wait early, and the trap is still removed
                        // below.
                        for(; !responded; Thread.sleep(50L));
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        
                    }
                    // Removed only after the wait, so scheduleTrap calls made meanwhile queue
                    // behind it and the head stays the trap being served.
                    trapQueue.remove(0);
                    // Restarts the pass, so further queued traps are served before any selection,
                    // ping or poll.
                    continue;
                }
                // Reached only when no trap is queued; setNextMonitorable stores the node here and
                // sets responded so that an open wait lets go.
                if(nextMonitorable != null) //gestione seleziona nodo!
                {
                    if(session != null)
                    {
                        // The node of the outgoing target is refreshed before its session closes.
                        pingTarget.node.refresh();
                        session.close();
                    }
                    // activeMonitorable is the target that polling reconnects to on every cycle.
                    // A node selected during the walk below is taken on the next pass.
                    activeMonitorable = nextMonitorable;
                    nextMonitorable = null;
                    connectTo(activeMonitorable);
                    if(upsnmp != null)
                        upsnmp.selectNode(activeMonitorable.node);
                    // Nodes already initialized are not walked again unless setNextMonitorable set
                    // forceRefresh. Without UPSnmp the walk gets device type 11, which matches
                    // neither case 10 nor case 12 in walk and so takes its default branch.
                    if(!activeMonitorable.node.initialized || activeMonitorable.forceRefresh)
                       if (upsnmp != null)
                           walk(UPSnmp.getSelectedNode().deviceType);
                       else
                           walk(11);
                    // Skips polling and the idle sleep for this pass.
                    continue;
                }
                if(!pingQueue.isEmpty()) //gestione ping!!!
                {
                    // The head is read but left in the queue until handled, so isPingQueueEmpty
                    // stays false meanwhile.
                    SnmpMonitorable monitorable = pingQueue.firstElement();
                    // Identity comparison: the session is retargeted only when the queued object
                    // is not the one already connected, so back-to-back pings of the same
                    // monitorable reuse the connection.
                    if(monitorable != pingTarget)
                    {
                        if(session != null)
                        {
                            pingTarget.node.refresh();
                            session.close();
                        }
                        connectTo(monitorable);
                    }
                    // An initialized node without forceRefresh gets no request; its entry is just
                    // removed below.
                    if(!monitorable.node.initialized || monitorable.forceRefresh)
                    {
                    boolean standardMib;
                    if(upsnmp != null)
                        standardMib = monitorable.node.usesStandardMib();
                    else
                        standardMib = false;
                    try
                    {
                        System.out.println("managerscheduler: eseguo ping");
                        responded = false;
                        // The ping time is stamped on the current target before the request goes
                        // out.
                        pingTarget.setDate(new Date());
                        // A standard-MIB node is pinged with one OID, any other node with two.
                        // Without UPSnmp, standardMib is always false.
                        if(standardMib)
                        {
                            Vector vector5 = new Vector();
                            vector5.addElement(new OID("1.3.6.1.2.1.33.1.6.1.0"));
                            session.getAsync(vector5);
                        }
                        else
                        {
                            Vector vector4 = new Vector();
                            vector4.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
                            vector4.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
                            session.getAsync(vector4);
                        }
                        // Same wait as in the trap branch, with no time limit; end, handleCommLost
                        // or setNextMonitorable release it.
                        for(; !responded; Thread.sleep(50L));
                    }
                    catch(Exception exception)
                    {
                        // Any failure, including an interrupted sleep, is printed, and the entry
                        // is still removed below.
                        exception.printStackTrace();
                    }
                }
                // No continue follows, so the same pass goes on to polling and the idle sleep.
                pingQueue.remove(0);
                }
                // Runs on every pass while polling is on and a selection has been taken, including
                // passes that just served a ping. The session is closed and reopened on
                // activeMonitorable each time, which also brings it back if a ping or trap had
                // moved it to another host.
                if(polling && activeMonitorable != null) //gestione polling!!!
                {
                    System.out.println("Polling di 1\u00c2\u00b0 livello");
                    pingTarget.node.refresh();
                    session.close();
                    connectTo(activeMonitorable);
                    // The standard-MIB test reads the node selected in UPSnmp, not
                    // activeMonitorable. Without UPSnmp the test is false and statusOids is sent,
                    // so pollOids, built only by the UPSnmp constructor, is never read in
                    // IRMSTools mode.
                    if(upsnmp != null && UPSnmp.getSelectedNode().usesStandardMib())       // sono SNMP-MIB
                    {
                        // fastPolling is read at each cycle, so enableFastPolling and
                        // disableFastPolling take effect on the next poll.
                        if(fastPolling)    // polling veloce accelerato
                        {
                            // Device type 10 gets 36 single-OID requests, type 12 gets 8, and any
                            // other type none.
                            switch(UPSnmp.getSelectedNode().deviceType)
                            {
                                case 10:
                                {
                                    Vector vector2 = new Vector();
                                    vector2.addElement(new OID("1.3.6.1.2.1.99.1.1.1.1.1"));
                                    session.getAsync(vector2);
                                    Vector vector3 = new Vector();
                                    vector3.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.2"));
                                    session.getAsync(vector3);
                                    Vector vector4 = new Vector();
                                    vector4.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.3"));
                                    session.getAsync(vector4);
                                    Vector vector5 = new Vector();
                                    vector5.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.4"));
                                    session.getAsync(vector5);
                                    Vector vector6 = new Vector();
                                    vector6.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.5"));
                                    session.getAsync(vector6);
                                    Vector vector7 = new Vector();
                                    vector7.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.6"));
                                    session.getAsync(vector7);
                                    Vector vector8 = new Vector();
                                    vector8.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.7"));
                                    session.getAsync(vector8);
                                    Vector vector9 = new Vector();
                                    vector9.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.8"));
                                    session.getAsync(vector9);
                                    Vector vector10 = new Vector();
                                    vector10.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.9"));
                                    session.getAsync(vector10);
                                    Vector vector11 = new Vector();
                                    vector11.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.10"));
                                    session.getAsync(vector11);
                                    Vector vector12 = new Vector();
                                    vector12.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.11"));
                                    session.getAsync(vector12);
                                    Vector vector13 = new Vector();
                                    vector13.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.12"));
                                    session.getAsync(vector13);
                                    Vector vector14 = new Vector();
                                    vector14.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.13"));
                                    session.getAsync(vector14);
                                    Vector vector15 = new Vector();
                                    vector15.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.14"));
                                    session.getAsync(vector15);
                                    Vector vector16 = new Vector();
                                    vector16.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.15"));
                                    session.getAsync(vector16);
                                    Vector vector17 = new Vector();
                                    vector17.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.16"));
                                    session.getAsync(vector17);
                                    Vector vector18 = new Vector();
                                    vector18.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.17"));
                                    session.getAsync(vector18);
                                    Vector vector19 = new Vector();
                                    vector19.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.1.18"));
                                    session.getAsync(vector19);
                                    Vector vector20 = new Vector();
                                    vector20.addElement(new OID("1.3.6.1.2.1.99.1.1.1.4.1"));
                                    session.getAsync(vector20);
                                    Vector vector21 = new Vector();
                                    vector21.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.2"));
                                    session.getAsync(vector21);
                                    Vector vector22 = new Vector();
                                    vector22.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.3"));
                                    session.getAsync(vector22);
                                    Vector vector23 = new Vector();
                                    vector23.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.4"));
                                    session.getAsync(vector23);
                                    Vector vector24 = new Vector();
                                    vector24.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.5"));
                                    session.getAsync(vector24);
                                    Vector vector25 = new Vector();
                                    vector25.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.6"));
                                    session.getAsync(vector25);
                                    Vector vector26 = new Vector();
                                    vector26.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.7"));
                                    session.getAsync(vector26);
                                    Vector vector27 = new Vector();
                                    vector27.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.8"));
                                    session.getAsync(vector27);
                                    Vector vector28 = new Vector();
                                    vector28.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.9"));
                                    session.getAsync(vector28);
                                    Vector vector29 = new Vector();
                                    vector29.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.10"));
                                    session.getAsync(vector29);
                                    Vector vector30 = new Vector();
                                    vector30.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.11"));
                                    session.getAsync(vector30);
                                    Vector vector31 = new Vector();
                                    vector31.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.12"));
                                    session.getAsync(vector31);
                                    Vector vector32 = new Vector();
                                    vector32.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.13"));
                                    session.getAsync(vector32);
                                    Vector vector33 = new Vector();
                                    vector33.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.14"));
                                    session.getAsync(vector33);
                                    Vector vector34 = new Vector();
                                    vector34.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.15"));
                                    session.getAsync(vector34);
                                    Vector vector35 = new Vector();
                                    vector35.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.16"));
                                    session.getAsync(vector35);
                                    Vector vector36 = new Vector();
                                    vector36.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.17"));
                                    session.getAsync(vector36);
                                    Vector vector37 = new Vector();
                                    vector37.addElement(new OID(".1.3.6.1.2.1.99.1.1.1.4.18"));
                                    session.getAsync(vector37);
                                    break;
                                }
                                case 12:
                                {
                                    Vector vector = new Vector();
                                    vector.addElement(new OID("1.3.6.1.4.1.534.1.6.1.0"));
                                    session.getAsync(vector);
                                    Vector vector1 = new Vector();
                                    vector1.addElement(new OID("1.3.6.1.4.1.534.1.6.4.0"));
                                    session.getAsync(vector1);
                                    Vector vector2 = new Vector();
                                    vector2.addElement(new OID("1.3.6.1.4.1.534.1.6.5.0"));
                                    session.getAsync(vector2);
                                    Vector vector3 = new Vector();
                                    vector3.addElement(new OID("1.3.6.1.4.1.534.1.6.6.0"));
                                    session.getAsync(vector3);
                                    Vector vector4 = new Vector();
                                    vector4.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.1"));
                                    session.getAsync(vector4);
                                    Vector vector5 = new Vector();
                                    vector5.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.2"));
                                    session.getAsync(vector5);
                                    Vector vector6 = new Vector();
                                    vector6.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.3"));
                                    session.getAsync(vector6);
                                    Vector vector7 = new Vector();
                                    vector7.addElement(new OID("1.3.6.1.4.1.534.1.6.8.1.3.4"));
                                    session.getAsync(vector7);
                                    break;
                                }

                                default:
                                    break;
                            }
                            // The 5 s pause follows the switch for every device type, including
                            // those with no extra requests, and comes before the regular poll list
                            // is sent.
                            Thread.sleep(5000L);
                        }
                        // All 12 pollOids go out in one request.
                        session.getAsync(pollOids);
                    }
                    else
                        session.getAsync(statusOids);
                }
                // idle stays true through this sleep and becomes false once it ends; the write
                // methods wait for it, so they send while this thread is between passes. With
                // pollInterval 0 the sleep has zero length.
                idle = true;
                Thread.sleep(pollInterval);
                idle = false;
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
    }

    /**
     * disabled is inverted into polling, and seconds becomes milliseconds with int arithmetic: 30
     * gives 30000. Values above 2147483 overflow, and a negative result makes the next idle sleep
     * throw IllegalArgumentException, which run prints before looping again.
     */
    public final void configurePolling(boolean disabled, int seconds)
    {
        polling = !disabled;
        pollInterval = seconds * 1000;
    }

    /**
     * Resolves the name first. On failure in IRMSTools mode it shows an error dialog and the
     * connection settings window, then returns. In UPSnmp mode it goes on, the second lookup
     * throws again, and the exception is printed at the end. In both cases pingTarget keeps its
     * old value, which callers compare against to detect the failure.
     */
    private void connectTo(SnmpMonitorable monitorable)
    {
        try
        {
            InetAddress.getByName(monitorable.name);
        }
        catch(UnknownHostException unknownhostexception)
        {
            if(tools != null)
            {
                JOptionPane.showMessageDialog(tools, monitorable.name + " doesn't exists. Please check your connection settings.", "IRMSTools", JOptionPane.ERROR_MESSAGE);
                ConfigConnection configconnection = new ConfigConnection(tools);
                configconnection.setVisible(true);
                return;
            }
        }
        try
        {
            Peer peer = new Peer(InetAddress.getByName(monitorable.name), monitorable.port);
            // The Session is created on the first connect, with this scheduler as its listener,
            // and the handler type follows the mode. Later calls change only the peer and reset
            // the handler, so the same handler object receives answers for every device.
            if(session == null)
            {
                session = new Session(peer, this);
                if(upsnmp != null)
                    respHandler = new RespHandler(UPSnmp.getMainWindow());
                else
                    respHandler = new IRMSNMPManager(tools);
                session.addHandler(respHandler);
            }
            else
            {
                session.setPeer(peer);
                respHandler.reset();
            }
            // The communities are stored in static SMI fields and are overwritten by each connect.
            SMI.GET_COMMUNITY = monitorable.getNode().readCommunity;
            SMI.SET_COMMUNITY = monitorable.getNode().writeCommunity;
            // pingTarget is set only after the session points at the new peer, so the host checks
            // in the write methods pass only once the retarget is done.
            pingTarget = monitorable;
            if(upsnmp != null)
                UPSnmp.onConnected();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Ends the loop at its next top-of-pass check and closes the session. A pass waiting on
     * responded keeps waiting until something sets it; after that no new pass starts.
     */
    public final void stop()
    {
        running = false;
        if(session != null)
            session.close();
    }

    /**
     * Read by the polling branch of run at each cycle; no request is sent here.
     */
    public final void enableFastPolling()
    {
        fastPolling = true;
    }

    public final void disableFastPolling()
    {
        fastPolling = false;
    }

    /**
     * Setting responded ends whichever wait is open, in run or in walk, so the loop reaches the
     * selection branch; a queued trap is still served first. With a null monitorable,
     * nextMonitorable is cleared and the forceRefresh write throws NullPointerException.
     */
    public final void setNextMonitorable(SnmpMonitorable monitorable, boolean forceRefresh)
    {
        nextMonitorable = monitorable;
        monitorable.forceRefresh = forceRefresh;
        responded = true;
    }

    /**
     * Entries are not deduplicated: scheduling the same monitorable twice queues it twice, and
     * each entry is served on its own pass. forceRefresh lives on the monitorable, so a later call
     * overwrites it for entries already queued.
     */
    public final void schedulePing(SnmpMonitorable monitorable, boolean forceRefresh)
    {
        System.out.println(new StringBuilder().append("managerscheduler: ").append(monitorable.name).append(" scheduled for ping").toString());
        pingQueue.add(monitorable);
        monitorable.forceRefresh = forceRefresh;
    }

    /**
     * trapPending is raised before queuing; run raises it again when the trap is served.
     */
    public final void scheduleTrap(SnmpMonitorable monitorable)
    {
        monitorable.trapPending = true;
        trapQueue.add(monitorable);
    }

    /**
     * Starts a full read of the current target and blocks the loop thread until responded is set,
     * then ends the main panel's busy state. Type 10 walks the UpsMib range, type 12 sends 40
     * single-OID gets, and any other type sends 8 single gets plus one 30-OID get. Called only
     * from run, on the loop thread.
     */
    private void walk(int deviceType)
    {
        try
        {
            System.out.println("walk");
            // responded is cleared first, so the wait at the end lasts until this walk is answered
            // or until setNextMonitorable or handleCommLost release it.
            responded = false;
            pingTarget.armed = true;
            pingTarget.setDate(new Date());
            switch (deviceType)
            {
                case 10:
                {
                    session.walk(UpsMib.walkStartName(), UpsMib.walkEndName());
                    break;
                }

                case 12:
                {
                    Vector vector = new Vector();
                    vector.addElement(new OID("1.3.6.1.4.1.534.1.1.1.0"));
                    session.getAsync(vector);

                    Vector vector1 = new Vector();
                    vector1.addElement(new OID("1.3.6.1.4.1.534.1.1.2.0"));
                    session.getAsync(vector1);

                    Vector vector2 = new Vector();
                    vector2.addElement(new OID("1.3.6.1.4.1.534.1.1.3.0"));
                    session.getAsync(vector2);

                    Vector vector3 = new Vector();
                    vector3.addElement(new OID("1.3.6.1.4.1.534.1.1.4.0"));
                    session.getAsync(vector3);

                    Vector vector4 = new Vector();
                    vector4.addElement(new OID("1.3.6.1.4.1.534.1.2.1.0"));
                    session.getAsync(vector4);
                    
                    Vector vector5 = new Vector();
                    vector5.addElement(new OID("1.3.6.1.4.1.534.1.2.2.0"));
                    session.getAsync(vector5);
                    
                    Vector vector6 = new Vector();
                    vector6.addElement(new OID("1.3.6.1.4.1.534.1.2.3.0"));
                    session.getAsync(vector6);
                    
                    Vector vector7 = new Vector();
                    vector7.addElement(new OID("1.3.6.1.4.1.534.1.2.4.0"));
                    session.getAsync(vector7);
                    
                    Vector vector8 = new Vector();
                    vector8.addElement(new OID("1.3.6.1.4.1.534.1.2.5.0"));
                    session.getAsync(vector8);
                    
                    Vector vector9 = new Vector();
                    vector9.addElement(new OID("1.3.6.1.4.1.534.1.2.6.0"));
                    session.getAsync(vector9);
                    
                    Vector vector10 = new Vector();
                    vector10.addElement(new OID("1.3.6.1.4.1.534.1.3.1.0"));
                    session.getAsync(vector10);

                    Vector vector11 = new Vector();
                    vector11.addElement(new OID("1.3.6.1.4.1.534.1.3.2.0"));
                    session.getAsync(vector11);

                    Vector vector12 = new Vector();
                    vector12.addElement(new OID("1.3.6.1.4.1.534.1.3.3.0"));
                    session.getAsync(vector12);

                    Vector vector13 = new Vector();
                    vector13.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.1"));
                    session.getAsync(vector13);

                    Vector vector14 = new Vector();
                    vector14.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.2"));
                    session.getAsync(vector14);

                    Vector vector15 = new Vector();
                    vector15.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.3"));
                    session.getAsync(vector15);

                    Vector vector16 = new Vector();
                    vector16.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.1"));
                    session.getAsync(vector16);

                    Vector vector17 = new Vector();
                    vector17.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.2"));
                    session.getAsync(vector17);

                    Vector vector18 = new Vector();
                    vector18.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.3.3"));
                    session.getAsync(vector18);

                    Vector vector19 = new Vector();
                    vector19.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.1"));
                    session.getAsync(vector19);

                    Vector vector20 = new Vector();
                    vector20.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.2"));
                    session.getAsync(vector20);

                    Vector vector21 = new Vector();
                    vector21.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.4.3"));
                    session.getAsync(vector21);

                    Vector vector22 = new Vector();
                    vector22.addElement(new OID("1.3.6.1.4.1.534.1.3.5.0"));
                    session.getAsync(vector22);

                    Vector vector23 = new Vector();
                    vector23.addElement(new OID("1.3.6.1.4.1.534.1.4.1.0"));
                    session.getAsync(vector23);

                    Vector vector24 = new Vector();
                    vector24.addElement(new OID("1.3.6.1.4.1.534.1.4.2.0"));
                    session.getAsync(vector24);

                    Vector vector25 = new Vector();
                    vector25.addElement(new OID("1.3.6.1.4.1.534.1.4.3.0"));
                    session.getAsync(vector25);

                    Vector vector26 = new Vector();
                    vector26.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.1"));
                    session.getAsync(vector26);

                    Vector vector27 = new Vector();
                    vector27.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.2"));
                    session.getAsync(vector27);

                    Vector vector28 = new Vector();
                    vector28.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.3"));
                    session.getAsync(vector28);

                    Vector vector29 = new Vector();
                    vector29.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.1"));
                    session.getAsync(vector29);

                    Vector vector30 = new Vector();
                    vector30.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.2"));
                    session.getAsync(vector30);

                    Vector vector31 = new Vector();
                    vector31.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.3.3"));
                    session.getAsync(vector31);

                    Vector vector32 = new Vector();
                    vector32.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.1"));
                    session.getAsync(vector32);
                    
                    Vector vector33 = new Vector();
                    vector33.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.2"));
                    session.getAsync(vector33);
                    
                    Vector vector34 = new Vector();
                    vector34.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.4.3"));
                    session.getAsync(vector34);
                    
                    Vector vector35 = new Vector();
                    vector35.addElement(new OID("1.3.6.1.4.1.534.1.4.5.0"));
                    session.getAsync(vector35);
                    
                    Vector vector36 = new Vector();
                    vector36.addElement(new OID("1.3.6.1.4.1.534.1.5.1.0"));
                    session.getAsync(vector36);
                    
                    Vector vector37 = new Vector();
                    vector37.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.1"));
                    session.getAsync(vector37);
                    Vector vector38 = new Vector();
                    vector38.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.2"));
                    session.getAsync(vector38);
                    Vector vector39 = new Vector();
                    vector39.addElement(new OID(".1.3.6.1.4.1.534.1.5.3.1.2.3"));
                    session.getAsync(vector39);
                    break;
                }

                default:
                {
                    // the session is marked not busy while the requests are queued
                    session.busy = false;
                    try
                    {
                        // Eight single-OID requests go first, one for each index 1 to 8 under the
                        // ...6.6 branch, followed by one request carrying the other 30 OIDs.
                        Vector vector5 = new Vector();
                        vector5.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.1"));
                        session.getAsync(vector5);
                                                          
                        Vector vector6 = new Vector();
                        vector6.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.2"));
                        session.getAsync(vector6);
                                                        
                        Vector vector7 = new Vector();
                        vector7.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.3"));
                        session.getAsync(vector7);
                                                        
                        Vector vector8 = new Vector();
                        vector8.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.4"));
                        session.getAsync(vector8);
                                                        
                        Vector vector9 = new Vector();
                        vector9.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.5"));
                        session.getAsync(vector9);
                                                        
                        Vector vector10 = new Vector();
                        vector10.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.6"));
                        session.getAsync(vector10);
                                                        
                        Vector vector11 = new Vector();
                        vector11.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.7"));
                        session.getAsync(vector11);
                                                        
                        Vector vector12 = new Vector();
                        vector12.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.6.8"));
                        session.getAsync(vector12);
                        Vector vector = new Vector();
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.3.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.1"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.2"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.3"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.4"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.5"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.6"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.7"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.8"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
                        vector.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
                        session.getAsync(vector);
                    }
                    catch(Exception exception2)
                    {
                        exception2.printStackTrace();
                    }
                    // busy is set back to true after queuing, whether or not a request threw, so
                    // end can release the wait once the queue empties again.
                    session.busy = true;
                    break;
                }
            }
            // stopBusy is called on UPSnmp.mainPanel whichever constructor built this scheduler.
            for(; !responded; Thread.sleep(50L));
            UPSnmp.mainPanel.stopBusy();
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    /**
     * Hands the vector to session.setAsync with a null second argument. Unlike the write methods
     * it waits neither for the target host nor for idle, and it needs a session from an earlier
     * connect.
     */
    public final void sendRequest(Vector<Object> vector)
        throws Exception
    {
        session.setAsync(vector, null);
    }

    /**
     * Starts true and is set true again for each inter-poll sleep; it stays false from the end of
     * that sleep until the next one begins.
     */
    private boolean idle = true;

    /**
     * Waits, with no time limit and without checking idle, until the session targets hostname,
     * then hands over to writeSwitchOn, which waits again for idle. pingTarget must already be
     * set, since its name is read at once. Interrupts are swallowed and the wait continues.
     */
    public final void switchOn(String hostname, int pdu, String community)
            throws SnmpResponseException
    {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname))
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        writeSwitchOn(hostname, pdu, community);
    }

    /**
     * Same host wait as switchOn, then writeTestOn; for pdu 2 the value 1 goes to
     * 1.3.6.1.4.1.5491.5.1.2.6.7.2.
     */
    public final void testOn(String hostname, int pdu, String community)
            throws SnmpResponseException
    {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname))
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        writeTestOn(hostname, pdu, community);
    }

    /**
     * Same host wait, then writeGroupOn; groupn becomes the last OID arc, so groupn 4 sets
     * 1.3.6.1.4.1.5491.5.1.2.6.4.4 to 1.
     */
    public final void groupOn(String hostname, int groupn, String community)
            throws SnmpResponseException
    {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname))
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        writeGroupOn(hostname, groupn, community);
    }

    /**
     * Same host wait, then writeGroupOff; groupn 4 sets 1.3.6.1.4.1.5491.5.1.2.6.4.4 to 0.
     */
    public final void groupOff(String hostname, int groupn, String community)
            throws SnmpResponseException
    {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname))
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        writeGroupOff(hostname, groupn, community);
    }

    /**
     * Same host wait, then writeSwitchOff; pdun 3 sets 1.3.6.1.4.1.5491.5.1.2.6.3.3 to 0.
     */
    public final void switchOff(String hostname, int pdun, String community)
            throws SnmpResponseException
    {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname))
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        writeSwitchOff(hostname, pdun, community);
    }

    /**
     * The wait ends once the session is connected to the host and the scheduler sleeps between
     * polls, so no poll closes the session under the write. It sends value 1 for the outlet OID
     * built from pdun; for example, pdun 3 gives
     * "1.3.6.1.4.1.5491.5.1.2.6.3.3". IOException and decode errors are printed, but
     * SnmpResponseException propagates and leaves currentHost set.
     */
    public final void writeSwitchOn(String hostname, int pdun, String community)
            throws SnmpResponseException {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname) || !idle) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        System.out.println("Via libera " + pingTarget.name);
        Vector vector = new Vector();
        String oid = "1.3.6.1.4.1.5491.5.1.2.6.3." + pdun;
        vector.addElement(new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(1L)));
        try {
            session.getFrom(vector, community);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (SnmpDecodeException snmpdecodeexception) {
            snmpdecodeexception.printStackTrace();
        }
        currentHost = null;
    }

    /**
     * Same host-and-idle wait as writeSwitchOn. pdun is appended as is, with no range check, as
     * the last arc under ...6.7; for example 5 gives 1.3.6.1.4.1.5491.5.1.2.6.7.5, sent with value
     * 1 and the given community.
     */
    public final void writeTestOn(String hostname, int pdun, String community)
            throws SnmpResponseException {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname) || !idle) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Vector vector = new Vector();
        String oid = "1.3.6.1.4.1.5491.5.1.2.6.7." + pdun;
        vector.addElement(new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(1L)));
        try {
            session.getFrom(vector, community);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (SnmpDecodeException snmpdecodeexception) {
            snmpdecodeexception.printStackTrace();
        }
        currentHost = null;
    }

    /**
     * Uses the same ...6.3 OID as writeSwitchOn but sends value 0 instead of 1.
     * SnmpResponseException leaves currentHost set; I/O and decode errors are printed and
     * currentHost is cleared.
     */
    public final void writeSwitchOff(String hostname, int pdun, String community)
            throws SnmpResponseException {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname) || !idle) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Vector vector = new Vector();
        String oid = "1.3.6.1.4.1.5491.5.1.2.6.3." + pdun;
        vector.addElement(new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(0L)));
        try {
            session.getFrom(vector, community);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (SnmpDecodeException snmpdecodeexception) {
            snmpdecodeexception.printStackTrace();
        }
        currentHost = null;
    }

    /**
     * Sends value 1 under ...6.4 with groupn as the last arc, after the host and idle wait; groupn
     * 2 gives 1.3.6.1.4.1.5491.5.1.2.6.4.2.
     */
    public final void writeGroupOn(String hostname, int groupn, String community)
            throws SnmpResponseException {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname) || !idle) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Vector vector = new Vector();
        String oid = "1.3.6.1.4.1.5491.5.1.2.6.4." + groupn;
        vector.addElement(new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(1L)));
        try {
            session.getFrom(vector, community);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (SnmpDecodeException snmpdecodeexception) {
            snmpdecodeexception.printStackTrace();
        }
        currentHost = null;
    }

    /**
     * Same OID rule as writeGroupOn, with value 0; groupn 2 clears 1.3.6.1.4.1.5491.5.1.2.6.4.2.
     */
    public final void writeGroupOff(String hostname, int groupn, String community)
            throws SnmpResponseException {
        currentHost = hostname;
        while (!pingTarget.name.equals(hostname) || !idle) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        Vector vector = new Vector();
        String oid = "1.3.6.1.4.1.5491.5.1.2.6.4." + groupn;
        vector.addElement(new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(0L)));
        try {
            session.getFrom(vector, community);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (SnmpDecodeException snmpdecodeexception) {
            snmpdecodeexception.printStackTrace();
        }
        currentHost = null;
    }
    /**
     * Created on the first connect in connectTo, as a RespHandler in UPSnmp mode or an
     * IRMSNMPManager otherwise; reset on each later connect and before each trap walk.
     */
    private SnmpRespHandler respHandler;
    /**
     * Off until configurePolling is called; the UPSnmp constructor turns it on.
     */
    private boolean polling;
    /**
     * Milliseconds slept between passes; zero until configurePolling.
     */
    private int pollInterval;
    private boolean fastPolling = false;
    /**
     * The monitorable the session is currently aimed at; set only by a successful connectTo and
     * null before the first one.
     */
    private SnmpMonitorable pingTarget;
    /**
     * A selection waiting for run; cleared when run takes it.
     */
    private SnmpMonitorable nextMonitorable;
    /**
     * First-in first-out list of monitorables to ping; the head stays in place while it is served.
     */
    private Vector<SnmpMonitorable> pingQueue = new Vector<>();
    /**
     * First-in first-out list of monitorables with a pending trap; served ahead of all other work
     * in run.
     */
    private Vector<SnmpMonitorable> trapQueue = new Vector<>();
    /**
     * Assigned once in connectTo and then retargeted with setPeer; null until the first connect.
     */
    private Session session;
    /**
     * Built only in UPSnmp mode; sent by standard-MIB polling.
     */
    private Vector<Object> pollOids;
    /**
     * Sent by polling when the standard-MIB path does not apply; 22 OIDs in IRMSTools mode, 30 in
     * UPSnmp mode.
     */
    private Vector<Object> statusOids;
    private Vector<Object> extraOids;
    /**
     * Handshake flag: the waits in run and walk clear it themselves and then poll it every 50 ms;
     * end, handleCommLost and setNextMonitorable set it.
     */
    public boolean responded;
    /**
     * Set by the switch, test and group methods while they wait and write; cleared after the write
     * returns normally or after a printed I/O or decode error.
     */
    public String currentHost;

    /**
     * Builds the 22-OID status list and starts the loop thread. polling stays false and
     * pollInterval 0 until configurePolling is called, so the loop serves only traps, selections
     * and pings and sleeps zero ms between passes. Any exception while building the list is
     * printed and the thread is not started.
     */
    public ManagerScheduler(IRMSTools tools)
    {
        this.tools = tools;

        try
        {
            statusOids = new Vector<>();
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.7.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
            Thread thread = new Thread(this);
            thread.start();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds 12 poll OIDs by name from UpsMib, a 30-OID status list and a 10-OID extra list, then
     * starts the loop. Any exception before the thread starts is printed and no thread runs.
     */
    public ManagerScheduler(UPSnmp upsnmp)
    {
        this.upsnmp = upsnmp;

        try
        {
            pollOids = new Vector<>();
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputPercentLoad.1")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputPercentLoad.2")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputPercentLoad.3")));
            pollOids.addElement(new OID(UpsMib.getOid("upsInputVoltage.1")));
            pollOids.addElement(new OID(UpsMib.getOid("upsInputVoltage.2")));
            pollOids.addElement(new OID(UpsMib.getOid("upsInputVoltage.3")));
            pollOids.addElement(new OID(UpsMib.getOid("upsInputFrequency.1")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputVoltage.1")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputVoltage.2")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputVoltage.3")));
            pollOids.addElement(new OID(UpsMib.getOid("upsOutputFrequency.0")));
            pollOids.addElement(new OID(UpsMib.getOid("upsBatteryVoltage.0")));
            statusOids = new Vector<>();
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.7.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.1.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.2.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.5.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.6.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.5.7.0"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.1"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.2"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.3"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.4"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.5"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.6"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.7"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.1.8"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.1"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.2"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.3"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.4"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.5"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.6"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.7"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.3.8"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.1"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.2"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.3"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.4"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.5"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.6"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.7"));
            statusOids.addElement(new OID("1.3.6.1.4.1.5491.5.1.2.6.4.8"));
            extraOids = new Vector<>();
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.4.1.0"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.1"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.2"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.3.4.1.2.3"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.3.1.0"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.1"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.2"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.4.4.1.2.3"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.4.2.0"));
            extraOids.addElement(new OID("1.3.6.1.4.1.534.1.2.2.0"));
            // The thread starts before configurePolling runs, so the first pass can still see
            // polling off and a zero interval.
            Thread thread = new Thread(this);
            thread.start();
            // Enables polling with mainPanel.delay taken as seconds; configurePolling multiplies
            // it by 1000.
            configurePolling(false, UPSnmp.mainPanel.delay);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
