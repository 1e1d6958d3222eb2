/*
 * Stand-in for the rack power-distribution units on a serial line, one of the UpsSimulator's
 * kinds: up to eight units (address 0x85 + unit) and the acknowledge unit (0xD2), answering from
 * the values they hold (the public fields: change them to change what a unit reports; a null unit
 * stays silent). A request is the address and a letter; a reply is the address without bit 7, the
 * letter, the values as uppercase hex digit pairs and the byte sum of all before as check digits
 * (four for a unit, two for the acknowledge unit), in the lengths the readers expect: '3' 74,
 * '?' 22, 'V' 46; acknowledge unit 'A' 16, '?' 10, 'V' 44. The 'a' (set a byte), 'r' (set a
 * range) and 'n' (query) commands carry four check digits, the byte sum of the bytes before them;
 * they are stored in settings and answered with the address and the letter, as the flag commands
 * 'F', 'f', 'G', 'g' to the acknowledge unit are. A command with wrong check digits gets no answer.
 */
package upssim;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Rack implements UpsSimulator.Frames {

    /** One rack unit: two input lines and eight outlets. */
    public static class Unit {
        public int voltageA = 230, voltageB = 229, frequencyA = 50, frequencyB = 50;
        /** Outlet currents in tenths of an ampere. */
        public int[] outletTenths = {31, 12, 0, 0, 5, 0, 0, 0};
        /** Bit i: outlet i is off; bit i of second: its second flag. */
        public int off = 0x0C, second = 0x01;
        /** Bit 0: blackout on line A, bit 1: on line B. */
        public int holeA, holeB, statusLine, statusOut;
        /** Phase shift between the lines in degrees (a multiple of 11; 0 is sent as 1). */
        public int phaseShift = 0;
        public int currentThreshold = 160, holeThreshold = 20;
        public String version = "RACK UNIT V1.0";
    }

    /** The acknowledge unit. */
    public static class Ack {
        public int inputVoltage = 230, inputCurrent = 12, outputVoltage = 229, outputCurrent = 11, load = 45;
        /** Bit 0: line A, bit 1: line B. */
        public int holes, alarms, status;
        public String version = "RACK ACK V1.0";
    }

    public final Unit[] units = {new Unit(), new Unit(), null, null, null, null, null, null};
    public Ack ack = new Ack();
    /** The commands received, as unit, letter and the hex digits sent ("0 a 1234"), in order. */
    public final List<String> settings = new CopyOnWriteArrayList<String>();
    private static final Map<Character, Integer> COMMAND_LENGTHS = Map.of('a', 10, 'r', 16, 'n', 8);

    public int length(byte[] bytes, int n) {
        int address = bytes[0] & 0xFF;
        if ((address < 0x85 || address > 0x8C) && address != 0xD2) {
            return -1;
        }
        return n < 2 ? 0 : COMMAND_LENGTHS.getOrDefault((char) bytes[1], 2);
    }

    public byte[] reply(byte[] request) {
        int address = request[0] & 0xFF;
        char letter = (char) request[1];
        String values = null;
        if (request.length > 2) {
            int end = request.length - 4;
            String body = new String(request, 2, end - 2, StandardCharsets.ISO_8859_1);
            if (!new String(request, end, 4, StandardCharsets.ISO_8859_1).equals(hex(sum(request, end), 4))) {
                return null;
            }
            settings.add((address - 0x85) + " " + letter + " " + body);
            return new byte[] {(byte) (address & 0x7F), (byte) letter};
        }
        if (address == 0xD2 && ack != null) {
            if ("FfGg".indexOf(letter) >= 0) {
                settings.add("ack " + letter);
                return new byte[] {(byte) (address & 0x7F), (byte) letter};
            }
            values = letter == 'A' ? hex((int) Math.ceil(ack.inputVoltage / 1.41), 2) + hex((int) Math.ceil(ack.inputCurrent / 0.4), 2)
                    + hex((int) Math.ceil(ack.outputVoltage / 1.41), 2) + "00" + hex(ack.load, 2) + hex((int) Math.ceil(ack.outputCurrent / 0.4), 2)
                    : letter == '?' ? hex(ack.holes, 2) + hex(ack.alarms, 2) + hex(ack.status, 2)
                    : letter == 'V' ? text(ack.version) : null;
            return values == null ? null : frame(address, letter, values, letter == 'A' ? 16 : letter == '?' ? 10 : 44);
        }
        Unit unit = address == 0xD2 ? null : units[address - 0x85];
        if (unit == null) {
            return null;
        }
        if (letter == '3') {
            StringBuilder s = new StringBuilder(hex((int) Math.ceil(unit.voltageA / 0.12), 4) + hex((int) Math.ceil(unit.voltageB / 0.12), 4)
                    + hex(250000 / unit.frequencyA, 4) + hex(250000 / unit.frequencyB, 4));
            for (int tenths : unit.outletTenths) {
                int root = (int) Math.ceil(tenths * 200 / 31.0);
                s.append(hex(root * root, 6));
            }
            values = s.append(hex(unit.off, 2)).append(hex(unit.second, 2)).toString();
        } else if (letter == '?') {
            values = hex(unit.holeA, 2) + hex(unit.holeB, 2) + hex(unit.statusLine, 2) + hex(unit.statusOut, 2)
                    + hex(unit.phaseShift == 0 ? 1 : unit.phaseShift / 11, 2) + hex(unit.currentThreshold, 4) + hex(unit.holeThreshold, 2);
        } else if (letter == 'V') {
            values = text(unit.version);
        }
        return values == null ? null : frame(address, letter, values, letter == '3' ? 74 : letter == '?' ? 22 : 46);
    }

    /** Twenty characters, as hex pairs. */
    private static String text(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : String.format("%-20.20s", text).toCharArray()) {
            s.append(hex(c, 2));
        }
        return s.toString();
    }

    private static byte[] frame(int address, char letter, String values, int length) {
        byte[] frame = new byte[length];
        frame[0] = (byte) (address & 0x7F);
        frame[1] = (byte) letter;
        System.arraycopy(values.getBytes(StandardCharsets.ISO_8859_1), 0, frame, 2, values.length());
        int digits = length - 2 - values.length();
        System.arraycopy(hex(sum(frame, length - digits), digits).getBytes(StandardCharsets.ISO_8859_1), 0, frame, length - digits, digits);
        return frame;
    }

    private static String hex(int value, int digits) {
        String s = Integer.toHexString(value).toUpperCase();
        s = "0".repeat(Math.max(0, digits - s.length())) + s;
        return s.substring(s.length() - digits);
    }

    private static int sum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }
}
