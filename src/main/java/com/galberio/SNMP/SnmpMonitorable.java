package com.galberio.SNMP;

import Venus.manager.SnmpTreeNode;

import java.io.Serializable;
import java.util.Date;

public class SnmpMonitorable implements Serializable {

	public SnmpTreeNode node;
	public String name;
	int port;
	boolean latched = false;
	public boolean enabled = false;
	public boolean armed = false;
	/** The next walk or ping reads the node even when it was read before. */
	public boolean forceRefresh = false;
	/** A trap came from the node: its alarms are to be read. */
	public boolean trapPending = false;

	public SnmpMonitorable(SnmpTreeNode n) {
		node = n;
		name = n.host;
		port = n.port;

	}


	public final void setDate(Date d) {
		 node.lastUpdate = d;
	 }
	
	public final SnmpTreeNode getNode() {
		return this.node;
	}

	public final  boolean isSameNode(SnmpMonitorable comparand) {
		if (node.host.equals(comparand.node.host)) return true;	
		else return false;
	}

	public final  void setValue (int level) {
		if (!armed && !node.enabled) level = 0;
		node.setLevel(level);
		if (level == 100 && !latched && armed) {
			node.enabled = true;
			armed = false;
		}
	}

}
