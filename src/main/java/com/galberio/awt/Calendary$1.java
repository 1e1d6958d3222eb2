package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Calendary$1 implements ActionListener
{
  private Calendary calendary;

  Calendary$1(Calendary paramCalendary)
  {
    this.calendary = paramCalendary;
  }

  public void actionPerformed(ActionEvent paramActionEvent)
  {
    int i = this.calendary.months.getSelectedIndex();

    if (i > 0)
      this.calendary.months.select(i - 1);
    else if (this.calendary.years.getSelectedIndex() > 0) {
      this.calendary.months.select(11);
      this.calendary.years.select(this.calendary.years.getSelectedIndex() - 1);
    }
    this.calendary.itemStateChanged(null);
  }
}
