package com.galberio.server.web;

import Venus.manager.SnmpTreeNode;

import com.galberio.graph.StandardPane2;

/**
 * Fills the web monitor's page templates (read by HttpServer from html/) with a
 * device's last values: each <tt>%key%</tt> of a template becomes the value of
 * that key (see {@link #fill}).
 */
public class Updater {

    /** The main page of the device's phases: 1/1, 3/1 or 3/3. */
    public final byte[] getViewPage(SnmpTreeNode node) {
        if (node.paneType == StandardPane2.Type.TRITRI)
            return fill(HttpServer.mainPageTT, node);
        if (node.paneType == StandardPane2.Type.TRIMONO)
            return fill(HttpServer.mainPageTM, node);
        return fill(HttpServer.mainPageMM, node);
    }

    /** The page of the device's identification and state. */
    public final byte[] getStatusPage(SnmpTreeNode node) {
        return fill(HttpServer.nominalData, node);
    }

    /** The template (its bytes, less the blanks around them) with the node's values in. */
    private static byte[] fill(byte[] template, SnmpTreeNode n) {
        String page = new String(template).trim();
        Object[] values = {"name", n.getName(), "host", n.getHost(), "model", n.model, "firmware", n.firmware,
                "ident", n.description, "notes", n.notes, "location", n.location, "contact", n.contact,
                "status", n.status, "update", n.lastUpdate, "charge", n.batteryCharge, "minutesleft", n.minutesLeft,
                "onbattery", n.secondsOnBattery, "batteryvoltage", n.batteryLevel / 10f, "temperature", n.temperature / 10,
                "inputfrequency", n.inputFrequency / 10, "outputfrequency", n.outputFrequency / 10,
                "bypassfrequency", n.bypassFrequency / 10,
                "input1", n.phaseVoltages[0], "input2", n.phaseVoltages[1], "input3", n.phaseVoltages[2],
                "output1", n.outputVoltageA, "output2", n.outputVoltageB, "output3", n.outputVoltageC,
                "current1", n.phaseCurrents[0], "current2", n.phaseCurrents[1], "current3", n.phaseCurrents[2],
                "load1", n.loadA, "load2", n.loadB, "load3", n.loadC,
                "bypass1", n.bypassVoltageA, "bypass2", n.bypassVoltageB, "bypass3", n.bypassVoltageC};
        for (int i = 0; i < values.length; i += 2)
            page = page.replace("%" + values[i] + "%", String.valueOf(values[i + 1]));
        return page.getBytes();
    }
}
