/*
 * Checks that WMLCompiler turns WML text written into a WAPResponse into WBXML tokens in that
 * response's buffer, and that it refuses a deck too large for one datagram.
 */
package uk.co.ixralin.tini.wap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WMLCompilerTest {

    static WAPResponse written(String wml) {
        WAPResponse response = new WAPResponse(new WAPRequest(new WAPServer(), (byte) 0));
        PrintWriter out = response.getWriter();
        out.print(wml);
        // The writer is closed so that all the printed text reaches the response before it is
        // compiled.
        out.close();
        return response;
    }

    /**
     * Builds an inline string as the expected bytes hold it: 0x03, the text's bytes, then a 0x00
     * end.
     */
    static byte[] str(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x03);
        b.writeBytes(s.getBytes());
        b.write(0x00);
        return b.toByteArray();
    }

    /**
     * Byte arrays are copied whole and each Integer is written as a single byte, so 0xE7 adds one
     * byte.
     */
    static byte[] join(Object... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object part : parts)
            if (part instanceof byte[]) b.writeBytes((byte[]) part); else b.write((Integer) part);
        return b.toByteArray();
    }

    @Test
    void smallDeckCompilesToTheWml11Tokens() throws Exception {
        // The two spaces in "Hi  there" are expected as one in the compiled text.
        WAPResponse response = written("<wml><card id=\"c\" title=\"T\"><p align=\"center\">Hi  there<br/>"
                + "<a href=\"http://h/i\">Go</a></p></card></wml>");
        new WMLCompiler(response).compile();
        byte[] expected = join(0x01, 0x04, 0x6A, 0x00,   // WBXML 1.1, WML 1.1, UTF-8, no string table
                0x7F,                                    // wml, content
                0xE7, 0x55, str("c"), 0x36, str("T"), 0x01,  // card, attributes id= title=
                0xE0, 0x07, 0x01,                        // p align="center"
                str("Hi there"), 0x26,                   // text, br (no content)
                0xDC, 0x4B, str("h/i"), 0x01, str("Go"), 0x01,  // a href="http://" + "h/i"
                0x01, 0x01, 0x01);
        // Only the bytes up to position are compared; the rest of the buffer is unused.
        assertArrayEquals(expected, Arrays.copyOf(response.buffer, response.position));
    }

    @Test
    void deckLargerThanTheDatagramIsRefused() {
        WAPResponse response = written("<wml><card><p>" + "x".repeat(1400) + "</p></card></wml>");
        assertThrows(WAPServerException.class, () -> new WMLCompiler(response).compile());
    }
}
