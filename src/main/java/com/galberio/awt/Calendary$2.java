package com.galberio.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Calendary$2 implements ActionListener
{
  private Calendary calendary;

  Calendary$2(Calendary paramCalendary)
  {
    this.calendary = paramCalendary;
  }

  public void actionPerformed(ActionEvent paramActionEvent)
  {
    int i = this.calendary.months.getSelectedIndex();

    if (i < 11)
      this.calendary.months.select(i + 1);
    else if (this.calendary.years.getSelectedIndex() < this.calendary.years.getItemCount() - 1) {
      this.calendary.months.select(0);
      this.calendary.years.select(this.calendary.years.getSelectedIndex() + 1);
    }
    this.calendary.itemStateChanged(null);
  }
}
