package com.galberio.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel with a title component on top and a content component below it; setting either one
 * replaces the previous one.
 */
public class BorderPanel extends JPanel {

	private JComponent title;

	private JComponent content;

	public BorderPanel() {
		super(new BorderLayout());
	}

	public void setTitleComponent(JComponent title) {
		if (this.title != null)
			remove(this.title);
		this.title = title;
		add(title, BorderLayout.NORTH);
		revalidate();
		repaint();
	}

	public void setContent(JComponent content) {
		if (this.content != null)
			remove(this.content);
		this.content = content;
		add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
