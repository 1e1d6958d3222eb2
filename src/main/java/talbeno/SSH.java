/*
 * Checks a card after its firmware upload by opening and at once closing an SSH session as admin
 * on port 22, then marks the card's row finished with code 0 or 1.
 */
package talbeno;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Logs in to a card as admin over SSH after its firmware upload.
 */
public class SSH {

    public static void connect(String host, String adminPassword) {
        try {
            Session session = new JSch().getSession("admin", host, 22);
            session.setPassword(adminPassword);
            session.setConfig("StrictHostKeyChecking", "no");
            // Waits at most 10 seconds for the connection and login.
            session.connect(10000);
            session.disconnect();
            TalbenoManager200.markFinished(0, "Complete", host);
        } catch (JSchException e) {
            TalbenoManager200.markFinished(1, "SSH: " + e.getMessage(), host);
        }
    }
}
