/*
 * Extends the Apple application adapter with a constructor that takes a ManagerUI but stores
 * nothing.
 */
package Venus.manager;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationListener;

public class AppleNETGuard extends ApplicationAdapter implements ApplicationListener {
  public AppleNETGuard(final ManagerUI administer) {
  }
}
