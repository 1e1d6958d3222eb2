package Venus;

import com.galberio.InstalledUps;
import com.galberio.VirtualUps;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpServer;
import com.galberio.graph.AgentWindow;
import com.galberio.graph.DataLogView;
import com.galberio.graph.ShutdownCounter;
import com.galberio.nsio.NETConnector;
import com.galberio.protocols.GpserProtocol;
import com.galberio.protocols.GpserProtocolSPARC;
import com.galberio.protocols.HtserProtocol;
import com.galberio.protocols.SentryProtocol;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.protocols.UpsProtocol;
import com.galberio.server.RielloServer;
import com.galberio.server.RielloUdpLegacyServer;
import com.galberio.server.WebServer;
import com.galberio.util.DataLog;
import com.galberio.util.EventLog;
import com.galberio.util.Shutdown;
import com.galberio.util.UpsApp;
import com.wws.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Agent side: logs events, shuts down the virtual UPS units and powers off the host, with a
 * cancelable countdown.
 */
public class UPSAgent extends UpsApp {

    private DeathThread deathThread;

    /**
     * The configured units, in the order of their [UPS_0n] sections of upsmon.ini.
     */
    static Vector<VirtualUps> units = new Vector<VirtualUps>();

    private static EventLog eventLog;

    AgentWindow window;

    /**
     * The popup menu of the agent window's status icon.
     */
    JPopupMenu menu = new JPopupMenu();

    private ShutdownCounter counter;

    UPSAgent() {
        super("UPSAgent");
    }

    /**
     * Reads jupsmon.ini and upsmon.ini in the working folder, joins each configured unit to its
     * driver, starts the logs and the servers the settings name, and shows the agent window.
     */
    public static void main(String[] args) throws Exception {
        UPSAgent agent = new UPSAgent();
        agent.loadCommonSettings(new ConfigFile("jupsmon.ini"));
        ConfigFile ini = new ConfigFile("upsmon.ini");
        agent.loadSystemSettings(ini);
        Vector<InstalledUps> installed = new Vector<InstalledUps>();
        for (int i = 0; ini.hasSection("UPS_0" + i); i++) {
            installed.addElement(readUps(ini, "UPS_0" + i));
            units.addElement(new VirtualUps());
            units.lastElement().model = installed.lastElement().name;
        }
        agent.window = new AgentWindow("UPSAgent", units.elementAt(0));
        if (eventLogEnabled) {
            eventLog = new EventLog("UPSAgent", agent.window.view);
        }
        for (int i = 0; i < units.size(); i++) {
            units.elementAt(i).addServer(agent.new UnitWatcher(units.elementAt(i), installed.elementAt(i)));
            units.elementAt(i).addServer(agent.window);
            agent.connect(units.elementAt(i), installed.elementAt(i));
        }
        if (dataLogEnabled) {
            new Thread(new DataLog(DataLogView.logPath, Integer.parseInt(ini.getValue("System", "DataLogRate")),
                    Integer.parseInt(ini.getValue("System", "DataLogMin")),
                    Integer.parseInt(ini.getValue("System", "DataLogMax")), units.elementAt(0))).start();
        }
        if (udpEnabled) {
            new RielloUdpLegacyServer(33000, units).start();
        }
        if (snmpEnabled) {
            SnmpServer snmp = new SnmpServer(installed.elementAt(0).snmpPort);
            snmp.setUps(units.elementAt(0));
            // the traps go to the managers of the setup's access list, on the unit's trap port
            StringTokenizer managers = new StringTokenizer(new ConfigFile("jupsmon.ini").getString("Java Acl", "serverlist"), "/");
            while (managers.hasMoreTokens()) {
                snmp.addManager(new Peer("", InetAddress.getByName(managers.nextToken()), installed.elementAt(0).snmpTrapPort));
            }
            units.elementAt(0).addServer(snmp);
            snmp.start();
        }
        if (httpEnabled) {
            WebServer web = new WebServer();
            web.units = units;
            new Thread(web).start();
        }
        if (wapEnabled) {
            WapServerStarter.units = units;
            new Thread(new WapServerStarter()).start();
        }
        SwingUtilities.invokeLater(new AgentStartup(agent));
    }

