/*
 * Stand-in for a GSM modem (a device) on one end of a pty pair made by socat, while the program
 * opens the other end: echoes every byte, answers each command line with OK (and "+++" too), an
 * AT+CMGS="number" line with the "> " prompt, and takes the text up to Ctrl-Z as a message to that
 * number, which it records and prints:
 *   java atmodem.AtModem target/ttyGSM1
 */
package atmodem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AtModem {

    /** The messages received, as "number: text". */
    public final List<String> messages = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws Exception {
        new AtModem().open(args[0]);
        System.out.println("AT modem on " + args[0]);
        Thread.currentThread().join();
    }

    /** Serves a pty by its path on a daemon thread. */
    public void open(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        OutputStream out = new FileOutputStream(path);
        Thread thread = new Thread(() -> {
            try {
                serve(in, out);
            } catch (Exception e) {
                // the line was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(InputStream in, OutputStream out) throws Exception {
        StringBuilder line = new StringBuilder();
        String number = null;
        for (int c; (c = in.read()) >= 0;) {
            out.write(c);
            if (number != null && c == 0x1A) {
                messages.add(number + ": " + line);
                System.out.println("SMS to " + number + ": " + line);
                Thread.sleep(1000);
                out.write(("\r\n+CMGS: " + messages.size() + "\r\n\r\nOK\r\n").getBytes());
                number = null;
                line.setLength(0);
            } else if (number == null && c == '\r') {
                String command = line.toString().trim();
                line.setLength(0);
                if (command.toUpperCase().startsWith("AT+CMGS=")) {
                    number = command.substring(8).replace("\"", "");
                    out.write("\r\n> ".getBytes());
                } else {
                    out.write("\r\nOK\r\n".getBytes());
                }
            } else if (line.append((char) c).toString().endsWith("+++") && number == null) {
                line.setLength(0);
                out.write("\r\nOK\r\n".getBytes());
            }
        }
    }
}
