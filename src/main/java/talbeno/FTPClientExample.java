package talbeno;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Uploads a firmware file to a card over FTP.
 */
public class FTPClientExample {

    /**
     * Stores the stream as remoteName on the card, showing the progress in the card's row.
     *
     * @param port FTP port, 0 for the default one
     * @param length number of bytes of the stream, for the progress
     */
    public static void upload(final String host, int port, String user, String password, String remoteName, InputStream input, TalbenoManager200 manager, final int length) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(host, port == 0 ? FTP.DEFAULT_PORT : port);
            if (!ftp.login(user, password)) {
                TalbenoManager200.markFinished(1, "FTP login failed", host);
                return;
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            ftp.setCopyStreamListener(new CopyStreamAdapter() {

                @Override
                public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    TalbenoManager200.markInProgress((int) (totalBytesTransferred * 100 / Math.max(1, length)), host);
                }
            });
            if (ftp.storeFile(remoteName, input)) {
                TalbenoManager200.markFinished(0, "Uploaded", host);
            } else {
                TalbenoManager200.markFinished(1, ftp.getReplyString().trim(), host);
            }
            ftp.logout();
        } catch (IOException e) {
            TalbenoManager200.markFinished(1, "FTP: " + e.getMessage(), host);
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException e) {
            }
        }
    }
}
