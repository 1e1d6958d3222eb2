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
  private calendarCell[] days;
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
    this.days = new calendarCell[42];
    for (int i = 0; i < 42; i++) {
      this.days[i] = new calendarCell();
    }
    this.months = new Choice();
    String[] arrayOfString = new DateFormatSymbols(Locale.ENGLISH).getMonths();
    for (int i = 0; i < 12; i++) {
      this.months.add(arrayOfString[i]);
    }
    this.years = new Choice();
    for (int i = getDateField(startDate, 1); i <= getDateField(endDate, 1); i++) {
      this.years.add(String.valueOf(i));
    }
    Button localButton1 = new Button("<");
    localButton1.addActionListener(new PreviousMonthListener());
    Button localButton2 = new Button(">");
    localButton2.addActionListener(new NextMonthListener());
    this.thisWeek = new Button("This week");
    this.thisWeek.addActionListener(this);
    this.monthYearLabel = new Label();
    this.months.addItemListener(this);
    this.years.addItemListener(this);
    addMouseListener(this);

    setLayout(new FlowLayout(FlowLayout.LEFT));
    add(localButton1);
    add(this.months);
    add(this.years);
    add(localButton2);
    add(this.thisWeek);
    add(this.monthYearLabel);
    setPreferredSize(new Dimension(420, 300));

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

  private static Date makeDate(int paramInt1, int paramInt2, int paramInt3)
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(paramInt1, paramInt2, paramInt3);
    return localCalendar.getTime();
  }

  private static int getDateField(Date paramDate, int paramInt) {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTime(paramDate);
    return localCalendar.get(paramInt);
  }

  public void mousePressed(MouseEvent paramMouseEvent) {
    int i = paramMouseEvent.getX();
    int j = paramMouseEvent.getY();

    if ((i > 5) && (i < 5 + this.gridWidth) && (j > 50) && (j < 50 + this.gridHeight) && 
      (this.days[cellAt(i, j)].enabled))
    {
      Date localDate = this.days[cellAt(i, j)].date;
      long l = toDayNumber(localDate);
      if (this.months.getSelectedIndex() != getDateField(localDate, 2))
      {
        this.years.select(String.valueOf(getDateField(localDate, 1)));
        this.months.select(getDateField(localDate, 2));

        refresh();

        for (int k = 0; k < 42; k++) {
          if (toDayNumber(this.days[k].date) == l)
          {
            this.selectedCell = ((byte)k);
            break;
          }
        }
        repaint();
      } else {
        // the old border in its cell's background colour, the new one white as paint draws it
        highlightCell(this.selectedCell, this.selectedCell % 7 == 0 || this.selectedCell % 7 == 6 ? SystemColor.windowBorder : SystemColor.control);
        this.selectedCell = 
          ((byte)cellAt(i, j));
        highlightCell(this.selectedCell, Color.white);
      }
    }

    StringBuilder localStringBuilder = new StringBuilder("Weekly (");
    Date weekDate = this.days[this.selectedCell].enabled ? this.days[this.selectedCell].date : null;
    if (weekDate != null) {
      int day = weekDate.getDay();
      this.thisWeek.setLabel(localStringBuilder
        .append("Sun Mon Tue Wed Thu Fri Sat".substring(day << 2, (day << 2) + 3)).append(")").toString());
    }
  }

  public void mouseClicked(MouseEvent paramMouseEvent)
  {
  }

  public void mouseReleased(MouseEvent paramMouseEvent) {
  }

  public void mouseEntered(MouseEvent paramMouseEvent) {
  }

  public void mouseExited(MouseEvent paramMouseEvent) {
  }

  public void actionPerformed(ActionEvent paramActionEvent) {
    Calendar localCalendar = Calendar.getInstance();

    this.years.select(String.valueOf(localCalendar.get(1)));
    this.months.select(localCalendar.get(2));

    this.selectedCell = -1;

    refresh();
    repaint();
  }

  public void itemStateChanged(ItemEvent paramItemEvent) {
    refresh();
    repaint();

    this.monthYearLabel.setText(
      this.months.getSelectedItem() + " " + this.years.getSelectedItem());
  }

  private void refresh() {
    Date localDate = new Date();
    Calendar localCalendar1 = Calendar.getInstance();
    int k = 0;

    long l1 = toDayNumber(this.startDate);
    long l2 = toDayNumber(this.endDate);

    int j = Integer.parseInt(this.years.getSelectedItem());
    int i = this.months.getSelectedIndex();

    localCalendar1.setTime(firstDayOfWeek(makeDate(j, i, 1)));

    int m = daysInMonth(localCalendar1.get(1), localCalendar1.get(2));
    long l3;
    if (localCalendar1.get(5) != 1) {
      for (int n = localCalendar1.get(5); n <= m; n++) {
        this.days[k].date = makeDate(
          localCalendar1.get(1), 
          localCalendar1.get(2), n);

        if (((l3 = julianDay(localCalendar1.get(1), 
          localCalendar1.get(2), n)) >= l1) && (l3 <= l2))
          this.days[k].enabled = true;
        else {
          this.days[k].enabled = false;
        }

        k++;
      }
    }

    localCalendar1.setTime(makeDate(j, i, 1));

    int n = daysInMonth(j, i);

    for (int i1 = 1; i1 <= n; i1++) {
      this.days[k].date = makeDate(j, i, i1);

      if (((l3 = julianDay(j, i, i1)) >= l1) && (l3 <= l2))
        this.days[k].enabled = true;
      else {
        this.days[k].enabled = false;
      }

      // September 1752 jumps from the 2nd to the 14th
      if ((i == 8) && (j == 1752) && (i1 == 2)) {
        i1 = 13;
      }
      k++;
    }
    localCalendar1.set(j, i + 1, 1);
    for (int i1 = 1; k < 42; i1++) {
      this.days[k].date = makeDate(
        localCalendar1.get(1), 
        localCalendar1.get(2), i1);

      if (((l3 = julianDay(localCalendar1.get(1), 
        localCalendar1.get(2), i1)) >= l1) && (l3 <= l2))
        this.days[k].enabled = true;
      else {
        this.days[k].enabled = false;
      }

      if ((localCalendar1.get(2) == 8) && (localCalendar1.get(1) == 1752) && (i1 == 2)) {
        i1 = 13;
      }
      k++;
    }
  }

  private void highlightCell(int paramInt, Color paramColor) {
    int i = paramInt / 7;
    int j = paramInt % 7;

    int k = j * this.cellWidth + 2 + 5;
    int m = i * this.cellHeight + 2 + 50;

    Graphics localGraphics = getGraphics();
    localGraphics.setColor(paramColor);

    localGraphics.drawLine(k, m, k + this.cellWidth - 4, m);
    localGraphics.drawLine(
      k + this.cellWidth - 4, m, k + this.cellWidth - 4, m + this.cellHeight - 4);
    localGraphics.drawLine(k + this.cellWidth - 4, m + this.cellHeight - 4, 
      k, m + this.cellHeight - 4);
    localGraphics.drawLine(
      k, m + this.cellHeight - 4, k, m);

    localGraphics.dispose();
  }

  private byte cellAt(int paramInt1, int paramInt2) {
    int i = (paramInt1 - 5) / this.cellWidth;
    int j = (paramInt2 - 50) / this.cellHeight;
    return (byte)(j * 7 + i);
  }

  public void paint(Graphics paramGraphics) {
    Dimension localDimension = getSize();

    this.cellWidth = ((localDimension.width - 5 - 5) / 7);
    this.cellHeight = ((localDimension.height - 50 - 5) / 6);

    this.gridWidth = (this.cellWidth * 7);
    this.gridHeight = (this.cellHeight * 6);

    paramGraphics.setColor(Color.white);
    paramGraphics.drawLine(0, 0, localDimension.width, 0);
    paramGraphics.drawLine(0, 1, localDimension.width, 1);
    paramGraphics.drawLine(0, 2, localDimension.width, 2);

    paramGraphics.drawLine(0, 0, 0, localDimension.height);
    paramGraphics.drawLine(1, 0, 1, localDimension.height);
    paramGraphics.drawLine(2, 0, 2, localDimension.height);

    paramGraphics.setColor(Color.white.darker());
    paramGraphics.drawLine(2, localDimension.height - 3, localDimension.width, localDimension.height - 3);
    paramGraphics.drawLine(1, localDimension.height - 2, localDimension.width, localDimension.height - 2);
    paramGraphics.drawLine(0, localDimension.height - 1, localDimension.width, localDimension.height - 1);

    paramGraphics.drawLine(localDimension.width - 1, 0, localDimension.width - 1, 
      localDimension.height);
    paramGraphics.drawLine(localDimension.width - 2, 1, localDimension.width - 2, 
      localDimension.height);
    paramGraphics.drawLine(localDimension.width - 3, 2, localDimension.width - 3, 
      localDimension.height);

    paramGraphics.setColor(SystemColor.control);
    paramGraphics.fillRect(3, 3, localDimension.width - 6, localDimension.height - 6);

    paramGraphics.setColor(SystemColor.windowBorder);
    paramGraphics.fillRect(5, 50, this.cellWidth, this.gridHeight);
    paramGraphics.fillRect(5 + this.cellWidth * 6, 50, this.cellWidth, this.gridHeight);

    paramGraphics.setFont(new Font("Helvetica", 0, 12));

    FontMetrics localFontMetrics = paramGraphics.getFontMetrics();

    StringTokenizer localStringTokenizer = new StringTokenizer("Sun Mon Tue Wed Thu Fri Sat", " ");
    for (int i = 0; localStringTokenizer.hasMoreTokens(); i++) {
      String str = localStringTokenizer.nextToken();
      int k = localFontMetrics.stringWidth(str) / 2;

      paramGraphics.setColor(Color.white);
      paramGraphics.drawString(str, 
        5 + i * this.cellWidth + this.cellWidth / 2 - k, 47);

      paramGraphics.setColor(Color.white.darker());
      paramGraphics.drawString(str, 
        5 + i * this.cellWidth + this.cellWidth / 2 + 1 - k, 48);
    }

    paramGraphics.setColor(Color.white);
    int j;
    for (j = 1; j < 7; j++) {
      paramGraphics.drawLine(5, 50 + j * this.cellHeight - 1, 
        5 + this.gridWidth - 1, 50 + j * this.cellHeight - 1);
    }
    for (j = 1; j < 8; j++) {
      paramGraphics.drawLine(5 + j * this.cellWidth - 1, 
        50, 5 + j * this.cellWidth - 1, 
        50 + this.gridHeight - 1);
    }

    paramGraphics.setColor(Color.white.darker());
    for (j = 0; j < 6; j++) {
      paramGraphics.drawLine(5, 
        50 + j * this.cellHeight, 
        5 + this.gridWidth - 1, 
        50 + j * this.cellHeight);
    }
    for (j = 0; j < 7; j++) {
      paramGraphics.drawLine(5 + j * this.cellWidth, 50, 
        5 + j * this.cellWidth, 
        50 + this.gridHeight - 1);
    }

    paramGraphics.setFont(new Font("Helvetica", 1, 
      (int)(this.cellHeight * 0.70000000000000001D)));
    drawDayNumbers(paramGraphics);

    if (this.selectedCell == -1) {
      Calendar localCalendar1 = Calendar.getInstance();
      Calendar localCalendar2 = Calendar.getInstance();

      for (j = 0; j < 42; j++) {
        localCalendar2.setTime(this.days[j].date);

        if ((localCalendar1.get(2) == localCalendar2.get(2)) && 
          (localCalendar1.get(5) == localCalendar2.get(5)))
          break;
      }
      this.selectedCell = ((byte)j);
    }
    if (this.days[this.selectedCell].enabled)
      highlightCell(this.selectedCell, Color.white);
  }

  private void drawDayNumbers(Graphics paramGraphics)
  {
    FontMetrics localFontMetrics = paramGraphics.getFontMetrics();
    int j = localFontMetrics.getHeight() / 2 - 
      localFontMetrics.getMaxDescent();

    for (int i = 0; i < 42; i++) {
      String str = String.valueOf(getDateField(this.days[i].date, 5));
      int k = localFontMetrics.stringWidth(str) / 2;

      if (!this.days[i].enabled)
        paramGraphics.setColor(Color.lightGray);
      else if (getDateField(this.days[i].date, 2) != 
        this.months.getSelectedIndex())
        paramGraphics.setColor(Color.darkGray);
      else
        paramGraphics.setColor(Color.black);
      paramGraphics.drawString(str, 
        5 + i % 7 * this.cellWidth + this.cellWidth / 2 - k, 
        50 + i / 7 * this.cellHeight + this.cellHeight / 2 + j);
    }
  }

  private long toDayNumber(Date paramDate) {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTime(paramDate);

    return julianDay(localCalendar.get(1), localCalendar.get(2), localCalendar.get(5));
  }

  // Days since 1 January of year 1, leaving out the 11 days dropped in September 1752;
  // -1 for a year or month out of range
  private long julianDay(int paramInt1, int paramInt2, int paramInt3)
  {
    int[] arrayOfInt = { 31, 28, 31, 30, 31, 30, 
      31, 31, 30, 31, 30, 31 };

    paramInt2++;

    if ((paramInt1 <= 0) || (paramInt1 > 9999) || (paramInt2 <= 0) || 
      (paramInt2 > 12)) {
      return -1L;
    }
    long l = (paramInt1 - 1) * 365 + (paramInt1 - 1) / 4;

    if (paramInt1 > 1752) {
      l -= 11L;
      l -= (paramInt1 - 1) / 100 - 17;
      l += (paramInt1 - 1) / 400 - 4;
    }

    for (int i = 1; i < paramInt2; i++) {
      l += (isLeapYear(paramInt1)) && (i == 2) ? 29L : arrayOfInt[(i - 1)];
    }

    if ((paramInt1 == 1752) && (paramInt2 > 9)) {
      l -= 11L;
    }
    l += paramInt3 - 1;

    return l;
  }

  private static boolean isLeapYear(int paramInt)
  {
    if (paramInt % 4 > 0)
      return false;
    if ((paramInt <= 1752) || (paramInt % 100 != 0))
      return true;
    if (paramInt % 400 == 0) {
      return true;
    }
    return false;
  }

  private int daysInMonth(int paramInt1, int paramInt2)
  {
    int[] arrayOfInt = { 31, 28, 31, 30, 31, 30, 
      31, 31, 30, 31, 30, 31 };

    if ((paramInt2 == 1) && (isLeapYear(paramInt1)))
      return 29;
    return arrayOfInt[paramInt2];
  }

  private Date firstDayOfWeek(Date paramDate) {
    Calendar localCalendar = Calendar.getInstance();
    boolean bool = true;
    localCalendar.setTime(paramDate);

    int i = localCalendar.get(5);
    int j = localCalendar.get(2);
    int k = localCalendar.get(1);

    long l = julianDay(k, j, i);

    int m = (int)(julianDay(k, j, i) % 7L);
    m = (m + 6) % 7;

    l -= m;

    m = i - m;

    if (m <= 0) {
      m = 21;
      j--;
    }

    if (j < 0) {
      j = 11;
      k--;
    }

    while (l != julianDay(k, j, m)) {
      m++;if (m > 31) {
        bool = false;
        break;
      }
    }
    if (bool) {
      localCalendar.set(k, j, m);
      paramDate = localCalendar.getTime();
    }

    return paramDate;
  }

  class PreviousMonthListener implements ActionListener
  {
    public void actionPerformed(ActionEvent paramActionEvent)
    {
      int i = months.getSelectedIndex();

      if (i > 0)
        months.select(i - 1);
      else if (years.getSelectedIndex() > 0) {
        months.select(11);
        years.select(years.getSelectedIndex() - 1);
      }
      itemStateChanged(null);
    }
  }

  class NextMonthListener implements ActionListener
  {
    public void actionPerformed(ActionEvent paramActionEvent)
    {
      int i = months.getSelectedIndex();

      if (i < 11)
        months.select(i + 1);
      else if (years.getSelectedIndex() < years.getItemCount() - 1) {
        months.select(0);
        years.select(years.getSelectedIndex() + 1);
      }
      itemStateChanged(null);
    }
  }
}
