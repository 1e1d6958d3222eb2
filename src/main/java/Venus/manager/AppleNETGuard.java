package Venus.manager;

import com.apple.eawt.ApplicationListener;

public class AppleNETGuard implements ApplicationListener {
  /**
   * The constructor ignores its argument and the class holds no state.
   */
  public AppleNETGuard(final ManagerUI administer) {
  }
}
