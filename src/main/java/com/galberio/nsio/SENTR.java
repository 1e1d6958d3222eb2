/*
 * Talks to a device over Serial at 1200 baud, using fixed 103-byte frames that begin with 0xC0 or
 * 0xE0 and end with a two-byte sum. parse receives the request that was sent and the buffered
 * input, and it rescans from a mark until a whole frame is there. It returns 1 while bytes are
 * missing, 2 on a bad sum or an exception, and 0 after handing a good frame to processFrame.
 * processFrame either stores a history record and asks for the next one, or decodes a status frame
 * into the shared MainWindow.vUps fields and drives commStatus.
 */
package com.galberio.nsio;

import com.galberio.awt.ProgressBar;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class SENTR extends Protocol
{
    /**
     * Advanced as each further history record is asked for; a window that shows the download sets
     * its own bar.
     */
    public ProgressBar progressBar = new ProgressBar();

    /**
     * Opens the port; the start list reads the status and downloads the history, then the status
     * is read again and again.
     */
    public SENTR(final String port, final PrintStream log) throws SerialException {
        this.serial = new Serial(port, 1200, 8, 1, 0, true, this, log, 20, 10, true);
        this.commStatus = new Status();
        // -64 and -32 are the signed bytes 0xC0 and 0xE0, the same values parse accepts as a frame
        // start; processFrame treats a request starting with 0xE0 as a history request.
        this.serial.startCommands.addElement(new byte[] { -64 });
        this.serial.startCommands.addElement(new byte[] { -32 });
        this.serial.repeatCommands.addElement(new byte[] { -64 });
    }

	@Override
	public final int parse(final byte[] request, final BufferedInputStream input) {
        try {
            try {
                // While started is set, each call rewinds to the mark of the first call, so
                // earlier bytes are scanned again together with new ones. A failing reset is
                // ignored and the new mark is taken at the current position.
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
            int skipped;
            int start = skipped = 0;
			boolean startFound = false;
            // skipped counts bytes read before the start byte, and start keeps that count once the
            // start byte is seen.
            while (true) {
            	// a frame starts with 0xC0 or 0xE0
            	if (!startFound) {
            		final int read = input.read();
            		if (read == 192 || read == 224) {
            			startFound = true;
            			start = skipped;
            		}
            		else {
            			++skipped;
            		}
            		// Running out of bytes before a start byte returns 1; the next call rewinds
            		// and searches again from the mark.
            		if (input.available() != 0) {
            			continue;
            		}
            		return 1;
            	}
            	// After the start byte, 102 more bytes complete the frame; with fewer, the loop
            	// ends and 1 is returned so that the next call rescans.
            	if (input.available() < 102) {
            		break;
            	}
            final byte[] buffer = new byte[103];
            // Rewinds to the mark and skips the bytes before the start byte, so the buffer begins
            // at it; clearing started makes the next call set a fresh mark instead of rewinding to
            // this one.
            input.reset();
            this.started = false;
            input.skip(start);
            input.read(buffer, 0, buffer.length);
            // The frame is counted as a response before its sum is checked, so a corrupt frame
            // still reaches onResponse.
            this.commStatus.onResponse();
            // the last two bytes hold the byte sum of the frame, low byte first
            int sum = 0;
            for (int i = 0; i < buffer.length - 2; ++i) {
                sum += (buffer[i] & 0xFF);
            }
            // 101 bytes of 0xFF sum to 25755 = 0x649B, so byte 101 must be 0x9B and byte 102 must
            // be 100; the sum never exceeds 25755, so its high byte stays below 128 and the signed
            // comparison with byte 102 can match.
            if (((buffer[buffer.length - 2] & 0xFF) == (sum & 0xFF)) && buffer[buffer.length - 1] == sum >> 8) {
                this.processFrame(request, buffer);
                return 0;
            }
            return 2;
        }
            return 1;
        }
        catch (Exception e) {
            // A read or skip failure is printed and reported as 2, the same code as a bad sum.
            e.printStackTrace();
            return 2;
        }
	}
    
    /**
     * The first request byte picks the reply layout: 0xE0 means a history record, and anything
     * else means the status frame, whose values are printed and copied into MainWindow.vUps.
     * Multi-byte values are little-endian, and since the high byte is not masked, a high byte of
     * 0x80 or more gives a negative value; the result is always an empty string.
     */
    private String processFrame(final byte[] request, final byte[] reply) {
        if ((request[0] & 0xFF) == 0xE0) {
            System.out.println("download storico " + reply[11]);
            final byte[] record = new byte[103];
            // The record is stored as its own 103-byte copy in historyRecords.
            System.arraycopy(reply, 0, record, 0, 103);
            MainWindow.vUps.historyRecords.addElement(record);
            // A nonzero byte 11 advances the bar and asks for the next record with another 0xE0.
            // Zero ends the download, and so does a failed send, which is only printed.
            if (reply[11] != 0) {
                try {
                    this.progressBar.advance();
                    this.serial.executeAsync(new byte[] { -32 });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            System.out.println("Model value " + ((reply[3] << 8) + (reply[2] & 0xFF)));
            // Bytes 2 and 3 of 0xC2, 0x0B give 3010, which is above 3000, so serialChar becomes
            // '4' and style 10 gives startIndex 10000; 3000 itself stays '3' with startIndex
            // 3000000.
            int style = (reply[3] << 8) + (reply[2] & 0xFF);
            if (style > 3000) {
                MainWindow.vUps.serialChar = '4';
                style -= 3000;
            }
            else {
                MainWindow.vUps.serialChar = '3';
            }
            MainWindow.vUps.startIndex = style * 1000;
            System.out.println("SW version number " + ((reply[5] << 8) + (reply[4] & 0xFF)));
            MainWindow.vUps.unitId = new StringBuilder().append((reply[5] << 8) + (reply[4] & 0xFF)).toString();
            System.out.println("Battery autonomy " + ((reply[7] << 8) + (reply[6] & 0xFF)));
            MainWindow.vUps.batteryVoltage = (reply[7] << 8) + (reply[6] & 0xFF);
            System.out.println("% charge " + (reply[8] & 0xFF));
            MainWindow.vUps.outputVoltage = (reply[8] & 0xFF);
            System.out.println("Panel menu code " + ((reply[10] << 8) + (reply[9] & 0xFF)));
            System.out.println("byte or equal? " + (reply[11] & 0xFF));
            System.out.println("second " + (reply[12] & 0xFF));
            System.out.println("minute " + (reply[13] & 0xFF));
            System.out.println("ora " + (reply[14] & 0xFF));
            System.out.println("day " + (reply[15] & 0xFF));
            System.out.println("month " + (reply[16] & 0xFF));
            System.out.println("year " + (reply[17] & 0xFF));
            System.out.println("alarm " + (reply[18] & 0xFF));
            MainWindow.vUps.inverted = ((reply[18] & 0xFF) != 0);
            System.out.println("Overload " + ((reply[31] & 0x80) == 128));
            // Bit 0x80 of byte 31 calls onStart and a clear bit calls onStop, on every status
            // frame.
            if ((reply[31] & 0x80) == 128) {
                this.commStatus.onStart();
            }
            else {
                this.commStatus.onStop();
            }
            // Some flags below read the same bit: 0x8 of byte 31 sets responseOk when clear and
            // overloaded when set.
            MainWindow.vUps.responseOk = ((reply[31] & 0x8) != 0x8);
            MainWindow.vUps.requestPending = ((reply[26] & 0x80) != 128);
            MainWindow.vUps.dirty = ((reply[20] & 0x1) == 0x1);
            MainWindow.vUps.retryEnabled = ((reply[30] & 0x8) != 0x8);
            MainWindow.vUps.scheduled = ((reply[28] & 0x6) != 0x0);
            MainWindow.vUps.powerFailed = ((reply[32] & 0x80) == 128);
            System.out.println("Bypass FAIL " + ((reply[31] & 0x4) == 0x4));
            MainWindow.vUps.selfTestPassed = ((reply[31] & 0x4) == 0x4);
            System.out.println("AC FAIL " + ((reply[31] & 0x8) == 0x8));
            MainWindow.vUps.overloaded = ((reply[31] & 0x8) == 0x8);
            System.out.println("LOW BATTERY " + ((reply[31] & 0x10) == 0x10));
            MainWindow.vUps.alarmActive = ((reply[31] & 0x10) == 0x10);
            System.out.println("COMMAND BYPASS " + ((reply[33] & 0x20) == 0x20));
            // enabled is set when bit 0x2 of byte 31, either of bits 0x3 of byte 32 or any of bits
            // 0x70 of byte 33 is set.
            MainWindow.vUps.enabled = (((reply[31] & 0x2) == 0x2 || (reply[32] & 0x3) != 0x0) || (reply[33] & 0x70) != 0x0);
            System.out.println("OVERTEMPERATURE " + ((reply[35] & 0x1) == 0x1));
            // Byte 35 serves twice: its bits 0x1 and 0x10 set onBattery and ready, and the whole
            // byte is also read as a percentage for eventCount.
            MainWindow.vUps.onBattery = ((reply[35] & 0x1) == 0x1);
            System.out.println("shutdown in progress " + ((reply[35] & 0x10) == 0x10));
            MainWindow.vUps.ready = ((reply[35] & 0x10) == 0x10);
            System.out.println("OUTPUT POWERED " + ((reply[34] & 0xC) == 0x0));
            MainWindow.vUps.connected = ((reply[34] & 0xC) == 0x0);
            System.out.println("% input voltage 1 " + (reply[35] & 0xFF));
            // The percentage is scaled to 230, so 100 gives 230 and 50 gives 115, with integer
            // division truncating.
            MainWindow.vUps.eventCount = 230 * (reply[35] & 0xFF) / 100;
            System.out.println("% input voltage 2 " + (reply[36] & 0xFF));
            MainWindow.vUps.errorCount = 230 * (reply[36] & 0xFF) / 100;
            System.out.println("% input voltage 3 " + (reply[37] & 0xFF));
            MainWindow.vUps.warningCount = 230 * (reply[37] & 0xFF) / 100;
            System.out.println("% input current 1 " + (reply[38] & 0xFF));
            // The integer division runs first, so startIndex 10000 gives 10000 / 23000 = 0 and
            // capacity 0 whatever byte 38 holds, while 46000 gives 2 times byte 38.
            MainWindow.vUps.capacity = MainWindow.vUps.startIndex / 23000 * (reply[38] & 0xFF);
            System.out.println("% input current 2 " + (reply[39] & 0xFF));
            System.out.println("% input current 3 " + (reply[40] & 0xFF));
            System.out.println("Freq " + ((reply[42] << 8) + (reply[41] & 0xFF)));
            MainWindow.vUps.current = (reply[42] << 8) + (reply[41] & 0xFF);
            System.out.println("batt volt " + ((reply[44] << 8) + (reply[43] & 0xFF)));
            MainWindow.vUps.frequency = ((reply[44] << 8) + (reply[43] & 0xFF)) * 10;
            System.out.println("batt curr abs " + ((reply[46] << 8) + (reply[45] & 0xFF)));
            MainWindow.vUps.inputVoltage = (reply[46] << 8) + (reply[45] & 0xFF);
            System.out.println("discharging " + (reply[47] & 0xFF));
            // testRunning is false only when byte 47 is exactly 1; any other value, zero included,
            // sets it.
            MainWindow.vUps.testRunning = !(reply[47] == 0x1);
            System.out.println("Temp sis gradi C " + (reply[48] & 0xFF));
            MainWindow.vUps.length = (reply[48] & 0xFF);
            System.out.println("Temp ret gradi C " + (reply[49] & 0xFF));
            System.out.println("Temp inv gradi C " + (reply[50] & 0xFF));
            System.out.println("bypass volt 1 " + ((reply[52] << 8) + (reply[51] & 0xFF)));
            MainWindow.vUps.batteryPercent = (reply[52] << 8) + (reply[51] & 0xFF);
            System.out.println("bypass volt 2 " + ((reply[54] << 8) + (reply[53] & 0xFF)));
            MainWindow.vUps.runtimeMinutes = (reply[54] << 8) + (reply[53] & 0xFF);
            System.out.println("bypass volt 3 " + ((reply[56] << 8) + (reply[55] & 0xFF)));
            MainWindow.vUps.chargeLevel = (reply[56] << 8) + (reply[55] & 0xFF);
            System.out.println("bypass freq " + ((reply[58] << 8) + (reply[57] & 0xFF)));
            MainWindow.vUps.temperature = (reply[58] << 8) + (reply[57] & 0xFF);
            System.out.println("Output volt 1 " + (reply[59] & 0xFF));
            MainWindow.vUps.sequence = (reply[59] & 0xFF);
            System.out.println("Output volt 2 " + (reply[60] & 0xFF));
            MainWindow.vUps.revision = (reply[60] & 0xFF);
            System.out.println("Output volt 3 " + (reply[61] & 0xFF));
            MainWindow.vUps.level = (reply[61] & 0xFF);
            System.out.println("%arms 1 " + (reply[62] & 0xFF));
            System.out.println("%arms 2 " + (reply[63] & 0xFF));
            System.out.println("%arms 3 " + (reply[64] & 0xFF));
            System.out.println("%apk 1 " + (reply[65] & 0xFF));
            System.out.println("%apk 2 " + (reply[66] & 0xFF));
            System.out.println("%apk 3 " + (reply[67] & 0xFF));
            System.out.println("out freq " + ((reply[69] << 8) + (reply[68] & 0xFF)));
            MainWindow.vUps.rate = (reply[69] << 8) + (reply[68] & 0xFF);
            System.out.println("inv out " + (reply[70] & 0xFF));
            System.out.println("batt circ volt " + ((reply[72] << 8) + (reply[71] & 0xFF)));
            System.out.println("set nom out v " + (reply[73] & 0xFF));
            System.out.println("batt cap " + ((reply[75] << 8) + (reply[74] & 0xFF)));
            System.out.println("set batt " + (reply[76] & 0xFF));
            System.out.println("set min " + (reply[77] & 0xFF));
            System.out.println("set % " + (reply[78] & 0xFF));
            System.out.println("set % " + (reply[79] & 0xFF));
            System.out.println("set % " + (reply[80] & 0xFF));
            System.out.println("set mcn " + (reply[81] & 0xFF));
            System.out.println("echo + freq " + (reply[82] & 0xFF));
            System.out.println("hour inv " + ((reply[84] << 8) + (reply[83] & 0xFF)));
            System.out.println("hour batt " + ((reply[86] << 8) + (reply[85] & 0xFF)));
            System.out.println("num blackout " + ((reply[88] << 8) + (reply[87] & 0xFF)));
            System.out.println("num batt out " + ((reply[90] << 8) + (reply[89] & 0xFF)));
            System.out.println("First machine activation " + (char)reply[91] + (char)reply[92] + (char)reply[93] + (char)reply[94] + " " + (char)reply[96] + (char)reply[97] + " " + (char)reply[99] + (char)reply[100]);
            System.out.println("Daily timer " + (reply[95] & 0xFF));
            System.out.println("Daily timer " + (reply[98] & 0xFF));
            System.out.println("checksum " + (reply[101] << 8) + (reply[102] & 0xFF));
        }
        return "";
    }
}
