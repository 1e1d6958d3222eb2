package com.galberio.graph;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class MapPane$2 implements MouseMotionListener{

	private MapPane pane;
	
	MapPane$2(MapPane pane) {
		this.pane = pane;
	}

	/**
	 * move ignores the drag when no node was grabbed.
	 */
	public void mouseDragged(MouseEvent e) {
		pane.move(e.getX(), e.getY());
		pane.repaint();
	}

	public void mouseMoved(MouseEvent e) {
	}
}
