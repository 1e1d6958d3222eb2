package com.galberio.util;

/**
 * Stand-in for the licence key scheme, which is not part of this code: it
 * accepts no key, has no trial key a user can type, allows no device and is
 * expired.
 */
public class PremiumLicense {

	/** A key no one can type. */
	public static char[] trialKey() {
		return new char[] {'\0'};
	}

	public static boolean isValid(String name, String company, String key, boolean register) {
		return false;
	}

	public static boolean isLicenseValid(String name, String company, String key) {
		return false;
	}

	/** The expiry time (ms): already past. */
	public static long getExpirationTime() {
		return 0L;
	}

	/** The same expiry time, as the about window reads it. */
	public static long getExpiration() {
		return getExpirationTime();
	}

	public static String getLicenseText() {
		return "-";
	}

	public static int maxDevices() {
		return 0;
	}
}
