package com.galberio.swing;

import javax.swing.JPanel;

/**
 * A page of the preference dialog, listed under its name (getName). JPrefDialog loads every page
 * when it opens, saves them all on OK and cancels them all on Cancel or close.
 */
public abstract class JPrefPanel extends JPanel {

	/** Stores the page's settings and hands them to the program. */
	public abstract void save();

	/** Shows the stored settings. */
	public abstract void load();

	/** Drops the changes made since the last load or save. */
	public abstract void cancel();
}
