package com.galberio.graph;

import Venus.manager.SnmpTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MapPane$5 implements ActionListener {

		final MapPane owner;

		MapPane$5(MapPane owner) {
			this.owner = owner;
		}

		/**
		 * Switches straight to the parent's background and keeps the current node's image in
		 * nodeBackground. Tree selection is handed to a new thread.
		 */
		public void actionPerformed(ActionEvent e) {
			owner.clickedNode = owner.currentNode;
			owner.background = owner.loadImage(((SnmpTreeNode)owner.currentNode.getParent()).serialNumber);
			owner.nodeBackground = owner.loadImage(owner.clickedNode.serialNumber);
			Thread thread = new Thread(new MapPane$5$1(this));
			thread.start();
		}
	}
