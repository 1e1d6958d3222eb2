package com.galberio.graph;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MapPane$1 implements MouseListener{
	
	private MapPane pane;
	
	MapPane$1(MapPane pane) {
		this.pane = pane;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * The popup trigger is checked on both press and release because platforms report it on
	 * different events. "Up" is disabled at the root.
	 */
	public void mousePressed(MouseEvent e) {
		if(e.isPopupTrigger()) {
			pane.upItem.setEnabled(pane.currentNode != pane.treeModel.getRoot());
			if(pane.findNodeAt(e.getX(), e.getY()) != null)
				pane.nodePopup.show(pane, e.getX(), e.getY());
			else
				pane.emptyPopup.show(pane, e.getX(), e.getY());
		}
		// Set on every press, and null over empty space, so only a grabbed node moves.
		pane.dragNode = pane.findNodeAt(e.getX(), e.getY());
	}
	public void mouseReleased(MouseEvent e) {
		if(e.isPopupTrigger()) {
			pane.upItem.setEnabled(pane.currentNode != pane.treeModel.getRoot());
			if(pane.findNodeAt(e.getX(), e.getY()) != null)
				pane.nodePopup.show(pane, e.getX(), e.getY());
			else
				pane.emptyPopup.show(pane, e.getX(), e.getY());
		}
		else
			if(e.getClickCount() == 2)
				pane.openNodeAt(e.getX(), e.getY());
	}
}
