/*
 * Looks up the manager's nodes by the name parameter and builds one card with a block of readings
 * for each node found.
 */
package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The values of the manager's device(s) at the address given as <code>?name=</code>.
 */
public class SnmpWaplet extends TiniWaplet {
    public void service(WAPRequest request, WAPResponse response) {
        String text = "";
        // Several matching nodes give several blocks in turn, and none gives an empty card; for
        // input, only the first phase voltage is shown.
        for (SnmpTreeNode node : ManagerUI.findNodesByName(request.getParameters().get("name")))
            text += node.getName() + "<br/>Model: " + node.model + "<br/>Input: " + node.phaseVoltages[0]
                    + " V<br/>Output: " + node.outputVoltageA + " V<br/>Load: " + node.loadA
                    + " %<br/>Battery: " + node.batteryCharge + " %<br/>Runtime: " + node.minutesLeft
                    + "<br/>Comm lost: " + node.hasCommLost() + "<br/>Alarm: " + node.hasAnyAlarm() + "<br/>";
        writeCard(response, "Device", text);
    }
}
