/*
 * Draws a month calendar as a 6-by-7 grid of days below a month box, a year box and a week button,
 * and lets the user pick one day. Choosing a month or year, or pressing the button, refills the 42
 * cells through refreshCalendar and repaints. paint then sizes the grid from the component size
 * and, when selectedCell is -1, finds today's cell. Only days whose day number lies between the
 * two constructor dates are valid and can be clicked. Clicking a valid day of a neighbouring month
 * switches the boxes to that month and selects the same day again in the rebuilt grid.
 */
package com.galberio.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JToggleButton;

public class Calendary2 extends Container implements ActionListener, ItemListener, MouseListener
{
	private int cellWidth;
	private int cellHeight;
	private int gridWidth;
	private int gridHeight;
	/**
	 * Index 0..41 into cells. -1 tells paint to look up today's cell.
	 */
	private byte selectedCell;

	/**
	 * Six rows of seven days with index row * 7 + column, column 0 being Sunday; refreshCalendar
	 * sets every cell's date and valid flag.
	 */
	private calendarCell[] cells;
	private JComboBox yearBox;
	private JComboBox monthBox;
	private JToggleButton weekButton;
	/**
	 * Each name takes four characters, name plus space: mousePressed cuts names out by offset and
	 * paint splits them on spaces, so both depend on this exact shape.
	 */
	private String dayNames;
	/**
	 * Inclusive bounds, compared by dayNumber, that decide which cells are valid; their years also
	 * give the range of the year box.
	 */
	private java.util.Date weekStart;
	private java.util.Date weekEnd;
	private Color shadowColor;
	private Color backgroundColor;
	private Color weekendColor;
	private Color inactiveColor;
	private Color otherMonthColor;

	/**
	 * Opens on the current month; only the days from weekStart to weekEnd can be picked.
	 */
	public Calendary2(java.util.Date weekStart, java.util.Date weekEnd)
	{
		this.weekStart = weekStart;
		this.weekEnd = weekEnd;
		cells = new calendarCell[42];
		for (int loop = 0; loop < 42; loop++) {
			cells[loop] = new calendarCell();
		}
		dayNames = "Sun Mon Tue Wed Thu Fri Sat";
		shadowColor = Color.white;
		backgroundColor = SystemColor.control;
		weekendColor = SystemColor.windowBorder;
		inactiveColor = Color.lightGray;
		otherMonthColor = Color.darkGray;
		monthBox = new JComboBox();
		String months[] = new DateFormatSymbols(Locale.ENGLISH).getMonths();
		for (int loop = 0; loop < 12; loop++) {
			monthBox.addItem(months[loop]);
		}
		yearBox = new JComboBox();
		// Years run from the first bound's year through the second's, so the year box offers no
		// year outside that range.
		for (int year = getField(weekStart, Calendar.YEAR); year <= getField(weekEnd, Calendar.YEAR); year++) {
			yearBox.addItem(String.valueOf(year));
		}
		weekButton = new JToggleButton("This week");
		// The listeners are in place before actionPerformed runs below, so a selection change it
		// makes also refreshes through itemStateChanged; its own refreshCalendar call covers the
		// case where neither box changes.
		weekButton.addActionListener(this);
		monthBox.addItemListener(this);
		yearBox.addItemListener(this);
		addMouseListener(this);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(monthBox);
		add(yearBox);
		add(weekButton);
		setPreferredSize(new Dimension(420, 300));
		// Shows today's month with selectedCell set to -1, so the first paint looks up and
		// outlines today's cell.
		actionPerformed(null);
	}

	/**
	 * The day picked last; today's cell until a day is clicked and the grid is painted.
	 */
	public java.util.Date getDate()
	{
		return cells[selectedCell].date;
	}

	/**
	 * month is zero-based as in Calendar; the time of day stays at the moment getInstance was
	 * called, which does not matter because dates are compared through dayNumber.
	 */
	private static java.util.Date makeDate(int year, int month, int days) {
		Calendar cal;
		
		(cal = Calendar.getInstance()).set(year, month, days);
		return cal.getTime();
	}

