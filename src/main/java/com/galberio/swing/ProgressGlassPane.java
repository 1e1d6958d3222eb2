package com.galberio.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * The glass pane of an alert window: a band across the middle, shaded from the dark to the
 * bright colour, with the message written on it in the text colour.
 */
public class ProgressGlassPane extends JComponent {

	private Color dark = Color.darkGray, bright = Color.gray, text = Color.white;
	private String message = "";

	/** @param rootPane the root pane this glass pane covers */
	public ProgressGlassPane(JRootPane rootPane) {
		setOpaque(false);
		setSize(rootPane.getSize());
	}

	public void setColors(Color dark, Color bright, Color text) {
		this.dark = dark;
		this.bright = bright;
		this.text = text;
		repaint();
	}

	public void setMessage(String message) {
		this.message = message;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int h = getHeight() / 4, y = (getHeight() - h) / 2;
		g2.setPaint(new GradientPaint(0, y, dark, 0, y + h, bright));
		g2.fillRect(0, y, getWidth(), h);
		g2.setColor(text);
		g2.setFont(new Font("Dialog", Font.BOLD, 24));
		FontMetrics fm = g2.getFontMetrics();
		g2.drawString(message, (getWidth() - fm.stringWidth(message)) / 2, y + (h + fm.getAscent()) / 2);
	}
}
