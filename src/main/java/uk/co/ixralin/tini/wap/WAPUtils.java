package uk.co.ixralin.tini.wap;

/**
 * Logging and hex formatting for the WAP server.
 */
final class WAPUtils {
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static void debug(Object source, String message) {
        log(source, message);
    }

    static void log(Object source, String message) {
        System.out.println("[" + source.getClass().getSimpleName() + "] " + message);
    }

    /**
     * Prints the first <code>length</code> bytes of a datagram, 16 to a line.
     */
    static void dumpPacket(byte[] data, int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
            sb.append(byteToHex(data[i])).append(i % 16 == 15 ? '\n' : ' ');
        System.out.println(sb);
    }

    static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    static String byteToHex(byte b) {
        return "" + HEX_DIGITS[(b >> 4) & 15] + HEX_DIGITS[b & 15];
    }

    static String intToHex(int i) {
        return Integer.toHexString(i);
    }

    /**
     * @return the text with its unprintable characters shown as dots
     */
    static String formatData(String data) {
        return data.replaceAll("[^\\x20-\\x7E]", ".");
    }

    static String describeType(byte type) {
        return "0x" + byteToHex(type);
    }
}
