import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$4
  implements ActionListener
{
  private final Button val$b1;

  PNPWindow$4(PNPWindow paramPNPWindow, Button paramButton)
  {
    this.val$b1 = paramButton;
  }

  public void actionPerformed(ActionEvent paramActionEvent) {
    // The label shows the state returned by toggleDtr, which is the state after the toggle.
    this.val$b1.setLabel("DTR: " + ProvaPNP.toggleDtr());
  }
}
