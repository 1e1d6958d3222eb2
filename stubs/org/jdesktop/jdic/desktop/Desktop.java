/*
 * Stand-in for the desktop integration library (not served by any registry): opens a message in
 * the user's mail program through java.awt.Desktop. Attachments can't be passed by a mailto link
 * and are left out. Headless or without mail support it logs and returns.
 */
package org.jdesktop.jdic.desktop;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Desktop {

    public static void mail(Message message) throws Exception {
        if (java.awt.GraphicsEnvironment.isHeadless() || !java.awt.Desktop.isDesktopSupported()
                || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MAIL)) {
            System.out.println("No mail program: " + message.toAddrs + " " + message.subject);
            return;
        }
        String uri = "mailto:" + String.join(",", message.toAddrs)
                + "?subject=" + encode(message.subject) + "&body=" + encode(message.body);
        java.awt.Desktop.getDesktop().mail(new URI(uri));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
