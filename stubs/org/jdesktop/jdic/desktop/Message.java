/*
 * Stand-in for the desktop integration library's mail message (not served by any registry):
 * the recipients, subject, body and attachments of a mail the user's mail program opens.
 */
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

public class Message {

    List<String> toAddrs = new ArrayList<String>();
    String subject = "";
    String body = "";
    List<String> attachments = new ArrayList<String>();

    public void setToAddrs(List<String> addresses) {
        toAddrs = new ArrayList<String>(addresses);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttachments(List<String> files) {
        attachments = new ArrayList<String>(files);
    }
}
