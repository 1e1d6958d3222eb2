package com.galberio.util;

/**
 * Semplice algoritmo per calcolare e verificare il codice di attivazione completa.
 */
public class FullCode {
	private static int codeLength = 12; // numero di caratteri del seriale considerati nel calcolo

	/**
	 * Calcola il codice di accesso dal seriale.
	 * @param serial il codice seriale
	 * @return in codice di accesso
	 */
	public static String computeCode(String serial){
		// The serial must have at least 12 characters, or indexing past the array end throws.
		serial = serial.toUpperCase();
		// mascheratura e sommatoria caratteri codice di fabbrica
		long sum = 0;
		char[] chars = serial.toCharArray();
		for (int i = 0; i < codeLength; i++) sum += chars[i]&47;
		// The weighted sum is turned into decimal digits, and only the last seven are kept.
		sum = ((sum+34)<<1)*16821;
		String code = ""+sum;
		while (code.length()>7) code = code.substring(1);
		return code;
	}

	/**
	 * Verifica se i due codici corrispondono.
	 * @param serial seriale
	 * @param code codice di utilizzo dell'applicativo
	 * @return <tt>true</tt> se corrispondono, <tt>false</tt> negli altri casi
	 */
	public static boolean verifyCode(String serial, String code) {
		// Unlike computeCode, this sums every character, uses its own constants and compares the
		// full decimal string.
		serial = serial.toUpperCase();
		// mascheratura e sommatoria caratteri codice di fabbrica
		long sum = 0;
		char[] chars = serial.toCharArray();
		for (int c = 0; c < chars.length; c++) sum += chars[c]&143;
		sum = ((sum+33)<<1)*16823;
		String comparation = ""+sum;
		return code.equals(comparation);
	}
}
