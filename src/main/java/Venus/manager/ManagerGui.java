/*
 * Declares the callbacks through which the monitoring code drives a front end. Getters hand out
 * the SNMP engine, the monitor, the iRMS rack component and the UPS node, and two lookups find
 * tree nodes by address. A long run of setters each push one polled value into the view, and
 * handlers react to trap and alarm events. The interface holds no state and fixes no call order,
 * so each implementation decides how the values are shown.
 */
package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.LoginUser;

import java.net.InetAddress;
import java.util.Vector;

/**
 * The calls a monitor front end answers: the manager window (ManagerUI) and the
 * remote applet. The SNMP responses, the traps and the tree nodes drive the views
 * through these methods.
 */
public interface ManagerGui {

    void applyLoginUser(LoginUser user);
    UPSnmp getSnmp();
    void log2(String msg);
    void repaintView();
    void setSensorValues(int[] values);
    void setSensorConfig(int[] types, int[] values);
    /**
     * Returns a Vector rather than one node, so callers must handle no match as well as several
     * nodes at one address.
     */
    Vector<SnmpTreeNode> findNodesByAddress(InetAddress addr);
    /**
     * Narrows the address lookup by SNMP port, for devices reached at one address on different
     * ports.
     */
    Vector<SnmpTreeNode> findNodesByAddressAndPort(InetAddress addr, int port);
    SnmpMonitorable getMonitor();
    void setSeriesVisible(boolean[] alarms);
    boolean setFlagOn(int index);
    boolean clearFlagIfUnset(boolean[] listedAlarms, int index);
    void setUpsModel(String text);
    void setUpsFirmware(String text);
    void setUpsLocation(String text);
    void setUpsContact(String text);
    void setUpsName(String name);
    void setUpsAddress(String address);
    void setTimeout(int value);
    void setRetries(int value);
    void setBatteryCharge(int value);
    void setMinutesLeft(int value);
    void setBatteryVoltage(int value);
    void setTemperature(float value);
    void setSecondsOnBattery(int value);
    void setInputFrequency(float value);
    void setOutputCurrent(float value, int line);
    /**
     * Value comes first and the line second here, while setLineVoltage takes the voltage, then the
     * line, then an analog flag.
     */
    void setInputVoltage(int value, int line);
    void setStatusText(String text);
    void setAlarmLevel(int value);
    void setBankCurrent(int index, int value);
    void setBankSwitch(int index, int value);
    void setBankGroup(int index, int value);
    void setBankLabel(int index, String text);
    void setLineVoltage(int voltage, int line, boolean analog);
    void setSensorMode(int code);
    void setOutputFrequency(float value);
    void setTimeLeft(int days, int hours, int minutes);
    void setOutputVoltages(int first, int second, int third);
    void setLoads(int firstData, int secondData, int thirdData);
    /**
     * Argument order is value then index, the reverse of setBankCurrent, setBankSwitch and
     * setBankGroup, so swapped arguments still compile.
     */
    void setBankLoadSeries(int value, int index);
    void setChargeLevel(int value);
    void setDelayTime(int value);
    void setShutdownDelay(int value);
    void setTestInterval(int value);
    void setUpsAlarmLevel(int value);
    void onBatteryTrap(String header, Number autonomyLeft, Number duration);
    void onTestCompleted();
    void onAlarmAdded(String header);
    void onAlarmRemoved(String header);
    void setDisplayType(StandardPane2.Type newType);
    void setBypassVoltages(int phaseA, int phaseB, int phaseC);
    void setBypassFrequency(float value);
    void setStatusCode(int code);
    void setSensorCount(int mode);
    void refreshView();
    void resetCounters();
    void onNodeSelected(SnmpTreeNode node);
    void updateGraphs();
    IRMSComponent getIrmsComponent();
    SnmpTreeNode getUpsNode();
}