	private static int getField(java.util.Date date, int field) {
		Calendar cal;
		
		(cal = Calendar.getInstance()).setTime(date);
		return cal.get(field);
	}

	@Override public void mouseClicked(MouseEvent e)	{}
	@Override public void mouseEntered(MouseEvent e)	{}
	@Override public void mouseExited(MouseEvent e)	{}
	@Override public void mouseReleased(MouseEvent e) {}

	@Override public void mousePressed(MouseEvent e) 
	{
		int mouseX = e.getX();
		int mouseY = e.getY();
		int cellIndex = cellIndexAt(mouseX, mouseY);
		// The press must fall strictly inside the grid that paint draws from (5, 50), and the cell
		// must be valid; any other press leaves the selection as it is.
		if (mouseX > 5 && mouseX < 5 + gridWidth && mouseY > 50 && mouseY < 50 + gridHeight && cells[cellIndex].valid)
		{
			java.util.Date cellDate = cells[cellIndex].date;
			long selectedDate = dayNumber(cellDate);
			// A leading or trailing day of another month: the boxes switch to its month, which
			// fires itemStateChanged, and the grid is rebuilt, so the old index no longer points
			// at the clicked day and it is found again by day number.
			if (monthBox.getSelectedIndex() != getField(cellDate, Calendar.MONTH))
			{
				yearBox.setSelectedItem(String.valueOf(getField(cellDate, Calendar.YEAR)));
				monthBox.setSelectedIndex(getField(cellDate, Calendar.MONTH));
				refreshCalendar();
				for (byte loop = 0; loop < 42; loop++)
				{
					if (dayNumber(cells[loop].date) == selectedDate)
					{
						selectedCell = loop;
						break;
					}
				}
				repaint();
			} else {
				// Drawn through getGraphics, so only the old and new borders are redrawn, not the
				// whole grid: the old one in its cell's background colour.
				drawCellBorder(selectedCell, selectedCell % 7 == 0 || selectedCell % 7 == 6 ? weekendColor : backgroundColor);
				selectedCell = cellIndexAt(mouseX, mouseY);
				drawCellBorder(selectedCell, null);
			}
		}
		StringBuilder st = new StringBuilder("Weekly (");
		// The week button names the weekday of the selection, such as "Weekly (Wed)"; when the
		// selected cell is not valid its text is left unchanged.
		java.util.Date d = (cells[selectedCell].valid)?cells[selectedCell].date:null;
		if (d != null)
		{
			// getDay counts from 0 for Sunday, so Wednesday (3) takes the characters at offsets 12
			// to 14.
			int i = d.getDay();
			// every day name in dayNames takes four characters
			weekButton.setText(st.append(dayNames.substring((i<<2),(i<<2)+3)).append(")").toString());
		}
	}

	@Override public void actionPerformed(ActionEvent e) 
	{
		// Also runs from the constructor with a null event; the event is never read.
		Calendar now = Calendar.getInstance();
		yearBox.setSelectedItem(String.valueOf(now.get(Calendar.YEAR)));
		monthBox.setSelectedIndex(now.get(Calendar.MONTH));
		selectedCell = -1;
		refreshCalendar();
		repaint();
	}

	@Override public void itemStateChanged(ItemEvent e) 
	{
		refreshCalendar();
		repaint();
	}

