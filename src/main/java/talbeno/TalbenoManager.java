package talbeno;

import java.net.InetAddress;

/**
 * Receives the progress of the firmware transfers to the cards.
 */
public interface TalbenoManager {

    void setStatus(String status, InetAddress address);

    void setProgress(int progress, InetAddress address);
}
