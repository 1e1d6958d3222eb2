/*
 * Speaks a framed serial protocol to a UPS and copies each reply's fields into the attached
 * VirtualUps. attach must run first: it stores the VirtualUps, sends an identification request
 * whose reply sets the unit type and checksum mode, then, if the link is alive, asks for nominal
 * and status data. Each request sets the shared command field just before sendAndWait, and
 * parseResponse switches on that field, so a reply is decoded with the layout of the last request
 * sent. Numbers travel as one digit per byte with an offset of 48 and are read back by
 * readHexField. isStartFrame checks each reply's four trailing checksum digits with the mode
 * learned from identification.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

public class GpserProtocol extends RS232Protocol {
    /**
     * Letter of the last request sent, read by parseResponse to pick the reply layout: 'a'
     * identification, 'b' nominal data, 'l' status, 'm' acknowledgement of sendRequest or
     * sendFlag.
     */
    private char command;

    /**
     * Decodes one reply by the current command, storing fields on ups and returning text for the
     * caller; most branches store data and return the empty string.
     */
    @Override
    final String parseResponse(byte[] frame) {
        String response = "";
        String text = new String(frame);
        // A reply with 21 at index 3 is a refusal: the text NAK!: plus the char at index 4 is
        // returned before the switch, so no UPS field changes.
        if (frame[3] == 21) {
            // Only codes up to '2' are also logged; every refusal still returns the NAK!: text.
            if (((char) frame[4]) <= '2') {
                System.out.println("Command not supported!");
            }
            return new StringBuilder("NAK!:").append((char) frame[4]).append("\n").toString();
        }
        String message;
        switch (this.command) {
            case 'a':
                // Identification layout: fixed-width text of 16, 16 and 12 chars from index 7,
                // then single chars at 51 to 58. Char 55 becomes checksumMode, which from here on
                // selects the check in isStartFrame.
                message = response + "test number:" + text.substring(7, 23) + "\n";
                message = message + "Ups model:" + text.substring(23, 39) + "\n";
                message = message + "SW version:" + text.substring(39, 51) + "\n";
                this.ups.testNumber = text.substring(7, 23);
                this.ups.upsModel = text.substring(23, 39);
                this.ups.swVersion = text.substring(39, 51);
                this.ups.upsType = text.charAt(51);
                this.ups.identChar52 = text.charAt(52);
                this.ups.identChar53 = text.charAt(53);
                this.ups.identChar54 = text.charAt(54);
                this.ups.checksumMode = text.charAt(55);
                this.ups.identChar56 = text.charAt(56);
                this.ups.identChar57 = text.charAt(57);
                // Digit to number: '4' (52) minus 48 gives 4. A '0' here leaves batteryCount at 0,
                // which lets readNominalData derive it later.
                this.ups.batteryCount = text.charAt(58) - 48;
                return message;
            case 'b':
                readNominalData(frame);
                return response;
            case 'c':
                readEEpromData(frame);
                return response;
            case 'd':
                // Clearing first keeps the list to the faults and locks of this reply only.
                this.ups.anomalies.removeAllElements();
                // Bytes 7 to 11 are stored whole, without digit decoding; three single bits are
                // taken from them below.
                this.ups.diagnosticByte7 = frame[7];
                this.ups.diagnosticByte8 = frame[8];
                this.ups.diagnosticByte9 = frame[9];
                this.ups.diagnosticByte10 = frame[10];
                this.ups.diagnosticByte11 = frame[11];
                this.ups.diagnosticByte8Bit1 = (this.ups.diagnosticByte8 & 2) == 2;
                this.ups.diagnosticByte10Bit2 = (this.ups.diagnosticByte10 & 4) == 4;
                this.ups.diagnosticByte8Bit2 = (this.ups.diagnosticByte8 & 4) == 4;
                // Bytes 12-15 carry the fault bits, bytes 16-19 the matching lock bits
                if ((frame[12] & 1) == 1) {
                    this.ups.anomalies.addElement("Fault [EEPROM_ERR]");
                }
                if ((frame[12] & 2) == 2) {
                    this.ups.anomalies.addElement("Fault [DISPLAY_ERR]");
                }
                if ((frame[12] & 4) == 4) {
                    this.ups.anomalies.addElement("Fault [AUXKO]");
                }
                if ((frame[12] & 8) == 8) {
                    this.ups.anomalies.addElement("Fault [T>]");
                }
                if ((frame[12] & 16) == 16) {
                    this.ups.anomalies.addElement("Fault [SENSOR_T]");
                }
                if ((frame[12] & 32) == 32) {
                    this.ups.anomalies.addElement("Fault [T<]");
                }
                if ((frame[13] & 1) == 1) {
                    this.ups.anomalies.addElement("Fault [LINKO(L1)]");
                }
                if ((frame[13] & 2) == 2) {
                    this.ups.anomalies.addElement("Fault [LINKO(L2)]");
                }
                if ((frame[13] & 4) == 4) {
                    this.ups.anomalies.addElement("Fault [LINKO(L3)]");
                }
                if ((frame[13] & 8) == 8) {
                    this.ups.anomalies.addElement("Fault [PRECHARGE]");
                }
                if ((frame[13] & 32) == 32) {
                    this.ups.anomalies.addElement("Fault [PFCKO]");
                }
                if ((frame[13] & 64) == 64) {
                    this.ups.anomalies.addElement("Fault [V+_V-]");
                }
                if ((frame[14] & 1) == 1) {
                    this.ups.anomalies.addElement("Fault [LBYPKO]");
                }
                if ((frame[14] & 2) == 2) {
                    this.ups.anomalies.addElement("Fault [FBYP]");
                }
                if ((frame[14] & 8) == 8) {
                    this.ups.anomalies.addElement("Fault [V>]");
                }
                if ((frame[14] & 16) == 16) {
                    this.ups.anomalies.addElement("Fault [VDC]");
                }
                if ((frame[14] & 32) == 32) {
                    this.ups.anomalies.addElement("Fault [INVKO]");
                }
                if ((frame[14] & 64) == 64) {
                    this.ups.anomalies.addElement("Fault [V<]");
                }
                if ((frame[15] & 1) == 1) {
                    this.ups.anomalies.addElement("Fault [OVL_100]");
                }
                if ((frame[15] & 2) == 2) {
                    this.ups.anomalies.addElement("Fault [OVL_125]");
                }
                if ((frame[15] & 4) == 4) {
                    this.ups.anomalies.addElement("Fault [OVL_150]");
                }
                if ((frame[15] & 8) == 8) {
                    this.ups.anomalies.addElement("Fault [CC]");
                }
                if ((frame[15] & 32) == 32) {
                    this.ups.anomalies.addElement("Fault [BOVCH]");
                }
                if ((frame[15] & 64) == 64) {
                    this.ups.anomalies.addElement("Fault [BTEST/REPLACE]");
                }
                if ((frame[16] & 1) == 1) {
                    this.ups.anomalies.addElement("Lock [EEPROM_ERR]");
                }
                if ((frame[16] & 2) == 2) {
                    this.ups.anomalies.addElement("Lock [DISPLAY_ERR]");
                }
                if ((frame[16] & 4) == 4) {
                    this.ups.anomalies.addElement("Lock [AUXKO]");
                }
                if ((frame[16] & 8) == 8) {
                    this.ups.anomalies.addElement("Lock [T>]");
                }
                if ((frame[16] & 16) == 16) {
                    this.ups.anomalies.addElement("Lock [SENSOR_T]");
                }
                if ((frame[16] & 32) == 32) {
                    this.ups.anomalies.addElement("Lock [T<]");
                }
                if ((frame[17] & 1) == 1) {
                    this.ups.anomalies.addElement("Lock [LINKO(L1)]");
                }
                if ((frame[17] & 2) == 2) {
                    this.ups.anomalies.addElement("Lock [LINKO(L2)]");
                }
                if ((frame[17] & 4) == 4) {
                    this.ups.anomalies.addElement("Lock [LINKO(L3)]");
                }
                if ((frame[17] & 8) == 8) {
                    this.ups.anomalies.addElement("Lock [PRECHARGE]");
                }
                if ((frame[17] & 32) == 32) {
                    this.ups.anomalies.addElement("Lock [PFCKO]");
                }
                if ((frame[17] & 64) == 64) {
                    this.ups.anomalies.addElement("Lock [V+_V-]");
                }
                if ((frame[18] & 1) == 1) {
                    this.ups.anomalies.addElement("Lock [LBYPKO]");
                }
                if ((frame[18] & 2) == 2) {
                    this.ups.anomalies.addElement("Lock [FBYP]");
                }
                if ((frame[18] & 8) == 8) {
                    this.ups.anomalies.addElement("Lock [V>]");
                }
                if ((frame[18] & 16) == 16) {
                    this.ups.anomalies.addElement("Lock [VDC]");
                }
                if ((frame[18] & 32) == 32) {
                    this.ups.anomalies.addElement("Lock [INVKO]");
                }
                if ((frame[18] & 64) == 64) {
                    this.ups.anomalies.addElement("Lock [V<]");
                }
                if ((frame[19] & 1) == 1) {
                    this.ups.anomalies.addElement("Lock [OVL_100]");
                }
                if ((frame[19] & 2) == 2) {
                    this.ups.anomalies.addElement("Lock [OVL_125]");
                }
                if ((frame[19] & 4) == 4) {
                    this.ups.anomalies.addElement("Lock [OVL_150]");
                }
                if ((frame[19] & 8) == 8) {
                    this.ups.anomalies.addElement("Lock [CC]");
                }
                if ((frame[19] & 32) == 32) {
                    this.ups.anomalies.addElement("Lock [BOVCH]");
                }
                if ((frame[19] & 64) == 64) {
                    this.ups.anomalies.addElement("Lock [BTEST/REPLACE]");
                }
                this.ups.diagnosticValue20 = readHexField(frame, 20, 3);
                this.ups.diagnosticValue23 = readHexField(frame, 23, 3);
                // Halved reading: digits '1','9',':' give 256 + 144 + 10 = 410, stored as 205.
                this.ups.diagnosticValue26 = readHexField(frame, 26, 3) / 2;
                // Inverted half reading: digits '1','0','0' give 256, half is 128, stored as 511 -
                // 128 = 383; a field of 1022 or 1023 stores 0.
                this.ups.diagnosticValue29 = 511 - (readHexField(frame, 29, 3) / 2);
                this.ups.diagnosticValue34 = readHexField(frame, 34, 2);
                this.ups.diagnosticValue36 = readHexField(frame, 36, 2);
                this.ups.diagnosticValue38 = readHexField(frame, 38, 2);
                // Read here from indices 59 and 62; readStatusData fills the same two fields from
                // 43 and 46.
                this.ups.extraMeasurement1 = readHexField(frame, 59, 3);
                this.ups.extraMeasurement2 = readHexField(frame, 62, 3);
                return response;
            case 'l':
                return readStatusData(frame);
            case 'm':
                // Both sendRequest and sendFlag set command to 'm', so either acknowledgement ends
                // here.
                return response + "Comando accettato!";
            case 't':
                System.out.print("<");
                return response;
            default:
                return response;
        }
    }

    // Each byte carries one hex digit in its low nibble, most significant first
    private static int readHexField(byte[] data, int pos, int len) {
        // Worked example: digits '1','2',':' with len 3 give 1*256 + 2*16 + 10 = 298. Only the low
        // nibble counts, so values 10 to 15 arrive as ':' to '?' (48 plus the value), as
        // sendRequest encodes them; a letter such as 'A' would read as 1.
        int result = 0;
        for (int k = 0; k < len; k++) {
            // Math.pow returns a double, so each step adds in floating point and truncates back to
            // int; exact for the field widths used here, up to five digits.
            result = (int) (result + (data[pos + k] & 15) * Math.pow(16.0d, (len - k) - 1));
        }
        return result;
    }

    /**
     * Decodes a status reply: the low four bits of bytes 7 to 11 become flags, four of them also
     * firing a hook, then fixed-width numbers from index 12. How far it reads depends on upsType
     * from identification: type '1' stops at index 42, other types add two measurements at 43 and
     * 46, and type '4' adds three values each for two more phases up to index 64, the only case
     * that returns text.
     */
    private String readStatusData(byte[] data) {
        String response = "";
        boolean flag;
        this.ups.statusFlag7Bit3 = (data[7] & 8) == 8;
        if ((data[7] & 4) == 4) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag7Bit2 = flag;
        if ((data[7] & 2) == 2) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag7Bit1 = flag;
        // The hook runs on every status reply, whichever way the bit stands, not only when it
        // changes.
        if ((data[7] & 2) == 2) {
            onStatusFlag7Bit1Set();
        } else {
            onStatusFlag7Bit1Cleared();
        }
        if ((data[7] & 1) == 1) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag7Bit0 = flag;
        if ((data[7] & 1) == 1) {
            onStatusFlag7Bit0Set();
        } else {
            onStatusFlag7Bit0Cleared();
        }
        this.ups.statusFlag8Bit3 = (data[8] & 8) == 8;
        if ((data[8] & 8) == 8) {
            onStatusFlag8Bit3Set();
        } else {
            onStatusFlag8Bit3Cleared();
        }
        // Bit 2 of byte 8 overrides the LI that onStart sets.
        this.ups.operatingMode = (data[8] & 4) == 4 ? "LI" : "OL";
        if ((data[8] & 2) == 2) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag8Bit1 = flag;
        if ((data[8] & 1) == 1) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag8Bit0 = flag;
        this.ups.statusFlag9Bit3 = (data[9] & 8) == 8;
        if ((data[9] & 4) == 4) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag9Bit2 = flag;
        if ((data[9] & 2) == 2) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag9Bit1 = flag;
        if ((data[9] & 1) == 1) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag9Bit0 = flag;
        this.ups.statusFlag10Bit3 = (data[10] & 8) == 8;
        if ((data[10] & 4) == 4) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag10Bit2 = flag;
        if ((data[10] & 2) == 2) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag10Bit1 = flag;
        if ((data[10] & 1) == 1) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag10Bit0 = flag;
        this.ups.statusFlag11Bit3 = (data[11] & 8) == 8;
        if ((data[11] & 4) == 4) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag11Bit2 = flag;
        if ((data[11] & 4) == 4) {
            onStatusFlag11Bit2Set();
        } else {
            onStatusFlag11Bit2Cleared();
        }
        if ((data[11] & 2) == 2) {
            flag = true;
        } else {
            flag = false;
        }
        this.ups.statusFlag11Bit1 = flag;
        this.ups.statusValue12 = readHexField(data, 12, 3);
        this.ups.statusValue15 = readHexField(data, 15, 3);
        this.ups.statusValue18 = readHexField(data, 18, 3);
        this.ups.statusValue21 = readHexField(data, 21, 3);
        this.ups.statusValue24 = readHexField(data, 24, 2);
        this.ups.statusValue26 = readHexField(data, 26, 3);
        this.ups.statusValue29 = readHexField(data, 29, 3);
        this.ups.statusValue32 = readHexField(data, 32, 4);
        this.ups.statusValue36 = readHexField(data, 36, 2);
        this.ups.statusValue38 = readHexField(data, 38, 3);
        this.ups.statusValue41 = readHexField(data, 41, 2);
        // upsType must already hold the identification result, so replies here rely on attach
        // having run.
        if (this.ups.upsType != '1') {
            this.ups.extraMeasurement1 = readHexField(data, 43, 3);
            this.ups.extraMeasurement2 = readHexField(data, 46, 3);
            if (this.ups.upsType == '4') {
                // Each type '4' value is appended to the text and stored, which calls readHexField
                // twice per field.
                response = response + "Output voltage 2: " + readHexField(data, 49, 3) + "\n";
                this.ups.outputVoltage2 = readHexField(data, 49, 3);
                response = response + "Output load 2: " + readHexField(data, 52, 2) + "\n";
                this.ups.outputLoad2 = readHexField(data, 52, 2);
                response = response + "Bypass voltage 2: " + readHexField(data, 54, 3) + "\n";
                this.ups.bypassVoltage2 = readHexField(data, 54, 3);
                response = response + "Output voltage 3: " + readHexField(data, 57, 3) + "\n";
                this.ups.outputVoltage3 = readHexField(data, 57, 3);
                response = response + "Output load 3: " + readHexField(data, 60, 2) + "\n";
                this.ups.outputLoad3 = readHexField(data, 60, 2);
                response = response + "Bypass voltage 3: " + readHexField(data, 62, 3) + "\n";
                this.ups.bypassVoltage3 = readHexField(data, 62, 3);
            }
        }
        return response;
    }

    /**
     * Appends one data value, two digits at index 11, and its address, one to each vector. The
     * address places the two digits at 13 above bit 12 and adds four digits at 7: high '0','2' and
     * low '0','0','1',':' give (2 << 12) + 26 = 8218.
     */
    private void readEEpromData(byte[] data) {
        this.ups.eepromData.addElement(readHexField(data, 11, 2));
        this.ups.eepromAddresses.addElement(((readHexField(data, 13, 2) & 255) << 12) + readHexField(data, 7, 4));
    }

    /**
     * Builds a 15-byte request framed like the replies, 2 first and 3 last, with reqNumber as
     * three digits at 7 to 9; bytes 10 to 13 are left zero here.
     */
    @Override
    public final void sendRequest(int reqNumber) {
        this.command = 'm';
        byte[] data = new byte[]{2, 32, 33, 84, 66, 48, 51, 0, 0, 0, 0, 0, 0, 0, 3};
        // Worked example: 677 / 256 = 2 gives '2', 677 / 16 % 16 = 10 gives ':', 677 % 16 = 5
        // gives '5'. Only values up to 4095 keep the top digit within 15.
        data[7] = (byte) ((reqNumber / 256) + 48);
        data[8] = (byte) ((reqNumber / 16 % 16) + 48);
        data[9] = (byte) ((reqNumber % 16) + 48);
        sendAndWait(data, 12);
    }

    /**
     * Same framing with one more digit, so the frame is 16 bytes; disabling swaps byte 4 for
     * another command byte, and either way the reply is decoded as 'm'.
     */
    @Override
    public final void sendFlag(int reqNumber, boolean enable) {
        this.command = 'm';
        byte[] data = new byte[]{2, 32, 33, 67, 83, 48, 52, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        if (!enable) {
            data[4] = 68;
        }
        // Worked example: 4660 gives 1, 18 % 16 = 2, 291 % 16 = 3 and 4, sent as '1','2','3','4'.
        data[7] = (byte) ((reqNumber / 4096) + 48);
        data[8] = (byte) ((reqNumber / 256 % 16) + 48);
        data[9] = (byte) ((reqNumber / 16 % 16) + 48);
        data[10] = (byte) ((reqNumber % 16) + 48);
        sendAndWait(data, 12);
    }

    @Override
    public final void onDetach() {
    }

    /**
     * Requests nominal data ('b') and then status; readNominalData may fill batteryCount, and the
     * status request needs upsType already set by identification.
     */
    @Override
    public final void onStop() {
        this.command = 'b';
        sendAndWait(new byte[]{2, 32, 33, 71, 78, 48, 48, 0, 0, 0, 0, 3}, 34);
        sendStatusRequest();
    }

    /**
     * The length passed tracks how far readStatusData reads for each type plus four checksum
     * digits and the closing byte: type '1' reads to index 42, so 43 + 5 = 48; type '3' to 48, so
     * 54; other types to 64, so 70.
     */
    private void sendStatusRequest() {
        this.command = 'l';
        byte[] data = new byte[]{2, 32, 33, 82, 83, 48, 48, 0, 0, 0, 0, 3};
        if (this.ups.upsType == '1') {
            sendAndWait(data, 48);
        } else if (this.ups.upsType == '3') {
            sendAndWait(data, 54);
        } else {
            sendAndWait(data, 70);
        }
    }

    /**
     * Must run before any other request: it stores the VirtualUps every decoder writes into and
     * identifies the unit.
     */
    @Override
    public final void attach(VirtualUps ups) {
        System.out.println("Starting protocol...");
        this.ups = ups;
        this.command = 'a';
        byte[] data = new byte[]{2, 32, 33, 71, 73, 48, 48, 0, 0, 0, 0, 3};
        // '?' makes isStartFrame accept any frame starting with 2, so the identification reply
        // gets through before it sets the real mode from its char 55.
        this.ups.checksumMode = '?';
        sendAndWait(data, 68);
        try {
            // One-second pause; an interruption is ignored and startup continues.
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        System.out.println("STARTED!");
        // Only on a live link: onStop sends the nominal and a status request, then one more status
        // request follows, so status is asked for twice.
        if (this.alive) {
            onStop();
            sendStatusRequest();
        }
    }

    @Override
    public final void onStart() {
        // Holds LI until the next status reply sets operatingMode from bit 2 of byte 8.
        this.ups.operatingMode = "LI";
    }

    @Override
    public final boolean isAvailable() {
        return this.alive;
    }

    // power failed, battery low, overload and the third flag reach the VirtualUps
    private void onStatusFlag11Bit2Set() { runState2(); }
    /**
     * Each hook forwards to one inherited runState method; readStatusData calls the Set or Cleared
     * variant on every status reply.
     */
    private void onStatusFlag11Bit2Cleared() { runState3(); }
    private void onStatusFlag7Bit0Set() { runState4(); }
    private void onStatusFlag7Bit0Cleared() { runState5(); }
    private void onStatusFlag7Bit1Set() { runState6(); }
    private void onStatusFlag7Bit1Cleared() { runState7(); }
    private void onStatusFlag8Bit3Set() { runState8(); }
    private void onStatusFlag8Bit3Cleared() { runState9(); }

    /**
     * Accepts a frame only if it starts with 2 and, once the mode is known, its four digits before
     * the last byte match a checksum over bytes 1 to length-6. Mode '1' uses the CRC; any mode
     * other than '1' or '?' uses a plain byte sum.
     */
    @Override
    public final boolean isStartFrame(byte[] data) {
        if (data[0] != 2) {
            return false;
        }
        int i;
        int crc;
        if (this.ups.checksumMode == '?') {
            return true;
        } else if (this.ups.checksumMode == '1') {
            crc = 0;
            int crc2 = 21837;
            // CRC-16 over the payload, processed one byte at a time
            for (i = 1; i < data.length - 5; i++) {
                // & 255 keeps the low byte and drops the sign a byte above 127 carries. Every term
                // stays below 65536, so the >> 12 below yields a single digit.
                int low = (crc2 ^ data[i]) & 255;
                low = (low ^ (low << 4)) & 255;
                crc2 = (crc2 >> 8) ^ ((low << 8) ^ (low << 3) ^ (low >> 4));
            }
            // Checksum digits use the same offset of 48 as data, highest nibble first, at length-5
            // to length-2.
            if (data[data.length - 5] != ((byte) ((crc2 >> 12) + 48))) {
                return false;
            }
            if (data[data.length - 4] != ((byte) (((crc2 >> 8) % 16) + 48))) {
                return false;
            }
            if (data[data.length - 3] != ((byte) (((crc2 >> 4) % 16) + 48))) {
                return false;
            }
            if (data[data.length - 2] != ((byte) ((crc2 % 16) + 48))) {
                return false;
            }
            return true;
        } else {
            crc = 0;
            for (i = 1; i < data.length - 5; i++) {
                // Sum example: bytes adding to 419 (0x1A3) must be followed by '0','1',':','3'. A
                // 70-byte frame sums 64 bytes, at most 16320, so four digits hold it.
                crc += data[i] & 255;
            }
            if (data[data.length - 5] != ((byte) ((crc >> 12) + 48))) {
                return false;
            }
            if (data[data.length - 4] != ((byte) (((crc >> 8) % 16) + 48))) {
                return false;
            }
            if (data[data.length - 3] != ((byte) (((crc >> 4) % 16) + 48))) {
                return false;
            }
            if (data[data.length - 2] != ((byte) ((crc % 16) + 48))) {
                return false;
            }
            return true;
        }
    }

    /**
     * Reads nominal ratings from a 'b' reply: five-digit fields at 7 and 12, then three-digit
     * fields from 17 to 28.
     */
    private void readNominalData(byte[] data) {
        this.ups.nominalValue7 = readHexField(data, 7, 5);
        this.ups.nominalValue12 = readHexField(data, 12, 5);
        this.ups.nominalBatteryVoltage = readHexField(data, 17, 3);
        // Fallback when identification gave 0: a nominal battery voltage of 240 gives 240 / 12 =
        // 20, and integer division drops any remainder.
        if (this.ups.batteryCount == 0) {
            this.ups.batteryCount = this.ups.nominalBatteryVoltage / 12;
        }
        this.ups.nominalValue20 = readHexField(data, 20, 3);
        this.ups.nominalValue23 = readHexField(data, 23, 3);
        this.ups.nominalValue26 = readHexField(data, 26, 3);
    }
}
