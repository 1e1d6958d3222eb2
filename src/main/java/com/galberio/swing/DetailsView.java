/*
 * A see-through panel whose background is filled at the opacity held in alpha, which fadeIn and
 * fadeOut animate to 1 or 0 over 400 ms on the event thread. setAlpha repaints at each step, and
 * paintComponent draws only that fill.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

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

	/**
	 * getAlpha and setAlpha form the alpha property that the PropertySetter animators read and
	 * write by name.
	 */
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
		SwingUtilities.invokeLater(new FadeIn());
	}

	public void fadeOut()
	{
		SwingUtilities.invokeLater(new FadeOut());
	}

	/**
	 * super is not called: the background is filled with the current alpha.
	 */
	@Override protected void paintComponent(Graphics g) {
		// A copy of the graphics keeps the alpha composite from reaching any later painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

	class FadeIn implements Runnable
	{
		@Override
		public void run() 
		{
			Animator animator = PropertySetter.createAnimator(400, DetailsView.this, "alpha", 1.0F);
			// Acceleration and deceleration are the fractions of the 400 ms spent speeding up and
			// slowing down.
			animator.setAcceleration(0.2F);
			animator.setDeceleration(0.3F);
			animator.addTarget(new PropertySetter(DetailsView.this, "alpha", 1.0f));
			animator.start();
		}
	}

	class FadeOut implements Runnable
	{
		@Override
		public void run() 
		{
			Animator animator = PropertySetter.createAnimator(400, DetailsView.this, "alpha", 0.0F);
			animator.setAcceleration(0.2F);
			animator.setDeceleration(0.3F);
			animator.addTarget(new PropertySetter(DetailsView.this, "alpha", 0.0f));
			animator.start();
		}
	}
}
