/*
 * Stand-in for the platform mail API (a native Windows library, not served by any registry). The
 * platform's mail profile is this machine's mail server: the SMTP host named by the system property
 * mail.smtp.host (127.0.0.1 if unset). Each mail is logged and sent there by EmailMessager.
 */
package com.galberio.email;

public class ExtendedMAPI {

    private String host;

    public void initMAPI() {
        host = System.getProperty("mail.smtp.host", "127.0.0.1");
    }

    public void sendMail(String sender, String recipient, String subject, String body) {
        System.out.println("MAPI: mail from " + sender + " to " + recipient + " through " + host);
        EmailMessager.sendMail(host, sender, recipient, subject, body);
    }
}
