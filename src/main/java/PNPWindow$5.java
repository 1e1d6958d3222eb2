import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$5
  implements ActionListener
{
  PNPWindow$5(PNPWindow paramPNPWindow)
  {
  }

  public void actionPerformed(ActionEvent paramActionEvent)
  {
    // Each action sends one test message; the terminal is created on first use.
    ProvaPNP.sendTestMessage();
  }
}
