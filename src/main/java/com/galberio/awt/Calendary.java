/*
 * Draws a month as a six-by-seven grid of day cells under a row of month, year and navigation
 * controls, and lets the user pick a day inside a fixed date range. refresh fills the 42 cells
 * with dates and enabled flags for the month shown in the two Choice widgets. paint derives the
 * cell size from the component size and draws the grid, and mousePressed maps clicks back to cells
 * with that same size, so the grid has to be painted before clicks are handled. Dates are compared
 * through julianDay, a day count using the Julian leap rule up to 1752 and the Gregorian rule
 * after it. selectedCell is shared by painting, clicks and getDate, and -1 means today's cell is
 * found at the next paint.
 */
package com.galberio.awt;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Calendary extends Container
  implements ActionListener, ItemListener, MouseListener
{
  private int cellWidth;
  private int cellHeight;
  private int gridWidth;
  private int gridHeight;
  // package-private: the tests pick months and years
  Choice months;
  Choice years;
  private Button thisWeek;
  private Label monthYearLabel;
  /**
   * Sunday-first weeks; each cell holds a date and whether it lies in the allowed range.
   */
  private calendarCell[] days;
  /**
   * Index into days, or -1 until paint locates today.
   */
  private byte selectedCell;
  private Date startDate;
  private Date endDate;

  /**
   * Opens on the current month; only the days from startDate to endDate can be picked.
   */
  public Calendary(Date startDate, Date endDate)
  {
    this.startDate = startDate;
    this.endDate = endDate;
    // Six rows of seven: a month whose 1st falls on a Saturday still fits, as 6 leading cells plus
    // 31 days is 37.
    this.days = new calendarCell[42];
    for (int i = 0; i < 42; i++) {
      this.days[i] = new calendarCell();
    }
    this.months = new Choice();
    String[] monthNames = new DateFormatSymbols(Locale.ENGLISH).getMonths();
    for (int i = 0; i < 12; i++) {
      this.months.add(monthNames[i]);
    }
    this.years = new Choice();
    // One entry per year from the start year to the end year inclusive; month navigation stops at
    // the ends of this list.
    for (int i = getDateField(startDate, Calendar.YEAR); i <= getDateField(endDate, Calendar.YEAR); i++) {
      this.years.add(String.valueOf(i));
    }
    Button previousButton = new Button("<");
    previousButton.addActionListener(new PreviousMonthListener());
    Button nextButton = new Button(">");
    nextButton.addActionListener(new NextMonthListener());
    this.thisWeek = new Button("This week");
    this.thisWeek.addActionListener(this);
    this.monthYearLabel = new Label();
    this.months.addItemListener(this);
    this.years.addItemListener(this);
    addMouseListener(this);

    setLayout(new FlowLayout(FlowLayout.LEFT));
    add(previousButton);
    add(this.months);
    add(this.years);
    add(nextButton);
    add(this.thisWeek);
    add(this.monthYearLabel);
    setPreferredSize(new Dimension(420, 300));

    // Same path as the This week button: shows today's month and marks selectedCell for lookup;
    // itemStateChanged then sets the month and year label.
    actionPerformed(null);
    itemStateChanged(null);
  }

  /**
   * The day picked last; today's cell until a day is clicked and the grid is painted.
   */
  public Date getDate()
  {
    return this.days[this.selectedCell].date;
  }

  /**
   * month is zero-based; the time of day comes from the current moment, and the lenient Calendar
   * rolls an overflowing month or day into the next year or month.
   */
  private static Date makeDate(int year, int month, int day)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month, day);
    return calendar.getTime();
  }

  private static int getDateField(Date date, int field) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(field);
  }

  /**
   * Coordinates are taken in the grid frame painted at (5, 50); a press outside it or on a
   * disabled cell only updates the week label below.
   */
  public void mousePressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();

    if ((x > 5) && (x < 5 + this.gridWidth) && (y > 50) && (y < 50 + this.gridHeight) && 
      (this.days[cellAt(x, y)].enabled))
    {
      Date date = this.days[cellAt(x, y)].date;
      long dayNumber = toDayNumber(date);
      // A press on a leading or trailing day of another month switches both choices to that month
      // and rebuilds the cells, then finds the same day again by day number, because its cell
      // index changes.
      if (this.months.getSelectedIndex() != getDateField(date, Calendar.MONTH))
      {
        this.years.select(String.valueOf(getDateField(date, Calendar.YEAR)));
        this.months.select(getDateField(date, Calendar.MONTH));

        refresh();

        for (int k = 0; k < 42; k++) {
          if (toDayNumber(this.days[k].date) == dayNumber)
          {
            this.selectedCell = ((byte)k);
            break;
          }
        }
        repaint();
      } else {
        // the old border in its cell's background colour, the new one white as paint draws it
        highlightCell(this.selectedCell, this.selectedCell % 7 == 0 || this.selectedCell % 7 == 6 ? SystemColor.windowBorder : SystemColor.control);
        // Redrawing only the two outlines avoids a full repaint; the new index comes from the same
        // cellAt mapping as the test above.
        this.selectedCell = 
          cellAt(x, y);
        highlightCell(this.selectedCell, Color.white);
      }
    }

    // The button shows the weekday of the selected cell: Date.getDay gives 0 for Sunday and each
    // name takes four characters, so Wednesday (3) takes characters 12 up to 15, "Wed".
    StringBuilder weekLabel = new StringBuilder("Weekly (");
    Date weekDate = this.days[this.selectedCell].enabled ? this.days[this.selectedCell].date : null;
    if (weekDate != null) {
      int day = weekDate.getDay();
      this.thisWeek.setLabel(weekLabel
        .append("Sun Mon Tue Wed Thu Fri Sat".substring(day << 2, (day << 2) + 3)).append(")").toString());
    }
  }

  /**
   * Selection happens on press; the other mouse callbacks do nothing.
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Handles the This week button and the constructor's first call: selects today's year and month,
   * and -1 makes paint pick today's cell.
   */
  public void actionPerformed(ActionEvent e) {
    Calendar today = Calendar.getInstance();

    this.years.select(String.valueOf(today.get(Calendar.YEAR)));
    this.months.select(today.get(Calendar.MONTH));

    this.selectedCell = -1;

    refresh();
    repaint();
  }

  /**
   * Also called directly after programmatic selection, since Choice.select does not fire item
   * events. selectedCell is left as it is, so the highlight stays on the same grid position in the
   * new month.
   */
  public void itemStateChanged(ItemEvent e) {
    refresh();
    repaint();

    this.monthYearLabel.setText(
      this.months.getSelectedItem() + " " + this.years.getSelectedItem());
  }

  /**
   * Fills cells in three passes: the previous month's tail from the Sunday found by
   * firstDayOfWeek, the shown month, then the next month until cell 41. For a month whose 1st is a
   * Wednesday, cells 0 to 2 get the last three days of the previous month and the 1st goes in cell
   * 3. A cell is enabled only when its day number lies between those of startDate and endDate,
   * inclusive.
   */
  private void refresh() {
    Calendar calendar = Calendar.getInstance();
    int cell = 0;

    long startDayNumber = toDayNumber(this.startDate);
    long endDayNumber = toDayNumber(this.endDate);

    int year = Integer.parseInt(this.years.getSelectedItem());
    int month = this.months.getSelectedIndex();

    calendar.setTime(firstDayOfWeek(makeDate(year, month, 1)));

    // The calendar now holds that Sunday, so this is the previous month's length.
    int previousMonthDays = daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    long dayNumber;
    // No leading cells when the 1st is itself a Sunday.
    if (calendar.get(Calendar.DAY_OF_MONTH) != 1) {
      for (int day = calendar.get(Calendar.DAY_OF_MONTH); day <= previousMonthDays; day++) {
        this.days[cell].date = makeDate(
          calendar.get(Calendar.YEAR), 
          calendar.get(Calendar.MONTH), day);

        if (((dayNumber = julianDay(calendar.get(Calendar.YEAR), 
          calendar.get(Calendar.MONTH), day)) >= startDayNumber) && (dayNumber <= endDayNumber))
          this.days[cell].enabled = true;
        else {
          this.days[cell].enabled = false;
        }

        cell++;
      }
    }

    calendar.setTime(makeDate(year, month, 1));

    int monthDays = daysInMonth(year, month);

    for (int day = 1; day <= monthDays; day++) {
      this.days[cell].date = makeDate(year, month, day);

      if (((dayNumber = julianDay(year, month, day)) >= startDayNumber) && (dayNumber <= endDayNumber))
        this.days[cell].enabled = true;
      else {
        this.days[cell].enabled = false;
      }

      // September 1752 jumps from the 2nd to the 14th
      if ((month == 8) && (year == 1752) && (day == 2)) {
        day = 13;
      }
      cell++;
    }
    // Month 12 rolls over to January of the next year.
    calendar.set(year, month + 1, 1);
    for (int day = 1; cell < 42; day++) {
      this.days[cell].date = makeDate(
        calendar.get(Calendar.YEAR), 
        calendar.get(Calendar.MONTH), day);

      if (((dayNumber = julianDay(calendar.get(Calendar.YEAR), 
        calendar.get(Calendar.MONTH), day)) >= startDayNumber) && (dayNumber <= endDayNumber))
        this.days[cell].enabled = true;
      else {
        this.days[cell].enabled = false;
      }

      // The same jump for a trailing September 1752.
      if ((calendar.get(Calendar.MONTH) == 8) && (calendar.get(Calendar.YEAR) == 1752) && (day == 2)) {
        day = 13;
      }
      cell++;
    }
  }

  /**
   * Draws a one-pixel outline inset 2 px inside the cell straight onto the screen, using the cell
   * size from the last paint; a later paint redraws the outline only for the selected cell.
   */
  private void highlightCell(int cell, Color color) {
    int row = cell / 7;
    int column = cell % 7;

    int x = column * this.cellWidth + 2 + 5;
    int y = row * this.cellHeight + 2 + 50;

    Graphics g = getGraphics();
    g.setColor(color);

    g.drawLine(x, y, x + this.cellWidth - 4, y);
    g.drawLine(
      x + this.cellWidth - 4, y, x + this.cellWidth - 4, y + this.cellHeight - 4);
    g.drawLine(x + this.cellWidth - 4, y + this.cellHeight - 4, 
      x, y + this.cellHeight - 4);
    g.drawLine(
      x, y + this.cellHeight - 4, x, y);

    g.dispose();
  }

  /**
   * Inverse of the paint layout: with 58 by 40 px cells, a press at (130, 135) gives column 125 /
   * 58 = 2, row 85 / 40 = 2 and cell 16.
   */
  private byte cellAt(int x, int y) {
    int column = (x - 5) / this.cellWidth;
    int row = (y - 50) / this.cellHeight;
    return (byte)(row * 7 + column);
  }

  public void paint(Graphics g) {
    Dimension size = getSize();

    // The grid fills what is left after 5 px side margins, 50 px at the top for controls and day
    // names and 5 px at the bottom; at the preferred 420 by 300 the cells are 58 by 40 and the
    // grid 406 by 240.
    this.cellWidth = ((size.width - 5 - 5) / 7);
    this.cellHeight = ((size.height - 50 - 5) / 6);

    this.gridWidth = (this.cellWidth * 7);
    this.gridHeight = (this.cellHeight * 6);

    // A 3 px white top and left edge and a darker bottom and right edge give a raised border.
    g.setColor(Color.white);
    g.drawLine(0, 0, size.width, 0);
    g.drawLine(0, 1, size.width, 1);
    g.drawLine(0, 2, size.width, 2);

    g.drawLine(0, 0, 0, size.height);
    g.drawLine(1, 0, 1, size.height);
    g.drawLine(2, 0, 2, size.height);

    g.setColor(Color.white.darker());
    g.drawLine(2, size.height - 3, size.width, size.height - 3);
    g.drawLine(1, size.height - 2, size.width, size.height - 2);
    g.drawLine(0, size.height - 1, size.width, size.height - 1);

    g.drawLine(size.width - 1, 0, size.width - 1, 
      size.height);
    g.drawLine(size.width - 2, 1, size.width - 2, 
      size.height);
    g.drawLine(size.width - 3, 2, size.width - 3, 
      size.height);

    g.setColor(SystemColor.control);
    g.fillRect(3, 3, size.width - 6, size.height - 6);

    g.setColor(SystemColor.windowBorder);
    // Sunday and Saturday columns get the darker background that mousePressed restores when it
    // erases a highlight.
    g.fillRect(5, 50, this.cellWidth, this.gridHeight);
    g.fillRect(5 + this.cellWidth * 6, 50, this.cellWidth, this.gridHeight);

    g.setFont(new Font("Helvetica", Font.PLAIN, 12));

    FontMetrics metrics = g.getFontMetrics();

    StringTokenizer dayNames = new StringTokenizer("Sun Mon Tue Wed Thu Fri Sat", " ");
    for (int i = 0; dayNames.hasMoreTokens(); i++) {
      String dayName = dayNames.nextToken();
      int halfWidth = metrics.stringWidth(dayName) / 2;

      g.setColor(Color.white);
      // Each name is drawn twice, one pixel apart, for a shadow.
      g.drawString(dayName, 
        5 + i * this.cellWidth + this.cellWidth / 2 - halfWidth, 47);

      g.setColor(Color.white.darker());
      g.drawString(dayName, 
        5 + i * this.cellWidth + this.cellWidth / 2 + 1 - halfWidth, 48);
    }

    // White lines on each cell's right and bottom edges and darker ones on its left and top make
    // every cell look raised.
    g.setColor(Color.white);
    int j;
    for (j = 1; j < 7; j++) {
      g.drawLine(5, 50 + j * this.cellHeight - 1, 
        5 + this.gridWidth - 1, 50 + j * this.cellHeight - 1);
    }
    for (j = 1; j < 8; j++) {
      g.drawLine(5 + j * this.cellWidth - 1, 
        50, 5 + j * this.cellWidth - 1, 
        50 + this.gridHeight - 1);
    }

    g.setColor(Color.white.darker());
    for (j = 0; j < 6; j++) {
      g.drawLine(5, 
        50 + j * this.cellHeight, 
        5 + this.gridWidth - 1, 
        50 + j * this.cellHeight);
    }
    for (j = 0; j < 7; j++) {
      g.drawLine(5 + j * this.cellWidth, 50, 
        5 + j * this.cellWidth, 
        50 + this.gridHeight - 1);
    }

    // Day numbers use 70% of the cell height, 28 points for 40 px cells.
    g.setFont(new Font("Helvetica", Font.BOLD, 
      (int)(this.cellHeight * 0.7)));
    drawDayNumbers(g);

    // Resolves the -1 left by actionPerformed to the first cell whose month and day of month match
    // today; the year is not compared.
    if (this.selectedCell == -1) {
      Calendar today = Calendar.getInstance();
      Calendar cellDate = Calendar.getInstance();

      for (j = 0; j < 42; j++) {
        cellDate.setTime(this.days[j].date);

        if ((today.get(Calendar.MONTH) == cellDate.get(Calendar.MONTH)) && 
          (today.get(Calendar.DAY_OF_MONTH) == cellDate.get(Calendar.DAY_OF_MONTH)))
          break;
      }
      this.selectedCell = ((byte)j);
    }
    // Disabled cells get no outline, even when selected.
    if (this.days[this.selectedCell].enabled)
      highlightCell(this.selectedCell, Color.white);
  }

  private void drawDayNumbers(Graphics g)
  {
    FontMetrics metrics = g.getFontMetrics();
    // Offset from the cell centre to the baseline, so the digits sit vertically centred.
    int baselineOffset = metrics.getHeight() / 2 - 
      metrics.getMaxDescent();

    for (int i = 0; i < 42; i++) {
      String text = String.valueOf(getDateField(this.days[i].date, Calendar.DAY_OF_MONTH));
      int halfWidth = metrics.stringWidth(text) / 2;

      // Light grey marks days outside the range, dark grey in-range days of neighbouring months,
      // and black days of the shown month.
      if (!this.days[i].enabled)
        g.setColor(Color.lightGray);
      else if (getDateField(this.days[i].date, Calendar.MONTH) != 
        this.months.getSelectedIndex())
        g.setColor(Color.darkGray);
      else
        g.setColor(Color.black);
      g.drawString(text, 
        5 + i % 7 * this.cellWidth + this.cellWidth / 2 - halfWidth, 
        50 + i / 7 * this.cellHeight + this.cellHeight / 2 + baselineOffset);
    }
  }

  /**
   * Reduces a Date to the day count from julianDay, dropping the time of day, so two dates on the
   * same day compare equal.
   */
  private long toDayNumber(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    return julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
  }

  // Days since 1 January of year 1, leaving out the 11 days dropped in September 1752;
  // -1 for a year or month out of range
  private long julianDay(int year, int month, int day)
  {
    int[] monthLengths = { 31, 28, 31, 30, 31, 30, 
      31, 31, 30, 31, 30, 31 };

    month++;

    if ((year <= 0) || (year > 9999) || (month <= 0) || 
      (month > 12)) {
      return -1L;
    }
    // Every fourth year adds a day; after 1752 the 11 dropped days and the Gregorian century rule
    // apply. 1 January 1753 gives 1752 * 365 + 438 - 11 = 639907, which is 1 January 1752 (639552)
    // plus the 355 days of that shortened leap year.
    long dayCount = (year - 1) * 365 + (year - 1) / 4;

    if (year > 1752) {
      dayCount -= 11L;
      dayCount -= (year - 1) / 100 - 17;
      dayCount += (year - 1) / 400 - 4;
    }

    for (int i = 1; i < month; i++) {
      dayCount += (isLeapYear(year)) && (i == 2) ? 29L : monthLengths[(i - 1)];
    }

    // Months after September 1752 lose the 11 skipped days.
    if ((year == 1752) && (month > 9)) {
      dayCount -= 11L;
    }
    dayCount += day - 1;

    return dayCount;
  }

  /**
   * Julian rule through 1752, Gregorian after: 1700 is a leap year, 1900 is not, 2000 is.
   */
  private static boolean isLeapYear(int year)
  {
    if (year % 4 > 0)
      return false;
    if ((year <= 1752) || (year % 100 != 0))
      return true;
    if (year % 400 == 0) {
      return true;
    }
    return false;
  }

  /**
   * month is zero-based and must be 0 to 11; September 1752 still counts 30 days, as refresh does
   * its own skip.
   */
  private int daysInMonth(int year, int month)
  {
    int[] monthLengths = { 31, 28, 31, 30, 31, 30, 
      31, 31, 30, 31, 30, 31 };

    if ((month == 1) && (isLeapYear(year)))
      return 29;
    return monthLengths[month];
  }

  /**
   * Finds the Sunday on or before date by matching day numbers, not by Calendar weekday fields.
   */
  private Date firstDayOfWeek(Date date) {
    Calendar calendar = Calendar.getInstance();
    boolean found = true;
    calendar.setTime(date);

    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int month = calendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR);

    long dayNumber = julianDay(year, month, day);

    // Day number 0 is a Saturday, so (n % 7 + 6) % 7 is the number of days back to Sunday: 0 for a
    // Sunday, 3 for a Wednesday.
    int startDay = (int)(julianDay(year, month, day) % 7L);
    startDay = (startDay + 6) % 7;

    dayNumber -= startDay;

    startDay = day - startDay;

    // A non-positive day means the Sunday lies in the previous month's last week, so the search
    // there starts at the 21st; if no day up to the 31st matches, the input date is returned
    // unchanged.
    if (startDay <= 0) {
      startDay = 21;
      month--;
    }

    if (month < 0) {
      month = 11;
      year--;
    }

    while (dayNumber != julianDay(year, month, startDay)) {
      startDay++;if (startDay > 31) {
        found = false;
        break;
      }
    }
    if (found) {
      calendar.set(year, month, startDay);
      date = calendar.getTime();
    }

    return date;
  }

  class PreviousMonthListener implements ActionListener
  {
    /**
     * Steps back a month, wrapping to December of the previous listed year; in January of the
     * first listed year nothing changes.
     */
    public void actionPerformed(ActionEvent e)
    {
      int month = months.getSelectedIndex();

      if (month > 0)
        months.select(month - 1);
      else if (years.getSelectedIndex() > 0) {
        months.select(11);
        years.select(years.getSelectedIndex() - 1);
      }
      itemStateChanged(null);
    }
  }

  class NextMonthListener implements ActionListener
  {
    /**
     * Steps forward, wrapping to January of the next listed year and stopping at December of the
     * last one.
     */
    public void actionPerformed(ActionEvent e)
    {
      int month = months.getSelectedIndex();

      if (month < 11)
        months.select(month + 1);
      else if (years.getSelectedIndex() < years.getItemCount() - 1) {
        months.select(0);
        years.select(years.getSelectedIndex() + 1);
      }
      itemStateChanged(null);
    }
  }
}
