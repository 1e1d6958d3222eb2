package uk.co.ixralin.tini.wap;

import java.io.PrintWriter;

/**
 * A page of the WAP server, registered under a name by TiniWapletRegister.
 * It writes its deck into the response, or leaves it to a template.
 *
 * @see TemplateWaplet
 */
public abstract class TiniWaplet {
    public abstract void service(WAPRequest request, WAPResponse response) throws Exception;

    /**
     * Writes a one-card WML deck, with a link back to the index, for the WML compiler.
     */
    protected final void writeCard(WAPResponse response, String title, String text) {
        response.setContentType((byte) 0x88);
        PrintWriter out = response.getWriter();
        out.print("<wml><card title=\"" + title + "\"><p>" + text
                + "<br/><a href=\"index.wmlc\">Menu</a></p></card></wml>");
        out.close();
    }
}
