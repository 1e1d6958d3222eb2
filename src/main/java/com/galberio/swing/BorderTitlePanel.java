/*
 * A bordered panel whose title is a white HTML label padded 10 pixels from the left. It is drawn
 * over a horizontal black-to-white gradient and installed through setTitleComponent. setTitle
 * swaps the label text later.
 */
package com.galberio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;

import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.PinstripePainter;

public class BorderTitlePanel extends BorderPanel {
	
	private JXLabel titleLabel = new JXLabel();
	 	
	class UPSToolsPainter implements Painter<Object> {
		/**
		 * Fills black fading to transparent across the rightmost quarter; for width 400 that is x
		 * 300 to 400. It then overlays a translucent white gloss fading out over the top half.
		 */
		public void paint(Graphics2D g, Object object, int width, int height) {
						 			
			LinearGradientPaint darkPaint = new LinearGradientPaint(width * 0.75F, 0.0F, width, 0.0F, new float[] {0f, 1f},
		                new Color[] { Color.BLACK, new Color(0,0,0,0) });
			g.setPaint(darkPaint);
			g.fillRect(0, 0, width, height);
			

			g.setPaint(new GradientPaint(0.0F, 0.0F,
								                   new Color(255,255,255,150), 0.0F, height, new Color(0,0,0,0)));

			g.fillRect(0, 0, width, height/2);
		}
	}
	
	
	
	public BorderTitlePanel() {
		
		this.setLayout(new BorderLayout());
		titleLabel.setText("<html><font size=4>Alarms</B></html>");
		titleLabel.setForeground(Color.WHITE);
		// The gradient spans a fixed 700 pixels. A non-cyclic GradientPaint stays pure white to
		// the right of that, whatever the label width.
		GradientPaint gp = new GradientPaint(0.0F, 0.0F, Color.BLACK, 700.0F, 0.0F, Color.WHITE);
		MattePainter mp = new MattePainter(gp);
		PinstripePainter pp = new PinstripePainter();
		pp.setPaint(Color.YELLOW);		
		pp.setSpacing(10);
		pp.setStripeWidth(10);
		
		titleLabel.setBackgroundPainter(mp);
		titleLabel.setBorder(new EmptyBorder(0,10,0,0));
		
		this.setTitleComponent(titleLabel);
		
	}
	
	public final void setTitle(String title) {
		// The title is placed inside an HTML string, so any markup in it is rendered rather than
		// shown literally.
		titleLabel.setText("<html><font size=4>" + title + "</B></html>");
	}

}
