/*
 * Stand-in for a UPS on a serial line; answers GPSER, HTSER, SENTR and SISER frames from the values it
 * holds (the public fields below: change them to change what the unit reports). It listens on TCP
 * 127.0.0.1 (port 34000 is the NET:host path of the serial layer) and/or reads and writes one end
 * of a pty pair made by socat while the program opens the other end:
 *   java upssim.UpsSimulator [34000] [pnp] [target/ttyUPS1]
 * With "pnp" (before the lines it is for) each line starts with a PnP ID, as a PnP unit sends
 * when the port raises its lines (a pty carries no RTS/DTR to ask for it).
 * More kinds of frames are added to `kinds`: a Frames tells the length of the request at the head
 * of the received bytes and gives the reply.
 */
package upssim;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpsSimulator {

    /** One kind of request frame. */
    public interface Frames {
        /** Length of the request at the head of the n bytes: -1 not this kind, 0 not all here yet. */
        int length(byte[] bytes, int n);

        /** The reply, or null for none. */
        byte[] reply(byte[] request);
    }

    public final Gpser gpser = new Gpser();
    public final Sentr sentr = new Sentr();
    public final Siser siser = new Siser();
    public final LineTest lineTest = new LineTest();
    public final List<Frames> kinds = new CopyOnWriteArrayList<Frames>(Arrays.asList(gpser, sentr, siser, lineTest));
    /** The PnP ID ('(' 0x01 '$' 3-letter maker, 4-digit model, fields, ')') each line starts with, or null. */
    public volatile byte[] pnp;
    /** Number of the next replies that go out with one bit flipped, as on a noisy line. */
    public volatile int noise;
    /** Speed of the line: a reply takes as long as at this many bits per second (0: at once). */
    public volatile int baud = 1200;

    public final Htser htser = new Htser();
    {
        kinds.add(0, htser);
    }

    public static void main(String[] args) throws Exception {
        UpsSimulator simulator = new UpsSimulator();
        for (String arg : args.length == 0 ? new String[] {"34000"} : args) {
            if (arg.equals("pnp")) {
                simulator.pnp = "(\u0001$RUP0002\\SIM0000001\\UPS\\UPS SIMULATOR)".getBytes(StandardCharsets.ISO_8859_1);
                continue;
            }
            if (arg.matches("\\d+")) {
                simulator.listen(Integer.parseInt(arg));
            } else {
                simulator.open(arg);
            }
            System.out.println("UPS simulator on " + arg);
        }
        Thread.currentThread().join();
    }

    public final Rack rack = new Rack();
    {
        kinds.add(rack);
    }

    /** Serves every connection to 127.0.0.1:port until closed (close returns once the port is free). */
    public AutoCloseable listen(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accepting = start(() -> {
            while (true) {
                Socket line = server.accept();
                start(() -> {
                    try (line) {
                        serve(line.getInputStream(), line.getOutputStream());
                    }
                });
            }
        });
        return () -> {
            server.close();
            accepting.join();
        };
    }

    /** Serves a pty (or any device file) by its path. */
    public void open(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        OutputStream out = new FileOutputStream(path);
        start(() -> serve(in, out));
    }

    interface Job {
        void run() throws Exception;
    }

    private static Thread start(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the line or the server socket was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Answers each request read from in; bytes that start no known frame are dropped. */
    public void serve(InputStream in, OutputStream out) throws Exception {
        if (pnp != null) {
            out.write(pnp);
        }
        byte[] bytes = new byte[4096];
        int n = 0;
        for (int got; (got = in.read(bytes, n, bytes.length - n)) > 0;) {
            n += got;
            for (int used; n > 0 && (used = take(bytes, n, out)) > 0; n -= used) {
                System.arraycopy(bytes, used, bytes, 0, n - used);
            }
        }
    }

    private int take(byte[] bytes, int n, OutputStream out) throws Exception {
        for (Frames kind : kinds) {
            int length = kind.length(bytes, n);
            if (length < 0) {
                continue;
            }
            if (length == 0 || length > n) {
                return 0;
            }
            byte[] reply = kind.reply(Arrays.copyOf(bytes, length));
            if (reply != null) {
                Thread.sleep(baud > 0 ? reply.length * 10000L / baud : 0);
                if (noise > 0) {
                    noise--;
                    reply[reply.length / 2] ^= 1;
                }
                out.write(reply);
                out.flush();
            }
            return length;
        }
        return 1;
    }

    /**
     * GPSER: STX, 0x20, 0x21, command (2), parameter length (2 hex digits), parameters, 4 check
     * digits, ETX. Replies swap the addresses; the check digits are '0' + nibble of the byte sum of
     * bytes 1 to length-6, or of a CRC seeded 0x554D when the identification has '1' at byte 55.
     * TB, CS and CD are accepted ('C'), commands without a reply body get a NAK '1'.
     */
    public static class Gpser implements Frames {
        /** Reply bodies from byte 7 on, by command and parameters ("GI", "RS", "GM0007"). */
        public final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

        public Gpser() {
            put("GI", 7, "SIM0000000000001UPS SIMULATOR   SWM001-01.003A0101L0T000");
            put("GN", 7, "0000000000000000000000");
            put("GN", 7, 5, 1000);
            put("GN", 12, 5, 700);
            put("GN", 17, 3, 48);
            put("RS", 7, "0000000000000000000000000000000000000000000000000000000000");
            // status: input voltage, input frequency (tenths), output voltage, output current,
            // output load, output frequency and battery voltage, at the offsets the drivers read
            put("RS", 12, 3, 230);
            put("RS", 15, 3, 498);
            put("RS", 26, 3, 230);
            put("RS", 29, 3, 12);
            put("RS", 32, 4, 25);
            put("RS", 36, 2, 50);
            put("RS", 38, 3, 270);
            put("GT", 7, new SimpleDateFormat("ddMMyyHHmmss").format(new Date()));
        }

        /** Writes text into a reply body at frame offset at (a new body starts with it). */
        public void put(String key, int at, String text) {
            byte[] body = replies.getOrDefault(key, new byte[0]);
            body = Arrays.copyOf(body, Math.max(body.length, at - 7 + text.length()));
            System.arraycopy(text.getBytes(StandardCharsets.ISO_8859_1), 0, body, at - 7, text.length());
            replies.put(key, body);
        }

        /** Writes value as that many digits, '0' + nibble, most significant first. */
        public void put(String key, int at, int digits, int value) {
            for (int i = 0; i < digits; i++) {
                replies.get(key)[at - 7 + i] = (byte) ('0' + (value >> 4 * (digits - 1 - i) & 15));
            }
        }

        public int length(byte[] bytes, int n) {
            String size = new String(bytes, 5, Math.max(0, Math.min(2, n - 5)), StandardCharsets.ISO_8859_1);
            if (bytes[0] != 2 || !size.matches("[0-9A-Fa-f]*")) {
                return -1;
            }
            return n < 7 ? 0 : 12 + Integer.parseInt(size, 16);
        }

        public byte[] reply(byte[] request) {
            String command = new String(request, 3, 2, StandardCharsets.ISO_8859_1);
            byte[] body = replies.get(command + new String(request, 7, request.length - 12, StandardCharsets.ISO_8859_1));
            byte[] identification = replies.get("GI");
            if (command.matches("TB|CS|CD")) {
                return frame("C" + command.charAt(0), new byte[0], identification);
            }
            if (body == null) {
                return frame("\u00151", new byte[0], identification);
            }
            if (command.equals("RS")) {
                char type = (char) identification[51 - 7];
                body = Arrays.copyOf(body, type == '1' ? 36 : type == '3' ? 42 : 58);
            }
            return frame(command, body, identification);
        }

        private static byte[] frame(String head, byte[] body, byte[] identification) {
            byte[] frame = Arrays.copyOf(("\u0002\u0021\u0020" + head + String.format("%02X", body.length))
                    .getBytes(StandardCharsets.ISO_8859_1), body.length + 12);
            System.arraycopy(body, 0, frame, 7, body.length);
            int check = identification[55 - 7] == '1' ? 0x554D : 0;
            for (int i = 1; i < frame.length - 5; i++) {
                if (identification[55 - 7] == '1') {
                    int code = (check ^ frame[i]) & 0xFF;
                    code = (code ^ (code << 4)) & 0xFF;
                    check = (code << 8) ^ (code << 3) ^ (code >> 4) ^ (check >> 8);
                } else {
                    check += frame[i] & 0xFF;
                }
            }
            for (int i = 0; i < 4; i++) {
                frame[frame.length - 5 + i] = (byte) ('0' + (check >> 4 * (3 - i) & 15));
            }
            frame[frame.length - 1] = 3;
            return frame;
        }
    }

    /**
     * HTSER: STX, '0', command letter, five parameter bytes, ETX (9 bytes, no check). The reply is
     * STX, the command letter, ACK (6), the data bytes of that command, ETX; status bytes 3-6 are bit
     * fields, the other data bytes carry a hex nibble each ('0' + value). 'z' (read the parameter
     * numbered in bytes 6-7) answers the battery rating (parameter 7) alone. Unknown commands get none.
     */
    public static class Htser implements Frames {
        /** Data bytes by command letter (frame offset 3 on). */
        public final Map<Character, byte[]> replies = new ConcurrentHashMap<Character, byte[]>();

        public Htser() {
            for (String command : "b0 m0 s4 e16 c5 u4 f12 z4".split(" ")) {
                int n = Integer.parseInt(command.substring(1));
                replies.put(command.charAt(0), "0".repeat(n).getBytes(StandardCharsets.ISO_8859_1));
            }
            put('s', 3, 4, 1800);
            put('e', 3, 2, 64);
            put('e', 7, 2, 64);
            put('e', 11, 2, 25);
            put('e', 13, 2, 45);
            put('e', 9, 2, 225);
            put('z', 3, 4, 240);
            put('u', 3, 2, 100);
            System.arraycopy(new byte[] {3, 0x20, 0, 0}, 0, replies.get('f'), 0, 4);
            put('f', 7, 4, 10000);
            put('f', 11, 4, 238);
        }

        /** Writes value as that many digits, '0' + nibble, most significant first. */
        public void put(char command, int at, int digits, int value) {
            for (int i = 0; i < digits; i++) {
                replies.get(command)[at - 3 + i] = (byte) ('0' + (value >> 4 * (digits - 1 - i) & 15));
            }
        }

        public int length(byte[] bytes, int n) {
            return bytes[0] != 2 || n > 1 && bytes[1] != '0' ? -1 : n < 2 ? 0 : 9;
        }

        public byte[] reply(byte[] request) {
            byte[] data = replies.get((char) request[2]);
            if (data == null) {
                return null;
            }
            byte[] frame = new byte[data.length + 4];
            frame[0] = 2;
            frame[1] = request[2];
            frame[2] = 6;
            System.arraycopy(data, 0, frame, 3, data.length);
            frame[frame.length - 1] = 3;
            return frame;
        }
    }

    /**
     * SENTR: one request byte, 0xC0 status or 0xE0 the next history record. The reply is 103 bytes:
     * the request byte, the values (16-bit ones low byte first), the byte sum of bytes 0 to 100 low
     * byte first. A history record carries in byte 11 the number of records still to come.
     */
    public static class Sentr implements Frames {
        public final byte[] status = new byte[103];
        public final List<byte[]> history = new CopyOnWriteArrayList<byte[]>();
        private int next;

        public Sentr() {
            put(2, 2010);
            put(4, 101);
            put(6, 45);
            status[8] = 100;
            Arrays.fill(status, 35, 38, (byte) 100);
            put(41, 500);
            put(43, 27);
            put(51, 230);
            put(57, 500);
            Arrays.fill(status, 59, 62, (byte) 230);
            history.add(new byte[103]);
            history.add(new byte[103]);
        }

        /** Writes a 16-bit value into the status, low byte first. */
        public void put(int at, int value) {
            status[at] = (byte) value;
            status[at + 1] = (byte) (value >> 8);
        }

        public int length(byte[] bytes, int n) {
            return bytes[0] == (byte) 0xC0 || bytes[0] == (byte) 0xE0 ? 1 : -1;
        }

        public byte[] reply(byte[] request) {
            byte[] frame = status.clone();
            if (request[0] == (byte) 0xE0) {
                frame = next < history.size() ? history.get(next).clone() : new byte[103];
                next = ++next < history.size() ? next : 0;
                frame[11] = (byte) (next == 0 ? 0 : history.size() - next);
            }
            frame[0] = request[0];
            int sum = 0;
            for (int i = 0; i < 101; i++) {
                sum += frame[i] & 0xFF;
            }
            frame[101] = (byte) sum;
            frame[102] = (byte) (sum >> 8);
            return frame;
        }
    }

    /**
     * SISER: 0xAA 0xAA, source (2), destination (2), control, function, payload length, payload,
     * byte sum of all before it (2, high byte first). A request with a wrong sum is not answered.
     * The reply function is the request's plus 0x80; 0x81 (address registration) is ACK (6) when
     * the request carries the serial number, else NAK (0x15).
     */
    public static class Siser implements Frames {
        /** Reply payloads by control * 256 + reply function. */
        public final Map<Integer, byte[]> replies = new ConcurrentHashMap<Integer, byte[]>();

        public Siser() {
            replies.put(0x080, "SIM0000001".getBytes(StandardCharsets.ISO_8859_1));
            replies.put(0x182, words(35, 3500, 65, 2300, 5000, 1500, 300, 0, 12345, 0, 678, 1, 0, 0, 0, 0, 0, 0, 0, 0));
            replies.put(0x183, ("1  3000V1.00SIM INVERTER   SIMULATOR       SIM0000001        360")
                    .getBytes(StandardCharsets.ISO_8859_1));
            replies.put(0x184, words(1500, 60, 1900, 2640, 4700, 5200, 3000, 200));
        }

        /** 16-bit values, high byte first. */
        public static byte[] words(int... values) {
            byte[] bytes = new byte[values.length * 2];
            for (int i = 0; i < values.length; i++) {
                bytes[2 * i] = (byte) (values[i] >> 8);
                bytes[2 * i + 1] = (byte) values[i];
            }
            return bytes;
        }

        public int length(byte[] bytes, int n) {
            if (bytes[0] != (byte) 0xAA || n > 1 && bytes[1] != (byte) 0xAA) {
                return -1;
            }
            return n < 9 ? 0 : 11 + (bytes[8] & 0xFF);
        }

        public byte[] reply(byte[] request) {
            int end = request.length - 2;
            if ((sum(request, end) & 0xFFFF) != ((request[end] & 0xFF) << 8 | request[end + 1] & 0xFF)) {
                return null;
            }
            int code = (request[6] << 8 | request[7]) + 0x80;
            byte[] payload = replies.get(code);
            if (code == 0x081) {
                payload = new byte[] {(byte) (Arrays.equals(Arrays.copyOfRange(request, 9, 19), replies.get(0x080)) ? 6 : 0x15)};
            }
            if (payload == null) {
                return null;
            }
            byte[] frame = new byte[11 + payload.length];
            byte[] head = {(byte) 0xAA, (byte) 0xAA, request[4], request[5], request[2], request[3], request[6], (byte) code,
                (byte) payload.length};
            System.arraycopy(head, 0, frame, 0, 9);
            System.arraycopy(payload, 0, frame, 9, payload.length);
            int sum = sum(frame, frame.length - 2);
            frame[frame.length - 2] = (byte) (sum >> 8);
            frame[frame.length - 1] = (byte) sum;
            return frame;
        }

        private static int sum(byte[] bytes, int end) {
            int sum = 0;
            for (int i = 0; i < end; i++) {
                sum += bytes[i] & 0xFF;
            }
            return sum;
        }
    }

    /** The PnP line test's message: "ciao" is answered with the text in answer. */
    public static class LineTest implements Frames {
        public volatile String answer = "hello";

        public int length(byte[] bytes, int n) {
            return !"ciao".startsWith(new String(bytes, 0, Math.min(n, 4), StandardCharsets.ISO_8859_1)) ? -1 : n < 4 ? 0 : 4;
        }

        public byte[] reply(byte[] request) {
            return answer.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
