package com.galberio.awt;

import java.util.Date;

/**
 * One day cell of Calendary's 42-cell grid.
 */
class calendarCell
{
  Date date;
  boolean enabled;
}
