import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$3
  implements ActionListener
{
  private final Button val$b1;

  PNPWindow$3(PNPWindow paramPNPWindow, Button paramButton)
  {
    this.val$b1 = paramButton;
  }

  public void actionPerformed(ActionEvent paramActionEvent) {
    // The label shows the state returned by toggleRts, which is the state after the toggle.
    this.val$b1.setLabel("RTS: " + ProvaPNP.toggleRts());
  }
}
