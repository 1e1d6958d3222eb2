package com.galberio.util;

/**
 * Shutdown Manager.
 *
 */
public class Shutdown {
	static {
		// The native library is loaded only on Windows, the only branch that calls shutdown().
		if (OsType.isWindows()) {
			System.loadLibrary("riellosd");
		}
	}
	public static native void shutdown ();

	public static void powerOff () {
		if (OsType.isWindows()) {
			try {
				Runtime r = Runtime.getRuntime();
				r.exec("ups_shut.bat");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The script is started before the native shutdown; exec does not wait for the script
			// to finish.
			shutdown();
		} else
			if (OsType.isMac()) {
				Runtime r = Runtime.getRuntime();
				try {
					r.exec("/sbin/shutdown -h now");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
			if (OsType.isUndefinedOs()) {
				Runtime r = Runtime.getRuntime();
				// The script, then the server's down, one after the other.
				try {
					r.exec(new String[] {"ups_shut.ncf"}).waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					r.exec(new String[] {"down"});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Runtime r = Runtime.getRuntime();
				// The script, then the power-off, one after the other; the system property
				// shutdown.poweroff names another power-off command (a stand-in in tests and tries).
				try {
					r.exec(new String[] {"./ups_shut.sh"}).waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					r.exec(new String[] {System.getProperty("shutdown.poweroff", "poweroff")});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
}
