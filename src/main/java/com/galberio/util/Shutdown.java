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
				try {
					r.exec("ups_shut.ncf;down");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Runtime r = Runtime.getRuntime();
				try {
					r.exec("./ups_shut.sh;poweroff");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
}
