package com.galberio.util;

/**
 * Apertura della guida nel browser.
 */
public class OnlineHelp {
	public static void openHelp () {
		Runtime r = Runtime.getRuntime();
		try {
			// Launches Internet Explorer through the Windows start command; any failure is only
			// printed.
			r.exec("start iexplore");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
