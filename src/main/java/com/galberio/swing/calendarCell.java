package com.galberio.swing;

/**
 * One day cell of Calendary2's 42-cell grid.
 */
class calendarCell
{
	java.util.Date date;
	boolean valid;
}
