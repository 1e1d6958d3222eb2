package com.galberio.swing;

import java.awt.Graphics;

import javax.swing.JPanel;

public class DetailsView extends JPanel
{
	/**
	 * super is not called, so no background or delegate painting happens.
	 */
	@Override protected void paintComponent(Graphics g) {
		isVisible();
	}
}
