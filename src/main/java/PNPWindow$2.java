import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PNPWindow$2
  extends WindowAdapter
{
  private final PNPWindow this$0;

  PNPWindow$2(PNPWindow paramPNPWindow)
  {
    this.this$0 = paramPNPWindow;
  }

  /**
   * Closing the window quits like the Quit button.
   */
  public void windowClosing(WindowEvent paramWindowEvent)
  {
    this.this$0.quit();
  }
}
