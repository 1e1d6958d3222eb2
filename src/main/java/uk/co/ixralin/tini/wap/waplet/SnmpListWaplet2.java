/*
 * Builds one card of links, one for each leaf node of the manager's tree that is not a dummy, each
 * pointing to snmp with the node's host as the name parameter that SnmpWaplet reads.
 */
package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import uk.co.ixralin.tini.wap.TiniWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * The manager's index: a link to each device of its tree.
 */
public class SnmpListWaplet2 extends TiniWaplet {
    public void service(WAPRequest request, WAPResponse response) {
        String text = "";
        for (SnmpTreeNode node : ManagerUI.getAllLeafNodes())
            if (!node.isDummy())
                text += "<a href=\"snmp?name=" + node.getHost() + "\">" + node.getName() + "</a><br/>";
        writeCard(response, "Devices", text);
    }
}
