/*
 * Sends one plain-text mail by speaking SMTP directly to port 25 on a new background thread, with
 * an optional AUTH LOGIN exchange, or hands the mail to ExtendedMAPI instead. sendMail and
 * sendAuthMail poll until the previous send thread has ended and then start a new thread that runs
 * run(). Sends started from one thread therefore run one after another over the shared static
 * writer, reader and credentials. run opens an EmailConf window and advances it before each SMTP
 * command, then reads the server reply and keeps its first three characters as the status code.
 * Only the reply to the end-of-data line decides whether the window shows success or failure.
 */
package com.galberio.email;

import com.galberio.awt.Framer;
import com.galberio.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class EmailMessager implements Runnable {

    private static String username;
    private static String password;
    private String host;
    private String sender;
    private String recipient;
    private String subject;
    private String body;
    private static PrintWriter writer;
    private static BufferedReader reader;
    private static Thread sendThread;
    private static ExtendedMAPI mapi;

    private EmailMessager(
            String host,
            String sender,
            String recipient,
            String subject,
            String body) {
        this.host = host;
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        // Clearing the static credentials makes run take the HELO branch, even when an earlier
        // send was authenticated.
        username = null;
        password = null;
    }

    private EmailMessager(
            String host,
            String sender,
            String recipient,
            String subject,
            String body,
            String username,
            String password) {
        this.host = host;
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        // The credentials are stored statically, and a non-null username is what selects the EHLO
        // and AUTH LOGIN branch in run.
        EmailMessager.username = username;
        EmailMessager.password = password;
    }

    /**
     * SMTP requires CRLF line endings; each command is flushed at once and echoed to standard
     * output.
     */
    private static void sendLine(String line) {
        writer.write(line + "\r\n");
        writer.flush();
        System.out.println(line);
    }

    // Like sendLine, but keeps the line out of the console output.
    private static void sendSecretLine(String line) {
        writer.write(line + "\r\n");
        writer.flush();
    }

    /**
     * Reads the first reply line and then keeps reading while more input is already buffered,
     * which consumes a multi-line EHLO reply. It returns the code of the last line read, so lines
     * such as "250-SIZE" followed by "250 HELP" return "250". If the connection has closed,
     * readLine returns null and substring throws NullPointerException.
     */
    private static String readResponses() throws IOException {
        String line = reader.readLine();
        System.out.println(line);
        while (reader.ready()) {
            line = reader.readLine();
            System.out.println(line);
        }
        return line.substring(0, 3);
    }

    /**
     * Reads exactly one reply line, for commands that get a single-line answer.
     */
    private static String readResponseCode() throws IOException {
        String line = reader.readLine();
        System.out.println(line);
        return line.substring(0, 3);
    }

    public static void sendMail(
            String host,
            String sender,
            String recipient,
            String subject,
            String body) {
        // Checks every 500 ms whether the previous send thread is still alive before replacing it.
        if (sendThread != null) {
            while (sendThread.isAlive()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
        sendThread = new Thread(new EmailMessager(host, sender, recipient, subject, body));
        sendThread.start();
    }

    public static void sendAuthMail(
            String host,
            String sender,
            String recipient,
            String subject,
            String body,
            String username,
            String password) {
        if (sendThread != null) {
            while (sendThread.isAlive()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
        sendThread = new Thread(new EmailMessager(host, sender, recipient, subject, body, username, password));
        sendThread.start();
    }

    /**
     * Runs on the caller's thread and does not use the send thread. The first call creates and
     * initialises one ExtendedMAPI, which later calls reuse.
     */
    public static void sendMapiMail(String sender, String recipient, String subject, String body) {
        if (mapi == null) {
            mapi = new ExtendedMAPI();
            mapi.initMAPI();
        }
        mapi.sendMail(sender, recipient, subject, body);
    }

    @Override
    public void run() {
        Socket socket = null;
        EmailConf conf = new EmailConf(recipient);
        Framer.center(conf, 315, 100);
        conf.setVisible(true);
        String local = null;
        String helo = "HELO ";
        String ehlo = "EHLO ";
        String mailfrom = "mail from:<" + sender + ">";
        String rcptto = "rcpt to:<" + recipient + ">";
        String data = "data";
        // The leading CRLF follows the header lines, which sendLine already ended with CRLF, and
        // so forms the blank line that separates headers from body. A lone "." line ends the DATA
        // section, and QUIT is sent in the same write.
        String message = "\r\n" + body + "\r\n.\r\n" + "quit" + "\r\n";
        try {
            socket = new Socket(host, 25);
            OutputStream os = socket.getOutputStream();
            writer = new PrintWriter(os, true);
            InputStream is = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
        } catch (IOException e) {
            // Failing to connect shows the red failure state, hides the window after the delay and
            // ends the thread.
            e.printStackTrace();
            // no server to speak to: the dialog shows the failure and closes
            conf.setProgress(0);
            conf.hideAfterDelay();
            return;
        }

        // A null username selects the plain HELO dialogue; otherwise the EHLO branch authenticates
        // first.
        if (username == null) {
            try {
                conf.setProgress(1);
                local = InetAddress.getLocalHost().getHostName();
                // The server greeting is read before anything is sent; intermediate reply codes
                // are only read to keep replies in step with commands and are not compared.
                readResponseCode();

                conf.setProgress(2);
                sendLine(helo + local);
                readResponseCode();

                conf.setProgress(3);
                sendLine(mailfrom);
                readResponseCode();

                conf.setProgress(4);
                sendLine(rcptto);
                readResponseCode();

                conf.setProgress(5);
                sendLine(data);
                readResponseCode();

                // The header block goes out as one write of three CRLF-separated lines; note
                // "Subject:" carries no space after the colon.
                sendLine("From: " + sender
                        + "\r\nTo: " + recipient
                        + "\r\nSubject:" + subject);

                conf.setProgress(6);
                sendLine(message);
                // This is the reply to the "." line. The reply to QUIT is never read.
                String status = readResponseCode();
                boolean delivered = false;
                if (status.equals("250")) {
                    delivered = true;
                }
                // A "250" status gives step 7 and fills the bar with the success text; any other
                // code, such as "554", gives step 0 and the red failure label.
                int step = 0;
                if (delivered) {
                    step = 7;
                }
                conf.setProgress(step);
                socket.close();
                // The socket is closed before the five-second wait, so the connection isn't held
                // while the window lingers.
                conf.hideAfterDelay();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // AUTH LOGIN takes the username and password as separate Base64 lines, encoded here
            // from the platform default charset bytes.
            String encodedUsername = Base64.encode(username.getBytes());
            String encodedPassword = Base64.encode(password.getBytes());
            try {
                conf.setProgress(1);
                local = InetAddress.getLocalHost().getHostName();
                readResponseCode();

                conf.setProgress(2);
                sendLine(ehlo + local);
                // EHLO usually gets a multi-line capability reply, hence readResponses instead of
                // readResponseCode.
                readResponses();

                // The server answers AUTH LOGIN, then the username line, then the password line,
                // and each answer is read before the next line is sent.
                sendLine("AUTH LOGIN");
                readResponseCode();

                sendSecretLine(encodedUsername);
                readResponseCode();

                sendSecretLine(encodedPassword);
                readResponseCode();

                conf.setProgress(3);
                sendLine(mailfrom);
                readResponseCode();

                conf.setProgress(4);
                sendLine(rcptto);
                readResponseCode();

                conf.setProgress(5);
                sendLine(data);
                readResponseCode();

                sendLine("From: " + sender
                        + "\r\nTo: " + recipient
                        + "\r\nSubject:" + subject);

                conf.setProgress(6);
                sendLine(message);
                String status = readResponseCode();
                boolean delivered = false;
                if (status.equals("250")) {
                    delivered = true;
                }
                int step = 0;
                if (delivered) {
                    step = 7;
                }
                conf.setProgress(step);
                socket.close();
                conf.hideAfterDelay();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