	private void refreshCalendar() 
	{
		int nextCell = 0;
		Calendar cal = Calendar.getInstance();
		long monday = dayNumber(weekStart);
		long sunday = dayNumber(weekEnd);
		int year = Integer.parseInt((String)yearBox.getSelectedItem());
		int month = monthBox.getSelectedIndex();
		// The grid starts on the first day of the week holding the 1st, so up to six days of the
		// previous month come first.
		cal.setTime(startOfWeek(makeDate(year, month, 1)));
		int daysInMonth = daysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		// When the 1st already opens the week, there are no leading days.
		if (cal.get(Calendar.DAY_OF_MONTH) != 1) 
		{
			for (int loop = cal.get(Calendar.DAY_OF_MONTH); loop <= daysInMonth; loop++) 
			{
				cells[nextCell].date = makeDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), loop);
				long currentDay = dayNumber(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), loop);
				cells[nextCell++].valid = (currentDay >= monday && currentDay <= sunday);
			}
		}
		cal.setTime(makeDate(year, month, 1));
		daysInMonth = daysInMonth(year, month);
		for (int loop = 1; loop <= daysInMonth; loop++) 
		{
			cells[nextCell].date = makeDate(year, month, loop);
			long currentDay = dayNumber(year, month, loop);
			cells[nextCell++].valid = (currentDay >= monday && currentDay <= sunday);
			// The dropped days of that month are skipped: after the 2nd, loop becomes 13 and the
			// increment moves it to 14.
			if (month == Calendar.SEPTEMBER && year == 1752 && loop == 2) {
				loop = 13;
			}
		}
		// Calendar is lenient by default, so month + 1 of December rolls over to January of the
		// next year; its days fill the cells left up to 42.
		cal.set(year, month + 1, 1);
		int loop = 1;
		while (nextCell < 42) 
		{
			cells[nextCell].date = makeDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), loop);
			long currentDay = dayNumber(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), loop);
			cells[nextCell++].valid = (currentDay >= monday && currentDay <= sunday);
			if (cal.get(Calendar.MONTH) == Calendar.SEPTEMBER && cal.get(Calendar.YEAR) == 1752 && loop == 2) {
				loop = 13;
			}
			loop++;
		}
	}

	/**
	 * Outlines a cell 2 pixels inside its edges with a rectangle cellWidth - 4 by cellHeight - 4,
	 * using the cell size from the latest paint. It draws through getGraphics outside paint, so
	 * the next repaint redraws the mark from selectedCell.
	 */
	private void drawCellBorder(int cellIndex, Color color) 
	{
		int row = cellIndex / 7;
		int column = cellIndex % 7;
		int x = 5 + column * cellWidth + 2;
		int y = 50 + row * cellHeight + 2;
		Graphics g = getGraphics();
		g.setColor(color);
		g.drawLine(x, y, x + cellWidth - 4, y);
		g.drawLine(x + cellWidth - 4, y, x + cellWidth - 4, y + cellHeight - 4);
		g.drawLine(x + cellWidth - 4, y + cellHeight - 4, x, y + cellHeight - 4);
		g.drawLine(x, y + cellHeight - 4, x, y);
		g.dispose();
	}

	/**
	 * With 58 by 40 cells, a press at (130, 100) gives column 125 / 58 = 2 and row 50 / 40 = 1, so
	 * index 9; the result only means something inside the grid.
	 */
	private byte cellIndexAt(int mouseX, int mouseY) 
	{
		int cellX = (mouseX-5) / cellWidth;
		int cellY = (mouseY-50) / cellHeight;
		return (byte)(cellY * 7 + cellX);
	}

	@Override
	public void paint(Graphics g) 
	{
		int loop = 0;
		Dimension d = getSize();
		// The grid keeps a 5-pixel margin at the sides and bottom and 50 pixels on top for the
		// boxes and day names; at the preferred 420 by 300 size this gives 58 by 40 cells and a
		// 406 by 240 grid.
		cellWidth = (d.width - 5 - 5) / 7;
		cellHeight = (d.height - 50 - 5) / 6;
		gridWidth = cellWidth * 7;
		gridHeight = cellHeight * 6;
		// Three white lines on the top and left and three darker ones on the bottom and right give
		// the component a raised bevel.
		g.setColor(Color.white);
		g.drawLine(0, 0, d.width, 0);
		g.drawLine(0, 1, d.width, 1);
		g.drawLine(0, 2, d.width, 2);
		g.drawLine(0, 0, 0, d.height);
		g.drawLine(1, 0, 1, d.height);
		g.drawLine(2, 0, 2, d.height);
		g.setColor(shadowColor.darker());
		g.drawLine(2, d.height - 3, d.width, d.height - 3);
		g.drawLine(1, d.height - 2, d.width, d.height - 2);
		g.drawLine(0, d.height - 1, d.width, d.height - 1);
		g.drawLine(d.width - 1, 0, d.width - 1, d.height);
		g.drawLine(d.width - 2, 1, d.width - 2, d.height);
		g.drawLine(d.width - 3, 2, d.width - 3, d.height);
		g.setColor(backgroundColor);
		g.fillRect(3, 3, d.width - 6, d.height - 6);
		// Columns 0 and 6, Sunday and Saturday, get the weekend colour; mousePressed uses the same
		// colour when it clears a border in those columns.
		g.setColor(weekendColor);
		g.fillRect(5, 50, cellWidth, gridHeight);
		g.fillRect(5 + 6 * cellWidth, 50, cellWidth, gridHeight);
		g.setFont(new Font("Helvetica", Font.PLAIN, 12));
		FontMetrics fontMetrics = g.getFontMetrics();
		StringTokenizer st = new StringTokenizer(dayNames, " ");
		int count = 0;
		while (st.hasMoreTokens()) 
		{
			String token = st.nextToken();
			int stringWidth = fontMetrics.stringWidth(token) / 2;
			// Each name is centred over its column, drawn in white and again one pixel lower and
			// to the right in the darker colour.
			int x = 5 + count * cellWidth + cellWidth / 2 - stringWidth;
			g.setColor(Color.white);
			g.drawString(token, x, 47);
			g.setColor(shadowColor.darker());
			g.drawString(token, x + 1, 48);
			count++;
		}
		g.setColor(Color.white);
		// White lines along each cell's right and bottom edges and darker ones along its left and
		// top edges give the grid an etched look.
		for (loop = 1; loop < 7; loop++) 
		{
			g.drawLine
				(
					5,
					50 + loop * cellHeight - 1,
					5 + gridWidth - 1,
					50 + loop * cellHeight - 1
				);
		}
		for (loop = 1; loop < 8; loop++) 
		{
			g.drawLine
				(
					5 + loop * cellWidth - 1,
					50,
					5 + loop * cellWidth - 1,
					50 + gridHeight - 1
				);
		}
		g.setColor(shadowColor.darker());
		for (loop = 0; loop < 6; loop++) 
		{
			g.drawLine
				(
					5,
					50 + loop * cellHeight,
					5 + gridWidth - 1,
					50 + loop * cellHeight
				);
		}
		for (loop = 0; loop < 7; loop++) 
		{
			g.drawLine
				(
					5 + loop * cellWidth,
					50,
					5 + loop * cellWidth,
					50 + gridHeight - 1
				);
		}
		// Day numbers are sized to 70% of the cell height, so 40-pixel cells get 28-point digits.
		g.setFont(new Font("Helvetica", Font.BOLD, (int) (cellHeight * 0.7)));
		paintDayNumbers(g);
		// After actionPerformed the selection is today's cell, matched by month and day of month
		// only; the year is not compared.
		if (selectedCell == -1) 
		{
			Calendar currentDate = Calendar.getInstance();
			Calendar cellDate = Calendar.getInstance();
			for (loop = 0; loop < 42; loop++) 
			{
				cellDate.setTime(cells[loop].date);
				if (currentDate.get(Calendar.MONTH) == cellDate.get(Calendar.MONTH)
					&& currentDate.get(Calendar.DAY_OF_MONTH) == cellDate.get(Calendar.DAY_OF_MONTH)) 
				{
					break;
				}
			}
			selectedCell = (byte) loop;
		}
		// The outline is drawn only around a valid cell.
		if (cells[selectedCell].valid) {
			drawCellBorder(selectedCell, null);
		}
		// the boxes and the button are lightweight: they are drawn only from here
		super.paint(g);
	}

	private void paintDayNumbers(Graphics g) 
	{
		FontMetrics metrics = g.getFontMetrics();
		// Half the line height less the descent shifts the baseline so the digits sit roughly
		// centred on y.
		int fontCorrection = metrics.getHeight() / 2 - metrics.getMaxDescent();
		for (int loop = 0; loop < 42; loop++) 
		{
			int column = loop % 7;
			int row = loop / 7;
			int x = 5 + column * cellWidth + cellWidth / 2;
			int y = 50 + row * cellHeight + cellHeight / 2;
			String dayNumber = String.valueOf(getField(cells[loop].date, Calendar.DAY_OF_MONTH));
			int stringWidth = metrics.stringWidth(dayNumber) / 2;
			// Light grey marks days outside the allowed range, dark grey marks valid days of
			// another month, and black marks the shown month.
			if (!cells[loop].valid) 
			{
				g.setColor(inactiveColor);
			} else {
				if (getField(cells[loop].date, Calendar.MONTH) != monthBox.getSelectedIndex()) {
					g.setColor(otherMonthColor);
				} else {
					g.setColor(Color.black);
				}
			}
			g.drawString(dayNumber, x - stringWidth, y + fontCorrection);
		}
	}

	private long dayNumber(java.util.Date date) 
	{
		Calendar cal;
		(cal = Calendar.getInstance()).setTime(date);
		return dayNumber(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	// Consecutive day count, taking the 11 days dropped in September 1752 into account
	private long dayNumber(int year, int month, int day) 
	{
		long date = 0;
		int months[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// month arrives zero-based and is made one-based for the range check and the month loop.
		month++;
		// Years outside 1 to 9999 or months outside 1 to 12 give -1.
		if (year > 0 && year <= 9999 && month > 0 && month <= 12) 
		{
			// Day 0 is the first day of year 1; each year adds 365 days plus one leap day every
			// fourth year.
			date = (year - 1) * 365 + (year - 1) / 4;
			// After 1752 the 11 dropped days are taken off. Then one day comes off for each
			// earlier century year from 1800, and one goes back on for each earlier multiple of
			// 400 from 2000. For year 1900 this gives -11, -1 and +0.
			if (year > 1752) 
			{
				date = date - 11;
				date = date - ((year - 1) / 100 - 17);
				date = date + ((year - 1) / 400 - 4);
			}
			for (int loop = 1; loop < month; loop++) 
			{
				// Adds whole months before this one, counting February as 29 days in a leap year.
				date += isLeapYear(year) && loop == 2 ? 29 : months[loop - 1];
			}
			// Within 1752 the 11 dropped days come off only for months after September.
			if (year == 1752 && month > 9) {date = date - 11;}
			date += (day - 1);
		} else {
			date = -1;
		}
		return date;
	}
	/**
	 * Every fourth year is leap up to 1752; after that a century year is leap only when divisible
	 * by 400, so 1700 is leap and 1900 is not.
	 */
	private static boolean isLeapYear(int year) 
	{
		if (year % 4 > 0) {return false;}
		if (year > 1752 && year % 100 == 0) 
		{
			if (year % 400 == 0) {return true;}
			else {return false;}
		}
		return true;
	}
	/**
	 * month is zero-based, so 1 is February.
	 */
	private int daysInMonth(int year, int month) 
	{
		final int daysInMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		if (month == 1 && isLeapYear(year)) {return 29;}
		else {return daysInMonth[month];}
	}

	// First day of the week holding the given date; the date itself if that day cannot be found
	private java.util.Date startOfWeek(java.util.Date date) {
		java.util.Date returnDate;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayNum = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		long currentDay = dayNumber(year, month, dayNum);
		// With this numbering a Sunday leaves remainder 1 and a Monday remainder 2, so adding 6
		// mod 7 gives the days back to the preceding Sunday: 0 for a Sunday, 1 for a Monday.
		long distanceToStartOfWeek = ((int) (dayNumber(year, month, dayNum) % 7) + 6) % 7;
		long mondayDay = currentDay - distanceToStartOfWeek;
		dayNum -= distanceToStartOfWeek;
		// A step back past the 1st moves to the previous month and scans forward from the 21st,
		// which is below any day a step of at most six can reach, until the day numbers match.
		if (dayNum <= 0) {
			month--;
			dayNum = 21;
		}
		if (month < 0) {
			month = 11;
			year--;
		}
		boolean foundStartOfWeek = true;
		// If no day up to 31 matches, the input date is returned unchanged.
		while (mondayDay != dayNumber(year, month, dayNum)) {
			dayNum++;
			if (dayNum > 31) {
				foundStartOfWeek = false;
				break;
			}
		}
		if (foundStartOfWeek) {
			cal.set(year, month, dayNum);
			returnDate = cal.getTime();
		} else {
			returnDate = date;
		}
		return returnDate;
	}
}
