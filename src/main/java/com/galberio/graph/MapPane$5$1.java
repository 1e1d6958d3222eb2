package com.galberio.graph;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

class MapPane$5$1 implements Runnable {
	private MapPane$5 action;

	MapPane$5$1(MapPane$5 action) {
		this.action = action;
	}

	/**
	 * Selects the parent in the address bar and tree on its own thread. The parent exists because
	 * "up" is disabled at the root.
	 */
	public void run() {
		SnmpTreeNode parent = (SnmpTreeNode) action.owner.currentNode
				.getParent();
		((ManagerUI)action.owner.getRootPane().getParent()).selectAddress(parent.getPathString());
		((ManagerUI)action.owner.getRootPane().getParent()).tree.getSelectionModel().setSelectionPath(parent.getTreePath());
	}
}
