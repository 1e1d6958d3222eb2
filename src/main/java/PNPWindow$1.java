import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PNPWindow$1
  implements ActionListener
{
  private final PNPWindow this$0;

  PNPWindow$1(PNPWindow paramPNPWindow)
  {
    this.this$0 = paramPNPWindow;
  }

  /**
   * Every action on the bound control calls quit() on the owning window.
   */
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    this.this$0.quit();
  }
}