    /**
     * Reads the keys of one [UPS_0n] section that the agent uses, as the setup program writes them.
     */
    private static InstalledUps readUps(ConfigFile ini, String key) {
        InstalledUps ups = new InstalledUps();
        ups.name = ini.getString(key, "Name");
        ups.model = ini.getString(key, "Type");
        ups.connectionType = Integer.parseInt(ini.getString(key, "Connection"));
        ups.serialPort = ini.getString(key, "Port");
        ups.ipAddress = ini.getString(key, "IPAddress");
        ups.deviceNumber = Integer.parseInt(ini.getString(key, "Device"));
        ups.systemShutdownEnabled = ini.getString(key, "SystemShutdown").equals("1");
        ups.delayMinutes = Integer.parseInt(ini.getString(key, "SystemShutdownDelay"));
        ups.upsShutdownEnabled = ini.getString(key, "UPSShutdown").equals("1");
        ups.upsShutdownDelay = Integer.parseInt(ini.getString(key, "UPSShutdownDelay"));
        ups.snmpPort = Integer.parseInt(ini.getString(key, "Snmpport"));
        ups.snmpTrapPort = Integer.parseInt(ini.getString(key, "Snmptrapport"));
        return ups;
    }

    /**
     * Joins a unit to its link and polls it on a thread of its own: a remote unit through the UDP
     * client (which polls within attach, so attach gets a thread of its own), a local one through
     * the driver of its model key on its port (NET:host is the network connector; on a serial port
     * the event-driven GPSER driver).
     */
    void connect(final VirtualUps ups, InstalledUps installedUps) throws Exception {
        UpsProtocol driver;
        if (installedUps.connectionType == 3) {
            driver = new UdpLegacyClient(installedUps.ipAddress, 33000, installedUps.deviceNumber, null, delay);
        } else {
            String model = installedUps.model.toUpperCase();
            driver = model.startsWith("HTSER") ? new HtserProtocol()
                    : model.startsWith("SENTR") ? new SentryProtocol() : new GpserProtocol();
            if (installedUps.serialPort.startsWith("NET:")) {
                NETConnector net = new NETConnector(installedUps.serialPort.substring(4));
                ups.in = net.getInput();
                ups.out = net.getOutput();
            } else {
                SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(installedUps.serialPort).open("UPSAgent", 2000);
                port.setSerialPortParams(model.startsWith("96", 6) ? 9600 : 1200, SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                ups.in = port.getInputStream();
                ups.out = port.getOutputStream();
                if (driver instanceof GpserProtocol) {
                    driver = new GpserProtocolSPARC();
                    port.addEventListener((GpserProtocolSPARC) driver);
                    port.notifyOnDataAvailable(true);
                }
            }
            driver.thread = new Thread(driver);
            driver.thread.start();
        }
        ups.connection = driver;
        new Thread() {
            public void run() {
                if (ups.connection instanceof UdpLegacyClient) {
                    new Thread() {
                        public void run() {
                            ups.connection.attach(ups);
                        }
                    }.start();
                } else {
                    ups.connection.attach(ups);
                }
                while (true) {
                    feed(ups);
                    try {
                        Thread.sleep(delay * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ups.connection.onStop();
                }
            }
        }.start();
    }

    /**
     * Copies what the data log, the window and the servers read from the fields the unit's driver
     * fills: the link, input and output voltages, input frequency (the drivers give tenths of Hz),
     * charge, autonomy, loads, the software code and whether the unit is on; the SNMP agent reads
     * the voltages as voltage1..3 and mainVoltage, the loads as load1..3. A remote unit's states
     * (on battery, battery low, overload, bypass), read by the UDP client, are raised as the serial
     * drivers raise theirs, once its readings are copied.
     */
    static void feed(VirtualUps ups) {
        ups.upsOn = ups.connected = ups.connection.isAvailable();
        if (ups.connection instanceof SentryProtocol) {
            ups.statusText = ups.status;
            ups.phaseA = ups.inputVoltage1;
            ups.phaseB = ups.inputVoltage2;
            ups.phaseC = ups.inputVoltage3;
            ups.reading = ups.inputFrequency / 10;
            ups.level = ups.batteryCharge;
            ups.timeSeconds = ups.batteryAutonomy * 60;
            ups.phaseR = ups.outputVoltage1;
            ups.phaseS = ups.outputVoltage2;
            ups.phaseT = ups.outputVoltage3;
            ups.upsOn = ups.outputPowered;
        } else if (ups.connection instanceof GpserProtocol) {
            // the status frame holds input voltage and frequency at 12 and 15, output voltage at 26,
            // load at 32, output frequency (two digits: Hz) at 36 and battery voltage at 38, as
            // GpserProtocolSPARC reads the same frame; no charge nor autonomy
            ups.statusText = ups.operatingMode;
            ups.phaseA = ups.statusValue12;
            ups.reading = ups.statusValue15 / 10f;
            ups.inputFrequency = ups.statusValue15;
            ups.phaseR = ups.statusValue26;
            ups.loadL1 = ups.statusValue32;
            ups.outputFrequency = ups.statusValue36 * 10;
            ups.batteryVoltage = ups.statusValue38;
            ups.phaseS = ups.outputVoltage2;
            ups.phaseT = ups.outputVoltage3;
        } else {
            ups.phaseA = ups.inputVoltage;
            ups.reading = ups.inputFrequency / 10;
            ups.level = ups.batteryCapacity;
            ups.timeSeconds = ups.autonomy;
            ups.phaseR = ups.outputVoltage;
            ups.phaseS = ups.outputVoltage2;
            ups.phaseT = ups.outputVoltage3;
            ups.loadL1 = ups.connection instanceof HtserProtocol ? ups.load : ups.outputLoad;
        }
        if (ups.connection instanceof HtserProtocol) {
            ups.upsOn = ups.active;
        } else if (ups.connection instanceof GpserProtocolSPARC) {
            ups.batteryVoltage = ups.positiveBatteryVoltage;
        } else if (ups.connection instanceof UdpLegacyClient) {
            ups.upsOn = ups.statusOk;
            ups.upsModel = ups.deviceModel;
            ups.softwareVersion = ups.deviceFirmware;
            ups.timeSeconds = ups.batteryRuntime * 60;
        }
        ups.inputVoltageL1 = ups.inputVoltage = ups.phaseA;
        ups.inputVoltageL2 = ups.phaseB;
        ups.inputVoltageL3 = ups.phaseC;
        ups.outputVoltageL1 = ups.outputVoltage = ups.phaseR;
        ups.outputVoltageL2 = ups.phaseS;
        ups.outputVoltageL3 = ups.phaseT;
        ups.voltage1 = ups.phaseA; ups.voltage2 = ups.phaseB; ups.voltage3 = ups.phaseC;
        ups.mainVoltage = ups.phaseR;
        ups.load1 = ups.loadL1;
        ups.loadL2 = ups.load2 = ups.outputLoad2;
        ups.loadL3 = ups.load3 = ups.outputLoad3;
        ups.power = ups.loadPower;
        ups.batteryCapacity = ups.level;
        ups.autonomyMinutes = ups.timeSeconds / 60;
        ups.modelCode = ups.swVersion != null ? ups.swVersion : ups.softwareVersion != null ? ups.softwareVersion : "";
        if (ups.connection instanceof UdpLegacyClient) {
            if (ups.onBattery) {
                ups.enterState2();
            } else {
                ups.enterState3();
            }
            if (ups.batteryLow) {
                ups.enterState4();
            } else {
                ups.enterState5();
            }
            if (ups.overload) {
                ups.enterState6();
            } else {
                ups.enterState7();
            }
            if (ups.bypassActive) {
                ups.enterState8();
            } else {
                ups.enterState9();
            }
        }
    }

    //----- shutdown the system ------------------------------------------------------

    public final void shutdownSystem() {
        // Logs and shuts down the UPS units before powering off, so both happen while the system
        // is still up.
        log("System shutdown.");
        shutdownUps();
        Shutdown.powerOff();
    }
    //----- PopupListener ------------------------------------------------------------

    class PopupListener extends MouseAdapter {

        /**
         * Both press and release are checked because platforms differ in which event is the popup
         * trigger.
         */
        public void mousePressed(MouseEvent event) {
            showPopup(event);
        }

        public void mouseReleased(MouseEvent event) {
            showPopup(event);
        }

        private void showPopup(MouseEvent event) {
            if (event.isPopupTrigger()) {
                menu.show(event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    public static void log(String text) {
        // Does nothing when the event log is disabled.
        if (!eventLogEnabled) {
            return;
        } else {
            eventLog.writeEntry(true, " ", " ", text);
            return;
        }
    }

    /**
     * Stops the countdown only if it is still running. Calling it with no countdown started does
     * nothing.
     */
    public final void cancelShutdown() {
        if (deathThread != null) {
            if (deathThread.isAlive()) {
                deathThread.stop();
            }
        }
    }

    public final void shutdownUps() {
        if (eventLogEnabled) {
            eventLog.stop();
        }
        for (VirtualUps virtualUps : units) {
            virtualUps.shutdown();
        }
    }

    /**
     * Watches one unit: keeps its event states in its fields, logs the events when they change (a
     * first report only when on) and, when the unit goes on battery, starts the countdown to the
     * system shutdown if its settings ask for it; back on mains, the countdown stops.
     */
    class UnitWatcher implements RielloServer {

        private VirtualUps ups;
        private InstalledUps installedUps;
        private Hashtable<String, Boolean> states = new Hashtable<String, Boolean>();

        UnitWatcher(VirtualUps ups, InstalledUps installedUps) {
            this.ups = ups;
            this.installedUps = installedUps;
        }

        /**
         * Logs an event whose state changed (a first state only when on) and says whether it did.
         */
        private boolean changed(String event, boolean on) {
            Boolean was = states.put(event, on);
            if (was == null ? !on : was == on) {
                return false;
            }
            ups.alarmed = states.contains(true);
            log(installedUps.name + ": " + event + (on ? "" : " ended"));
            return true;
        }

        public void onBattery() {
            ups.onBattery = true;
            if (changed("on battery", true) && installedUps.systemShutdownEnabled
                    && (deathThread == null || !deathThread.isAlive())) {
                counter = new ShutdownCounter(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        cancelShutdown();
                    }
                });
                counter.setVisible(true);
                deathThread = new DeathThread(UPSAgent.this, counter, ups, installedUps, installedUps.delayMinutes * 60);
                deathThread.start();
            }
        }

        public void offBattery() {
            ups.onBattery = false;
            if (changed("on battery", false) && counter != null) {
                cancelShutdown();
                counter.dispose();
            }
        }

        public void batteryDepleted(boolean fault) {
            ups.batteryLow = fault;
            changed("battery low", fault);
        }

        public void outputOverload(boolean fault) {
            ups.overload = fault;
            changed("overload", fault);
        }

        public void onBypass(boolean fault) {
            ups.onBypass = fault;
            changed("on bypass", fault);
        }

        public void generalFault(boolean fault) {
            ups.generalFault = fault;
            changed("fault", fault);
        }
    }

    class DeathThread extends Thread {

        private UPSAgent agent;
        private ShutdownCounter counter;
        private VirtualUps ups;
        private InstalledUps installedUps;
        private int remaining;

        DeathThread(UPSAgent agent, ShutdownCounter counter, VirtualUps ups, InstalledUps installedUps, int remaining) {
            this.agent = agent;
            this.counter = counter;
            this.ups = ups;
            this.installedUps = installedUps;
            this.remaining = remaining;
        }

        /**
         * Counts down one second per step, then optionally powers off the UPS after its delay,
         * then shuts the system down. Any exception ends it quietly.
         */
        public void run() {
            try {
                counter.setTotal(remaining);
                // Runs remaining times. For example, 3 sleeps three seconds and shows 2, 1, 0.
                while (0 < remaining--) {
                    DeathThread.sleep(1000L);
                    counter.setRemaining(remaining);
                }
                if (installedUps.upsShutdownEnabled) {
                    ups.powerOff(installedUps.upsShutdownDelay);
                }
                agent.shutdownSystem();
            } catch (Exception exception) {
            }
        }
    }
}
