/*
 * Paints a fixed-size splash: the background picture stretched to fill the component, then the
 * model picture over it at its own size from the top-left corner.
 */
package com.galberio.swing;

import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A splash picture with a second picture (the model) drawn over it.
 */
public class SplashC extends JComponent {

	private ImageIcon background;
	private ImageIcon model;

	public SplashC(URL backgroundUrl, URL modelUrl, int width, int height) {
		background = new ImageIcon(backgroundUrl);
		model = new ImageIcon(modelUrl);
		setSize(width, height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(background.getImage(), 0, 0, getWidth(), getHeight(), this);
		// Drawn second, so it lies on top of the background.
		g.drawImage(model.getImage(), 0, 0, this);
	}
}
