package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DetailsView extends JPanel
{
	/**
	 * Opacity of the background, animated by fadeIn and fadeOut; 0 until the first fadeIn.
	 */
	private float alpha;

	public DetailsView()
	{
		setOpaque(false);
	}

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
		repaint();
	}

	public void fadeIn()
	{
		SwingUtilities.invokeLater(new DetailsView$2(this));
	}

	public void fadeOut()
	{
		SwingUtilities.invokeLater(new DetailsView$3(this));
	}

	/**
	 * super is not called: the background is filled with the current alpha.
	 */
	@Override protected void paintComponent(Graphics g) {
		isVisible();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
