package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.graph.StandardPane2;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Turns the replies to the scheduler's walks, polls and pings into the values of the nodes that
 * answered (found by the agent's address and port) and, for the node on show, into the calls of
 * the manager's views. It reads the UPS MIB (RFC 1628), the same readings under enterprise 534
 * (device type 12), the rack objects of enterprise 5491 (type 11) and the entity sensors of the
 * fast polling. A request left without answer marks the agent's nodes as lost.
 */
public class RespHandler implements SnmpRespHandler
{
    // What an object carries. It is looked up by its OID without the last arc, which is the row
    // (0 for a scalar); a row is the phase, the sensor or the bank, from 1.
    private static final int MODEL = 1, FIRMWARE = 2, NAME = 3, NOTES = 4, SECONDS_ON_BATTERY = 5,
        MINUTES_LEFT = 6, SECONDS_LEFT = 7, CHARGE = 8, BATTERY_VOLTAGE = 9, BATTERY_VOLTS = 10,
        TEMPERATURE = 11, INPUT_LINES = 12, OUTPUT_LINES = 13, INPUT_FREQUENCY = 14, INPUT_VOLTAGE = 15,
        OUTPUT_FREQUENCY = 16, OUTPUT_VOLTAGE = 17, OUTPUT_CURRENT = 18, OUTPUT_AMPERES = 19, LOAD = 20,
        BYPASS_FREQUENCY = 21, BYPASS_VOLTAGE = 22, ALARMS_PRESENT = 23, ALARM = 24, TEST_ID = 25,
        SENSOR_TYPE = 26, SENSOR_VALUE = 27, CONTACT = 28, LOCATION = 29, ALARM_LEVEL = 30,
        BANK_CURRENT = 31, BANK_SWITCH = 32, BANK_GROUP = 33, BANK_LABEL = 34,
        LINE_VOLTAGE = 40, ENVIRONMENT = 50;

    private static final Hashtable<String, Integer> codes = new Hashtable<String, Integer>();

    /** The last object each walk asks for: its answer completes the node's reading. */
    private static final String[] walkEnds = {"1.3.6.1.2.1.33.1.9.10.0", "1.3.6.1.4.1.534.1.5.3.1.2.3",
        "1.3.6.1.4.1.5491.5.1.2.6.4.8"};
    /** The last object of the alarm walk that follows a trap. */
    private static final String trapWalkEnd = "1.3.6.1.2.1.33.1.7.6.0";

    private static void map(int code, String... oids)
    {
        for (String oid : oids)
            codes.put(oid, code);
    }

    static
    {
        String ups = "1.3.6.1.2.1.33.1.", xups = "1.3.6.1.4.1.534.1.", rack = "1.3.6.1.4.1.5491.5.1.";
        map(MODEL, ups + "1.2", xups + "1.2");
        map(FIRMWARE, ups + "1.3", xups + "1.3");
        map(NAME, ups + "1.5");
        map(NOTES, ups + "1.6");
        map(SECONDS_ON_BATTERY, ups + "2.2");
        map(MINUTES_LEFT, ups + "2.3");
        map(SECONDS_LEFT, xups + "2.1");
        map(CHARGE, ups + "2.4", xups + "2.4");
        map(BATTERY_VOLTAGE, ups + "2.5");
        map(BATTERY_VOLTS, xups + "2.2");
        map(TEMPERATURE, ups + "2.7");
        map(INPUT_LINES, ups + "3.2", xups + "3.3");
        map(INPUT_FREQUENCY, ups + "3.3.1.2", xups + "3.1");
        map(INPUT_VOLTAGE, ups + "3.3.1.3", xups + "3.4.1.2");
        map(OUTPUT_FREQUENCY, ups + "4.2", xups + "4.2");
        map(OUTPUT_LINES, ups + "4.3", xups + "4.3");
        map(OUTPUT_VOLTAGE, ups + "4.4.1.2", xups + "4.4.1.2");
        map(OUTPUT_CURRENT, ups + "4.4.1.3");
        map(OUTPUT_AMPERES, xups + "4.4.1.3");
        map(LOAD, ups + "4.4.1.5", xups + "4.1");
        map(BYPASS_FREQUENCY, ups + "5.1", xups + "5.1");
        map(BYPASS_VOLTAGE, ups + "5.3.1.2", xups + "5.3.1.2");
        map(ALARMS_PRESENT, ups + "6.1");
        map(ALARM, ups + "6.2.1.2");
        map(TEST_ID, ups + "7.1");
        map(SENSOR_TYPE, "1.3.6.1.2.1.99.1.1.1.1");
        map(SENSOR_VALUE, "1.3.6.1.2.1.99.1.1.1.4");
        map(ENVIRONMENT, xups + "6.1");
        map(ENVIRONMENT + 1, xups + "6.4");
        map(ENVIRONMENT + 2, xups + "6.5");
        map(ENVIRONMENT + 3, xups + "6.6");
        map(CONTACT, xups + "6.8.1.3");
        map(LOCATION, rack + "1.3");
        map(ALARM_LEVEL, rack + "1.7");
        map(LINE_VOLTAGE, rack + "2.5.1");
        map(LINE_VOLTAGE + 1, rack + "2.5.2");
        map(BANK_CURRENT, rack + "2.6.1");
        map(BANK_SWITCH, rack + "2.6.3");
        map(BANK_GROUP, rack + "2.6.4");
        map(BANK_LABEL, rack + "2.6.6");
    }

    private ManagerGui gui;
    /** The alarms listed by the alarm table read since the last reset, by UPS MIB number. */
    private boolean[] listedAlarms = new boolean[25];
    private int inputLines;
    private int[] sensorTypes = new int[18];
    private int[] sensorValues = new int[18];
    private int[] environment = new int[8];

    public RespHandler(ManagerGui gui)
    {
        this.gui = gui;
    }

    @Override
    public final void reset()
    {
        listedAlarms = new boolean[25];
    }

    @Override
    public final void handleResponse(SnmpMessage message, Peer peer)
    {
        SnmpTreeNode shown = gui.getUpsNode();
        for (SnmpTreeNode node : gui.findNodesByAddressAndPort(peer.address, peer.port))
        {
            node.setActive(false);
            for (Varbind varbind : message.pdu.varbinds)
                read(node, node == shown, varbind.name.value.toString(), varbind.value);
        }
        gui.repaintView();
    }

    /** An agent that lacks an object answers with an error: the other objects are read on. */
    @Override
    public final void handleError(int status, int index, InetAddress address)
    {
    }

    @Override
    public final void handleTimeout(SnmpMessage message, InetAddress address)
    {
        gui.getSnmp().poller.handleCommLost(address);
    }

    private void read(SnmpTreeNode node, boolean shown, String oid, Asn1Value value)
    {
        // the end of a walk releases the scheduler, which waits for it
        for (String end : walkEnds)
            if (end.equals(oid))
                node.initialized = gui.getSnmp().poller.responded = true;
        if (oid.equals(trapWalkEnd) && node.monitor.trapPending)
        {
            node.monitor.trapPending = false;
            gui.getSnmp().poller.responded = true;
        }
        int cut = oid.lastIndexOf('.');
        Integer code = codes.get(oid.substring(0, cut));
        if (code == null)
            return;
        int row = Integer.parseInt(oid.substring(cut + 1));
        int line = Math.max(row, 1) - 1;
        int n = number(value);
        String text = String.valueOf(value.value);
        int[] v;
        switch (code)
        {
            case ALARMS_PRESENT:
                node.setStatus(n == 0 ? 1 : Math.max(node.status, 2));
                return;
            case ALARM:
                if (value.value instanceof OID)
                {
                    int alarm = Integer.parseInt(text.substring(text.lastIndexOf('.') + 1));
                    listedAlarms[alarm] = true;
                    if (shown && gui.setFlagOn(alarm))
                        UPSnmp.startEvent(node, alarm, false);
                }
                return;
            case TEST_ID:
                // the alarm table has been read: the alarms it no longer lists have ended
                boolean any = false;
                for (int i = 1; i < listedAlarms.length; i++)
                {
                    any |= listedAlarms[i];
                    if (shown && gui.clearFlagIfUnset(listedAlarms, i))
                        UPSnmp.endEvent(node, i);
                }
                node.setStatus(any ? Math.max(node.status, 2) : 1);
                if (shown)
                    gui.setSeriesVisible(node.alarms);
                listedAlarms = new boolean[25];
                return;
        }
        if (!shown)
            return;
        switch (code)
        {
            case MODEL: gui.setUpsModel(text); break;
            case FIRMWARE: gui.setUpsFirmware(text); break;
            case NAME: gui.setUpsName(text); break;
            case NOTES: gui.setUpsAddress(text); break;
            case SECONDS_ON_BATTERY: gui.setSecondsOnBattery(n); break;
            case SECONDS_LEFT:
                n /= 60;
            case MINUTES_LEFT:
                gui.setMinutesLeft(n);
                gui.setTimeLeft(n / 1440, n / 60 % 24, n % 60);
                break;
            case CHARGE: gui.setBatteryCharge(n); break;
            case BATTERY_VOLTS:
                n *= 10;
            case BATTERY_VOLTAGE: gui.setBatteryVoltage(n); break;
            case TEMPERATURE: gui.setTemperature(n * 10f); break;
            case INPUT_LINES: inputLines = n; break;
            case OUTPUT_LINES:
                gui.setDisplayType(inputLines < 3 ? StandardPane2.Type.MONOMONO
                    : n < 3 ? StandardPane2.Type.TRIMONO : StandardPane2.Type.TRITRI);
                break;
            case INPUT_FREQUENCY:
                if (line == 0)
                    gui.setInputFrequency(n);
                break;
            case INPUT_VOLTAGE: gui.setInputVoltage(n, line); break;
            case OUTPUT_FREQUENCY: gui.setOutputFrequency(n); break;
            case OUTPUT_VOLTAGE:
                v = phases(node.outputVoltageA, node.outputVoltageB, node.outputVoltageC, line, n);
                gui.setOutputVoltages(v[0], v[1], v[2]);
                break;
            case OUTPUT_CURRENT: gui.setOutputCurrent(n / 10f, line); break;
            case OUTPUT_AMPERES: gui.setOutputCurrent(n, line); break;
            case LOAD:
                v = phases(node.loadA, node.loadB, node.loadC, line, n);
                gui.setLoads(v[0], v[1], v[2]);
                break;
            case BYPASS_FREQUENCY: gui.setBypassFrequency(n); break;
            case BYPASS_VOLTAGE:
                v = phases(node.bypassVoltageA, node.bypassVoltageB, node.bypassVoltageC, line, n);
                gui.setBypassVoltages(v[0], v[1], v[2]);
                break;
            case SENSOR_TYPE: sensorTypes[line] = n; break;
            case SENSOR_VALUE:
                sensorValues[line] = n;
                if (row == sensorValues.length)
                    gui.setSensorConfig(sensorTypes, sensorValues);
                break;
            case CONTACT:
                environment[3 + row] = n;
                if (row == 4)
                    gui.setSensorValues(environment);
                break;
            case LOCATION: gui.setStatusText(text); break;
            case ALARM_LEVEL: gui.setAlarmLevel(n); break;
            case LINE_VOLTAGE:
            case LINE_VOLTAGE + 1:
                gui.setLineVoltage(n, code - LINE_VOLTAGE, true);
                break;
            case BANK_CURRENT:
                gui.setBankCurrent(line, n);
                gui.setBankLoadSeries(n, line);
                break;
            case BANK_SWITCH: gui.setBankSwitch(line, n); break;
            case BANK_GROUP: gui.setBankGroup(line, n); break;
            case BANK_LABEL: gui.setBankLabel(line, text); break;
            default:
                environment[code - ENVIRONMENT] = n;
        }
    }

    /** The three phase values with the one of the line replaced. */
    private static int[] phases(int a, int b, int c, int line, int n)
    {
        int[] v = {a, b, c};
        v[line] = n;
        return v;
    }

    /** An INTEGER, gauge or counter, or a number sent as text; anything else is 0. */
    private static int number(Asn1Value value)
    {
        if (value.value instanceof Number)
            return ((Number) value.value).intValue();
        try
        {
            return Integer.parseInt(String.valueOf(value.value).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
