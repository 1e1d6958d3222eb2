/*
 * Turns the WML text a waplet wrote into the response body into WBXML and appends it to the
 * response buffer at its current position. compile writes the four-byte header, then runs the body
 * through a SAX parser with this object as the handler. startElement, characters and endElement
 * emit tokens as the parser meets the elements. Text is collected between events and written as an
 * inline string just before the next tag opens or closes. Each tag byte is first written with its
 * content bit set. open and filled record, for each nesting level, where that byte sits and
 * whether anything was written inside it, so endElement can either close the element or clear the
 * bit.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Compiles the WML 1.1 text a waplet wrote into its response to WBXML
 * (version 1.1, WML 1.1 public id, UTF-8, no string table), written into
 * the response buffer after the reply headers.
 */
final class WMLCompiler extends DefaultHandler implements WspDefinitions {
    /** Tag tokens 0x1C to 0x3F. */
    private static final String[] TAGS = {"a", "td", "tr", "table", "p", "postfield", "anchor", "access",
        "b", "big", "br", "card", "do", "em", "fieldset", "go", "head", "i", "img", "input", "meta", "noop",
        "prev", "onevent", "optgroup", "option", "refresh", "select", "small", "strong", null, "template",
        "timer", "u", "setvar", "wml"};

    /** Attribute start tokens 0x05 to 0x5D: name and the start of the value. */
    private static final String[] ATTRS = {"accept-charset=", "align=bottom", "align=center", "align=left",
        "align=middle", "align=right", "align=top", "alt=", "content=", null, "domain=", "emptyok=false",
        "emptyok=true", "format=", "height=", "hspace=", "ivalue=", "iname=", null, "label=", "localsrc=",
        "maxlength=", "method=get", "method=post", "mode=nowrap", "mode=wrap", "multiple=false",
        "multiple=true", "name=", "newcontext=false", "newcontext=true", "onpick=", "onenterbackward=",
        "onenterforward=", "ontimer=", "optional=false", "optional=true", "path=", null, null, null,
        "scheme=", "sendreferer=false", "sendreferer=true", "size=", "src=", "ordered=true",
        "ordered=false", "tabindex=", "title=", "type=", "type=accept", "type=delete", "type=help",
        "type=password", "type=onpick", "type=onenterbackward", "type=onenterforward", "type=ontimer",
        null, null, null, null, null, "type=options", "type=prev", "type=reset", "type=text", "type=vnd.",
        "href=", "href=http://", "href=https://", "value=", "vspace=", "width=", "xml:lang=", null,
        "align=", "columns=", "class=", "id=", "forua=false", "forua=true", "src=http://", "src=https://",
        "http-equiv=", "http-equiv=Content-Type", "content=application/vnd.wap.wmlc;charset=",
        "http-equiv=Expires"};

    private WAPResponse response;
    private StringBuffer text = new StringBuffer();
    /**
     * For each nesting level, the buffer index of the open element's tag byte and whether a child
     * or text was written inside it; only 32 levels fit, and a deeper document overflows the
     * arrays.
     */
    private int[] open = new int[32];
    private boolean[] filled = new boolean[32];
    private int depth;

    WMLCompiler(WAPResponse response) {
        this.response = response;
    }

    /**
     * Must run after the waplet has written its WML text into the body and the reply headers are
     * in the buffer; 0x01, 0x04, 0x6A and 0x00 are the version, public id, charset and empty
     * string table length.
     */
    final void compile() throws Exception {
        write(0x01);
        write(0x04);
        write(0x6A);
        write(0x00);
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(response.getBody().toByteArray()), this);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        flushText();
        // The token is the TAGS index plus 0x1C, with 0x40 marking content and 0x80 marking
        // attributes: card is 11 + 0x1C = 0x27, and a card with a title is written as 0xE7.
        int tag = Arrays.asList(TAGS).indexOf(name);
        if (tag < 0)
            throw new WAPServerException("Unknown WML tag " + name);
        // A child element counts as content of its parent.
        if (depth > 0)
            filled[depth - 1] = true;
        open[depth] = response.position;
        filled[depth++] = false;
        write((tag + 0x1C) | 0x40 | (attributes.getLength() > 0 ? 0x80 : 0));

        for (int i = 0; i < attributes.getLength(); i++) {
            String pair = attributes.getQName(i) + "=" + attributes.getValue(i);
            int best = -1;
            for (int t = 0; t < ATTRS.length; t++)
                if (ATTRS[t] != null && pair.startsWith(ATTRS[t])
                        && (best < 0 || ATTRS[t].length() > ATTRS[best].length()))
                    best = t;
            if (best < 0)
                throw new WAPServerException("Unknown WML attribute " + attributes.getQName(i));
            write(best + 0x05);
            if (pair.length() > ATTRS[best].length())
                writeString(pair.substring(ATTRS[best].length()));
        }
        // 0x01 ends the attribute list.
        if (attributes.getLength() > 0)
            write(0x01);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        flushText();
        // An element with no content gets no END: its tag byte loses the 0x40 bit, so an empty br
        // is sent as 0x26 alone.
        if (filled[--depth])
            write(0x01);
        else
            response.buffer[open[depth]] &= ~0x40;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one run of text over several calls, so the pieces are collected until the
        // next tag.
        text.append(ch, start, length);
    }

    private void flushText() {
        // Runs of whitespace become one space. Blank text is dropped, but kept text keeps its
        // single leading or trailing space.
        String s = text.toString().replaceAll("\\s+", " ");
        text.setLength(0);
        if (s.trim().length() > 0) {
            filled[depth - 1] = true;
            writeString(s);
        }
    }

    private void writeString(String s) {
        // 0x03 starts an inline string, which ends with a zero byte.
        write(0x03);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
            write(bytes[i]);
        write(0x00);
    }

    private void write(int b) {
        // Running past the buffer ends the compilation with a WAPServerException that gives the
        // buffer size.
        if (response.position >= response.buffer.length)
            throw new WAPServerException("Compiled WML larger than " + response.buffer.length + " bytes");
        response.buffer[response.position++] = (byte) b;
    }
}
