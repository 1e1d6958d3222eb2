/*
 * Talks over Serial to a device whose frames start with two 0xAA bytes and carry a nine-byte
 * header with the payload length at offset 8, followed by two checksum bytes handled by Integrity.
 * parse finds the sync pair and waits until the payload and checksum have arrived. It then
 * dispatches on control byte 6 and function byte 7: the serial-number reply is copied into the
 * static requestTemplate, live data goes into MainWindow.vUps, and identification and settings are
 * gathered into a printed message. Like SENTR, it returns 1 while bytes are missing, 2 on a bad
 * checksum or an exception, and 0 otherwise.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class SISER extends Protocol
{
    /**
     * Static, so every instance shares this one array, and a serial-number reply parsed by any
     * instance rewrites it for all.
     */
    private static byte[] requestTemplate;
    
    /**
     * Opens the port; the start list reads the serial number, registers the address with it and
     * reads the identification and the settings, then the live data is read again and again.
     */
    public SISER(final String port, final PrintStream log) throws SerialException {
        this.serial = new Serial(port, 1200, 8, 1, 0, true, this, log, 20, 10, true);
        this.commStatus = new Status();
        this.serial.startCommands.addElement(request(0, 0));
        // The template array itself is queued; it is the same array that the serial-number reply
        // later overwrites at bytes 9 to 18 and checksums again.
        this.serial.startCommands.addElement(SISER.requestTemplate);
        this.serial.startCommands.addElement(request(1, 3));
        this.serial.startCommands.addElement(request(1, 4));
        this.serial.repeatCommands.addElement(request(1, 2));
    }

    /**
     * A request with no payload to the address that requestTemplate registers (33).
     */
    private static byte[] request(final int control, final int function) {
        // Holds the sync pair, then the header with control at 6, function at 7 and length 0 at 8,
        // and two trailing zero bytes that writeChecksum covers.
        final byte[] request = { -86, -86, 1, 0, 0, 33, (byte) control, (byte) function, 0, 0, 0 };
        Integrity.writeChecksum(request);
        return request;
    }

    @Override
	public final int parse(final byte[] request, final BufferedInputStream input) {
        boolean startFound = false;
        // For a request with control 0 and function 4, nothing is read: parse waits one second and
        // reports success, and an interrupt only cuts the wait short.
        if (request[6] == 0 && request[7] == 4) {
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {}
            return 0;
        }
        try {
            try {
                // As in SENTR, a pending search rewinds to the first call's mark so that every
                // byte since then is rescanned; a failed reset is ignored.
                if (this.started) {
                    input.reset();
                }
                else {
                    this.started = true;
                }
            }
            catch (Exception ex) {}
            input.mark(500);
            if (input.available() == 0) {
                return 1;
            }
            int j;
            int start = j = 0;
            // a frame starts with two 0xAA sync bytes
            while (!startFound) {
                // 0xAA followed by any other byte adds two to j, so the byte after a lone 0xAA is
                // not tested as a sync start; 0x55 0xAA 0xAA gives start 1 and j 3.
                if (input.read() == 170) {
                    if (input.available() == 0) {
                        return 1;
                    }
                    if (input.read() == 170) {
                        startFound = true;
                        // start is the offset of the first sync byte from the mark; j counts bytes
                        // read, ending at start + 2.
                        start = j++;
                    }
                    else {
                        ++j;
                    }
                }
                ++j;
                // At least 8 bytes must stay available after each step of the search, else 1 is
                // returned and the next call rescans from the mark.
                if (input.available() < 8) {
                    return 1;
                }
            }
            // the header ends with the payload length byte
            int length = 0;
            // Reads up to offset 8 from the first sync byte, keeping only the last byte read as the
            // length.
            while (j < start + 9) {
                // length ends as the byte at offset 8 and j as start + 9, so the frame size below
                // is length + 11.
                length = input.read();
                ++j;
            }
            // the payload and the two checksum bytes must all be here
            if (input.available() < length + 2) {
                return 1;
            }
            do {
                if (length >= 0) {
                    // From the first sync byte through header, payload and two checksum bytes;
                    // start 0, j 9 and length 11 give 22 bytes.
                    final byte[] data = new byte[j + length + 2 - start];
                    // Rewinds to the mark and skips the bytes before the sync pair, and clearing
                    // started makes the next call mark afresh.
                    input.reset();
                    this.started = false;
                    input.skip(start);
                    input.read(data, 0, j + length + 2 - start);
                    // The response is counted before verifyChecksum, so a frame with a bad
                    // checksum still reaches onResponse.
                    this.commStatus.onResponse();
                    final int frameLength = j + length + 2 - start;
                
                    if (!Integrity.verifyChecksum(data, frameLength)) {
                        return 2;
                    }
                    String message = "";
                    // The substring offsets below equal byte offsets only while each byte decodes
                    // to one char under the platform charset.
                    final String text = new String(data);
                    System.out.println("RISP: " + text);
                    // Function codes -128 to -124 (0x80 to 0x84) pair with the functions 0 to 4
                    // requested by the constructor, each with bit 0x80 set.
                    switch (data[6]) {
                        case 67: {
                     	   message = message + "Comando accettato!";
                     	   break;
                        }
                        case 0: {
                            switch (data[7]) {
                                case -128: {
                                    // The ten serial-number bytes 9 to 18 are shown as text and
                                    // copied into requestTemplate at the same offsets, after which
                                    // its checksum is rewritten.
                                    message = message + "serial number:" + text.substring(9, 19) + "\n";
                                    System.arraycopy(data, 9, SISER.requestTemplate, 9, 10);
                                    Integrity.writeChecksum(SISER.requestTemplate);
                                    break;
                                }
                                case -127: {
                                    // A byte 9 equal to 6 is taken as the acknowledgement; any
                                    // other value gives the error message.
                                    if (data[9] == 6) {
                                        message = "ACK indirizzo, registrazione completata!";
                                        break;
                                    }
                                    message = "Errore nella registrazione!";
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (data[7]) {
                                case -126: {
                                    // combineBytes reads big-endian pairs, unlike the
                                    // little-endian values in SENTR; a reply too short for index
                                    // 48 throws, and the outer catch turns that into 2.
                                    MainWindow.vUps.length = combineBytes(data[9], data[10]);
                                    MainWindow.vUps.sequence = combineBytes(data[11], data[12]);
                                    MainWindow.vUps.gridCurrent = combineBytes(data[13], data[14]);
                                    MainWindow.vUps.eventCount = combineBytes(data[15], data[16]);
                                    MainWindow.vUps.current = combineBytes(data[17], data[18]);
                                    MainWindow.vUps.gridPower = combineBytes(data[19], data[20]);
                                    MainWindow.vUps.gridImpedance = combineBytes(data[21], data[22]);
                                    // Two 16-bit words form one 32-bit value: 0x0001 and 0x86A0
                                    // give 65536 + 34464 = 100000, and a first word of 0x8000 or
                                    // more makes the int negative.
                                    MainWindow.vUps.outputVoltage = (combineBytes(data[23], data[24]) << 16) + combineBytes(data[25], data[26]);
                                    MainWindow.vUps.batteryVoltage = (combineBytes(data[27], data[28]) << 16) + combineBytes(data[29], data[30]);
                                    // Only the low byte of the mode word at 31 and 32 is kept.
                                    MainWindow.vUps.modeBytes[0] = data[32];
                                    MainWindow.vUps.errorHighMsb = data[45];
                                    MainWindow.vUps.errorHighLsb = data[46];
                                    MainWindow.vUps.errorLowMsb = data[47];
                                    MainWindow.vUps.errorLowLsb = data[48];
                                    System.out.println("temp: " + combineBytes(data[9], data[10]));
                                    System.out.println("PV Voltage: " + combineBytes(data[11], data[12]));
                                    System.out.println("Current to grid: " + combineBytes(data[13], data[14]));
                                    System.out.println("Grid voltage: " + combineBytes(data[15], data[16]));
                                    System.out.println("Grid frequency: " + combineBytes(data[17], data[18]));
                                    System.out.println("Power to grid: " + combineBytes(data[19], data[20]));
                                    System.out.println("Grid impedance: " + combineBytes(data[21], data[22]));
                                    System.out.println("Total energy to grid(H): " + combineBytes(data[23], data[24]));
                                    System.out.println("Total energy to grid(L): " + combineBytes(data[25], data[26]));
                                    System.out.println("Total operation hours(H): " + combineBytes(data[27], data[28]));
                                    System.out.println("Total operation hours(L): " + combineBytes(data[29], data[30]));
                                    System.out.println("Mode: " + combineBytes(data[31], data[32]));
                                    System.out.println("GV Fault Value: " + combineBytes(data[33], data[34]));
                                    System.out.println("GF Fault Value: " + combineBytes(data[35], data[36]));
                                    System.out.println("GZ Fault Value: " + combineBytes(data[37], data[38]));
                                    System.out.println("Tmp Fault Value: " + combineBytes(data[39], data[40]));
                                    System.out.println("PV Fault Value: " + combineBytes(data[41], data[42]));
                                    System.out.println("GFCI Fault Value: " + combineBytes(data[43], data[44]));
                                    System.out.println("Error msg H: " + combineBytes(data[45], data[46]));
                                    System.out.println("Error msg L: " + combineBytes(data[47], data[48]));
                                    break;
                                }
                                case -125: {
                                    // The fixed fields span bytes 9 to 72, so a text shorter than
                                    // 73 chars makes substring throw and parse return 2.
                                    message = message + "Phase number:" + (char)data[9] + "\n";
                                    message = message + "VA Rating:" + text.substring(10, 16) + "\n";
                                    message = message + "FW version:" + text.substring(16, 21) + "\n";
                                    message = message + "Model name:" + text.substring(21, 36) + "\n";
                                    message = message + "Manufacturer:" + text.substring(36, 52) + "\n";
                                    message = message + "Serial number:" + text.substring(52, 69) + "\n";
                                    message = message + "Nom_Vpv:" + text.substring(69, 73) + "\n";
                                    MainWindow.vUps.serialChar = ((char)data[9]);
                                    MainWindow.vUps.unitId = text.substring(16, 21);
                                    MainWindow.vUps.label = text.substring(21, 36);
                                    MainWindow.vUps.code = text.substring(52, 69);
                                    break;
                                }
                                case -124: {
                                    message = message + "Vpv-start:" + combineBytes(data[9], data[10]) + "\n";
                                    message = message + "T-Start:" + combineBytes(data[11], data[12]) + "\n";
                                    message = message + "Vac-Min:" + combineBytes(data[13], data[14]) + "\n";
                                    message = message + "Vac-Maxta:" + combineBytes(data[15], data[16]) + "\n";
                                    message = message + "Fac-Min:" + combineBytes(data[17], data[18]) + "\n";
                                    message = message + "Fac-Max:" + combineBytes(data[19], data[20]) + "\n";
                                    message = message + "Zac-Max:" + combineBytes(data[21], data[22]) + "\n";
                                    message = message + "Dzac:" + combineBytes(data[23], data[24]) + "\n";
                                    break;
                                }
                            }
                            break;
                        }
                        case 68: {
                            // Control 68 is accepted with no effect, which leaves message empty.
                            switch (data[4]) {
                                case 83: {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // The message goes to standard output, not through messager.
                    System.out.println(message);
                    return 0;
                }
                ++j;
            } while (input.available() != 0);
            return 1;
        }
        catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }
    

    /**
     * High byte first: 0x01 and 0x2C give 300, and masking keeps both bytes unsigned, so the
     * result is 0 to 65535.
     */
    private static int combineBytes(final byte high, final byte low) {
        return ((high & 0xFF) << 8) + (low & 0xFF);
    }
    
    static {
        // Header with control 0, function 1 and payload length 11, then zeros at 9 to 18 for the
        // serial number, address 33 at 19, and the two checksum bytes at 20 and 21.
        SISER.requestTemplate = new byte[] { -86, -86, 1, 0, 0, 0, 0, 1, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, 0, 0 };
    }
}
