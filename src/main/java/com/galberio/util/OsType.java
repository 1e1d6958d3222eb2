package com.galberio.util;

/**
 * Tipologia del sistema operativo
 */
public class OsType {
	public static final int WINDOWS = 0;
	public static final int MAC = 1;
	public static final int UNDEFINED = 2;
	public static final int LINUX = 3;
	public static final int SOLARIS = 4;
	public static final int IRIX = 5;
	public static final int EPOC = 6;
	public static final int WINDOWS_CE = 7;
	/**
	 * UNKNOWN is kept apart from the 0 to 7 sequence, so it never collides with a new code added
	 * there.
	 */
	public static final int UNKNOWN = 100;

	/**
	 * os.name is read on every call, nothing is cached. Order matters: "Windows CE" must be tested
	 * before "Windows", whose prefix also matches it.
	 */
	private static int detectOs() {
		String os = System.getProperty("os.name");

		if (os.startsWith("Windows CE")) {
			return WINDOWS_CE;
		} else {
			if (os.startsWith("Windows")) {
				return WINDOWS;
			} else {
				if (os.startsWith("Mac")) {
					return MAC;
				} else if (os.startsWith("da definire")) {
					return UNDEFINED;
				} else {
					if (os.startsWith("Linux")) {
						return LINUX;
					} else {
						if (os.startsWith("Sun")) {
							return SOLARIS;
						} else {
							if (os.startsWith("Irix")) {
								return IRIX;
							} else {
								if (os.startsWith("EPOC")) {
									return EPOC;
								} else {
									return UNKNOWN;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Verifica se il sistema operativo sia Windows.
	 * @return <tt>true</tt> nel caso sia Windows, falso in tutti gli altri casi
	 */
	public static boolean isWindows () {
		if (detectOs()==WINDOWS)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se il sistema operativo sia Mac OS.
	 * @return <tt>true</tt> nel caso sia Mac OS, falso in tutti gli altri casi
	 */
	public static boolean isMac () {
		if (detectOs()==MAC)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se il sistema operativo rientri nella categoria ancora da definire.
	 * @return <tt>true</tt> in tal caso, falso in tutti gli altri casi
	 */
	public static boolean isUndefinedOs () {
		if (detectOs()==UNDEFINED)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se il sistema operativo sia Linux.
	 * @return <tt>true</tt> nel caso sia Linux, falso in tutti gli altri casi
	 */
	public static boolean isLinux () {
		if (detectOs()==LINUX)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se il sistema operativo sia Solaris.
	 * @return <tt>true</tt> nel caso sia Solaris, falso in tutti gli altri casi
	 */
	public static boolean isSolaris () {
		if (detectOs()==SOLARIS)
			return true;
		else
			return false;
	}

	public static boolean isIrix () {
		if (detectOs()==IRIX)
			return true;
		else
			return false;
	}

	private static boolean isWindowsCe () {
		if (detectOs()==WINDOWS_CE)
			return true;
		else
			return false;
	}

	/**
	 * Fornisce un insieme di nomi di seriali in base al sistema operativo.
	 * @return l'elenco delle possibili porte seriali
	 */
	public static String[] getSerialPorts () {
		// Each isX call runs detection again, so one call can read os.name several times.
		if (isWindows()) {
			return new String[] {"COM1","COM2","COM3","COM4","COM5","COM6","COM7","COM8","COM9"};
		} else
			if (isLinux()) {
				return new String[] {"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyS3","/dev/ttyS4",
					"/dev/ttyS5","/dev/ttyS6","/dev/ttyS7","/dev/ttyS8","/dev/ttyS9","/dev/ttyUSB0"};
			} else
			if (isSolaris()) {
				return new String[] {"/dev/ttya","/dev/ttyb","/dev/ttyc","/dev/ttyd","/dev/ttye",
					"/dev/ttyf","/dev/ttyg","/dev/ttyh","/dev/ttyi","/dev/ttyl"};
			} else
			if (isIrix()) {
				return new String[] {"/dev/ttyd0","/dev/ttyd1","/dev/ttyd2","/dev/ttyd3","/dev/ttyd4",
					"/dev/ttyd5","/dev/ttyd6","/dev/ttyd7","/dev/ttyd8","/dev/ttyd9" };
			} else
			if (detectOs()==EPOC) {
				return new String[] {"COMM::0","COMM::1"};
			} else if (isWindowsCe()) {
				return new String[] {"COM1", "COM3"};
			} else if (isMac()) {
				return new String[] {"/dev/tty.usbserial"};
			} else {
				System.out.println("Non so che nome dare alle seriali! Piattaforma non supportata?*"+
					System.getProperty("os.name")+"*");
				// On an unsupported platform the first entry shows os.name between asterisks, so
				// the list reveals which name needs support.
				return new String[] {"*"+System.getProperty("os.name")+"*","che nome","dare","!?!"};
				}
	}

	/**
	 * Fornisce la variante del sistema operativo
	 * @return il codice della variante del sistema operativo
	 */
	public static int getOsVariant () {
		/**
		 * Questo codice genera i seguenti codici di variante:
		 * <dl>
		 * <dt> 0 </dt><dd>Variante Desktop, sistemi diversi da win CE</dd>
		 * <dt> 1 </dt><dd>Variante win CE, sistema windows CE</dd>
		 * <dt> 2 </dt><dd>Variante win 98, sistema windows 98</dd>
		 * </dl>
		 */
		if (isWindowsCe())
			return 1;
		else if (System.getProperty("os.name").equals("Windows 98"))
			return 2;
		else
			return 0; // variante desktop, se non si tratta di altro
	}
}
