package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Status lamp: a round light, an icon and a caption in one row. The light takes the colour given
 * to configure (0 green, 1 yellow, 2 red) when on and a dark shade of it when off; the shown
 * colour is the foreground.
 */
public class LedState extends JComponent {
	private static final Color[] COLORS = {Color.green, Color.yellow, Color.red};

	private boolean on;
	private int colour;
	private String label = "";
	private ImageIcon icon;

	public LedState() {
		setPreferredSize(new Dimension(140, 22));
		setMaximumSize(new Dimension(Short.MAX_VALUE, 22));
		setOn(false);
	}

	public final void setOn(boolean on) {
		this.on = on;
		setForeground(on ? COLORS[colour] : COLORS[colour].darker().darker());
	}

	public final void configure(String label, int colour, ImageIcon icon) {
		this.label = label;
		this.colour = colour;
		this.icon = icon;
		setOn(on);
		repaint();
	}

	/**
	 * The icon is drawn at 20 x 20 whatever its size; a disabled lamp greys its caption.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		int top = (getHeight() - 12) / 2;
		g.setColor(getForeground());
		g.fillOval(2, top, 12, 12);
		g.setColor(Color.darkGray);
		g.drawOval(2, top, 12, 12);
		if (icon != null) {
			g.drawImage(icon.getImage(), 18, (getHeight() - 20) / 2, 20, 20, this);
		}
		g.setFont(UIManager.getFont("Label.font"));
		g.setColor(UIManager.getColor(isEnabled() ? "Label.foreground" : "Label.disabledForeground"));
		g.drawString(label, 42, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
	}
}
