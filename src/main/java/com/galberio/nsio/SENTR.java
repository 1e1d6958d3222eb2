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
        this.serial.startCommands.addElement(new byte[] { -64 });
        this.serial.startCommands.addElement(new byte[] { -32 });
        this.serial.repeatCommands.addElement(new byte[] { -64 });
    }

	@Override
	public final int parse(final byte[] rawMessage, final BufferedInputStream bufferedInputStream) {
        try {
            // After an incomplete call, reset rewinds to the earlier mark so the partial frame is
            // scanned again with the new bytes; the first call has no mark to go back to, and a
            // failed reset is ignored.
            try {
                if (this.started) {
                    bufferedInputStream.reset();
                }
                else {
                    this.started = true;
                }
            }
            catch (Exception ex) {}
            // The mark stays valid only while at most 500 bytes are read past it.
            bufferedInputStream.mark(500);
            if (bufferedInputStream.available() == 0) {
                return 1;
            }
            int n2;
            int n = n2 = 0;
			boolean b = false;
            // n2 counts bytes read before the start byte, and n keeps that count once the start
            // byte is seen.
            while (true) {
            	// a frame starts with 0xC0 or 0xE0
            	if (!b) {
            		final int read = bufferedInputStream.read();
            		if (read == 192 || read == 224) {
            			b = true;
            			n = n2;
            		}
            		else {
            			++n2;
            		}
            		// Running out of bytes before a start byte returns 1, and the next call
            		// rescans from the mark.
            		if (bufferedInputStream.available() != 0) {
            			continue;
            		}
            		return 1;
            	}
            	// At least 102 bytes must follow the start byte; fewer breaks out and returns 1.
            	if (bufferedInputStream.available() < 102) {
            		break;
            	}
            final byte[] buffer = new byte[103];
            bufferedInputStream.reset();
            // Cleared so the next call marks afresh instead of rewinding into bytes already taken.
            this.started = false;
            bufferedInputStream.skip(n);
            bufferedInputStream.read(buffer, 0, buffer.length);
            // Counted as a response before the checksum is checked, so a frame that then fails
            // still counts.
            this.commStatus.onResponse();
            final byte[] array = buffer;
            // the last two bytes hold the byte sum of the frame, low byte first
            int n3 = 0;
            for (int i = 0; i < array.length - 2; ++i) {
                n3 += (array[i] & 0xFF);
            }
            // A sum of 0x1234 needs 0x34 in the second-last byte and 0x12 in the last.
            if (((array[array.length - 2] & 0xFF) == (n3 & 0xFF)) && array[array.length - 1] == n3 >> 8) {
                this.processFrame(rawMessage, buffer);
                return 0;
            }
            return 2;
        }
            return 1;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return 2;
        }
	}
    
    /**
     * Picks the layout by the first byte of the request, not of the reply. The returned string is
     * always empty.
     */
    private String processFrame(final byte[] array, final byte[] array2) {
        if ((array[0] & 0xFF) == 0xE0) {
            System.out.println("download storico " + array2[11]);
            final byte[] record = new byte[103];
            System.arraycopy(array2, 0, record, 0, 103);
            MainWindow.vUps.historyRecords.addElement(record);
            if (array2[11] != 0) {
                try {
                    this.progressBar.advance();
                    // -32 is 0xE0; another history request is sent while reply byte 11 is
                    // non-zero, so the download runs until a reply carries 0 there.
                    this.serial.executeAsync(new byte[] { -32 });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            // 16-bit fields here are little-endian with the high byte not masked, so a high byte
            // of 0x80 or more gives a negative value.
            System.out.println("Model value " + ((array2[3] << 8) + (array2[2] & 0xFF)));
            int style = (array2[3] << 8) + (array2[2] & 0xFF);
            // A model value above 3000 selects '4' and drops 3000; e.g. 3010 gives '4' and
            // startIndex 10000, while 2010 gives '3' and 2010000.
            if (style > 3000) {
                MainWindow.vUps.serialChar = '4';
                style -= 3000;
            }
            else {
                MainWindow.vUps.serialChar = '3';
            }
            MainWindow.vUps.startIndex = style * 1000;
            System.out.println("SW version number " + ((array2[5] << 8) + (array2[4] & 0xFF)));
            MainWindow.vUps.unitId = new StringBuilder().append((array2[5] << 8) + (array2[4] & 0xFF)).toString();
            System.out.println("Battery autonomy " + ((array2[7] << 8) + (array2[6] & 0xFF)));
            MainWindow.vUps.batteryVoltage = (array2[7] << 8) + (array2[6] & 0xFF);
            System.out.println("% charge " + (array2[8] & 0xFF));
            MainWindow.vUps.outputVoltage = (array2[8] & 0xFF);
            System.out.println("Panel menu code " + ((array2[10] << 8) + (array2[9] & 0xFF)));
            System.out.println("byte or equal? " + (array2[11] & 0xFF));
            System.out.println("second " + (array2[12] & 0xFF));
            System.out.println("minute " + (array2[13] & 0xFF));
            System.out.println("ora " + (array2[14] & 0xFF));
            System.out.println("day " + (array2[15] & 0xFF));
            System.out.println("month " + (array2[16] & 0xFF));
            System.out.println("year " + (array2[17] & 0xFF));
            System.out.println("alarm " + (array2[18] & 0xFF));
            MainWindow.vUps.inverted = ((array2[18] & 0xFF) != 0);
            System.out.println("Overload " + ((array2[31] & 0x80) == 128));
            // Bit 0x80 of byte 31 alone decides between onStart and onStop.
            if ((array2[31] & 0x80) == 128) {
                this.commStatus.onStart();
            }
            else {
                this.commStatus.onStop();
            }
            MainWindow.vUps.responseOk = ((array2[31] & 0x8) != 0x8);
            MainWindow.vUps.requestPending = ((array2[26] & 0x80) != 128);
            MainWindow.vUps.dirty = ((array2[20] & 0x1) == 0x1);
            MainWindow.vUps.retryEnabled = ((array2[30] & 0x8) != 0x8);
            MainWindow.vUps.scheduled = ((array2[28] & 0x6) != 0x0);
            MainWindow.vUps.powerFailed = ((array2[32] & 0x80) == 128);
            System.out.println("Bypass FAIL " + ((array2[31] & 0x4) == 0x4));
            MainWindow.vUps.selfTestPassed = ((array2[31] & 0x4) == 0x4);
            System.out.println("AC FAIL " + ((array2[31] & 0x8) == 0x8));
            MainWindow.vUps.overloaded = ((array2[31] & 0x8) == 0x8);
            System.out.println("LOW BATTERY " + ((array2[31] & 0x10) == 0x10));
            MainWindow.vUps.alarmActive = ((array2[31] & 0x10) == 0x10);
            System.out.println("COMMAND BYPASS " + ((array2[33] & 0x20) == 0x20));
            MainWindow.vUps.enabled = (((array2[31] & 0x2) == 0x2 || (array2[32] & 0x3) != 0x0) || (array2[33] & 0x70) != 0x0);
            System.out.println("OVERTEMPERATURE " + ((array2[35] & 0x1) == 0x1));
            MainWindow.vUps.onBattery = ((array2[35] & 0x1) == 0x1);
            System.out.println("shutdown in progress " + ((array2[35] & 0x10) == 0x10));
            MainWindow.vUps.ready = ((array2[35] & 0x10) == 0x10);
            System.out.println("OUTPUT POWERED " + ((array2[34] & 0xC) == 0x0));
            MainWindow.vUps.connected = ((array2[34] & 0xC) == 0x0);
            // Byte 35 is read both as flags above and as a percentage here; 100 gives 230 and 99
            // gives 227 after integer division.
            System.out.println("% input voltage 1 " + (array2[35] & 0xFF));
            MainWindow.vUps.eventCount = 230 * (array2[35] & 0xFF) / 100;
            System.out.println("% input voltage 2 " + (array2[36] & 0xFF));
            MainWindow.vUps.errorCount = 230 * (array2[36] & 0xFF) / 100;
            System.out.println("% input voltage 3 " + (array2[37] & 0xFF));
            MainWindow.vUps.warningCount = 230 * (array2[37] & 0xFF) / 100;
            System.out.println("% input current 1 " + (array2[38] & 0xFF));
            MainWindow.vUps.capacity = MainWindow.vUps.startIndex / 23000 * (array2[38] & 0xFF);
            System.out.println("% input current 2 " + (array2[39] & 0xFF));
            System.out.println("% input current 3 " + (array2[40] & 0xFF));
            System.out.println("Freq " + ((array2[42] << 8) + (array2[41] & 0xFF)));
            MainWindow.vUps.current = (array2[42] << 8) + (array2[41] & 0xFF);
            System.out.println("batt volt " + ((array2[44] << 8) + (array2[43] & 0xFF)));
            MainWindow.vUps.frequency = ((array2[44] << 8) + (array2[43] & 0xFF)) * 10;
            System.out.println("batt curr abs " + ((array2[46] << 8) + (array2[45] & 0xFF)));
            MainWindow.vUps.inputVoltage = (array2[46] << 8) + (array2[45] & 0xFF);
            System.out.println("discharging " + (array2[47] & 0xFF));
            MainWindow.vUps.testRunning = !(array2[47] == 0x1);
            System.out.println("Temp sis gradi C " + (array2[48] & 0xFF));
            MainWindow.vUps.length = (array2[48] & 0xFF);
            System.out.println("Temp ret gradi C " + (array2[49] & 0xFF));
            System.out.println("Temp inv gradi C " + (array2[50] & 0xFF));
            System.out.println("bypass volt 1 " + ((array2[52] << 8) + (array2[51] & 0xFF)));
            MainWindow.vUps.batteryPercent = (array2[52] << 8) + (array2[51] & 0xFF);
            System.out.println("bypass volt 2 " + ((array2[54] << 8) + (array2[53] & 0xFF)));
            MainWindow.vUps.runtimeMinutes = (array2[54] << 8) + (array2[53] & 0xFF);
            System.out.println("bypass volt 3 " + ((array2[56] << 8) + (array2[55] & 0xFF)));
            MainWindow.vUps.chargeLevel = (array2[56] << 8) + (array2[55] & 0xFF);
            System.out.println("bypass freq " + ((array2[58] << 8) + (array2[57] & 0xFF)));
            MainWindow.vUps.temperature = (array2[58] << 8) + (array2[57] & 0xFF);
            System.out.println("Output volt 1 " + (array2[59] & 0xFF));
            MainWindow.vUps.sequence = (array2[59] & 0xFF);
            System.out.println("Output volt 2 " + (array2[60] & 0xFF));
            MainWindow.vUps.revision = (array2[60] & 0xFF);
            System.out.println("Output volt 3 " + (array2[61] & 0xFF));
            MainWindow.vUps.level = (array2[61] & 0xFF);
            System.out.println("%arms 1 " + (array2[62] & 0xFF));
            System.out.println("%arms 2 " + (array2[63] & 0xFF));
            System.out.println("%arms 3 " + (array2[64] & 0xFF));
            System.out.println("%apk 1 " + (array2[65] & 0xFF));
            System.out.println("%apk 2 " + (array2[66] & 0xFF));
            System.out.println("%apk 3 " + (array2[67] & 0xFF));
            System.out.println("out freq " + ((array2[69] << 8) + (array2[68] & 0xFF)));
            MainWindow.vUps.rate = (array2[69] << 8) + (array2[68] & 0xFF);
            System.out.println("inv out " + (array2[70] & 0xFF));
            System.out.println("batt circ volt " + ((array2[72] << 8) + (array2[71] & 0xFF)));
            System.out.println("set nom out v " + (array2[73] & 0xFF));
            System.out.println("batt cap " + ((array2[75] << 8) + (array2[74] & 0xFF)));
            System.out.println("set batt " + (array2[76] & 0xFF));
            System.out.println("set min " + (array2[77] & 0xFF));
            System.out.println("set % " + (array2[78] & 0xFF));
            System.out.println("set % " + (array2[79] & 0xFF));
            System.out.println("set % " + (array2[80] & 0xFF));
            System.out.println("set mcn " + (array2[81] & 0xFF));
            System.out.println("echo + freq " + (array2[82] & 0xFF));
            System.out.println("hour inv " + ((array2[84] << 8) + (array2[83] & 0xFF)));
            System.out.println("hour batt " + ((array2[86] << 8) + (array2[85] & 0xFF)));
            System.out.println("num blackout " + ((array2[88] << 8) + (array2[87] & 0xFF)));
            System.out.println("num batt out " + ((array2[90] << 8) + (array2[89] & 0xFF)));
            // Bytes 91 to 94, 96 to 97 and 99 to 100 are printed as ASCII characters; bytes 95 and
            // 98 are printed separately below.
            System.out.println("First machine activation " + (char)array2[91] + (char)array2[92] + (char)array2[93] + (char)array2[94] + " " + (char)array2[96] + (char)array2[97] + " " + (char)array2[99] + (char)array2[100]);
            System.out.println("Daily timer " + (array2[95] & 0xFF));
            System.out.println("Daily timer " + (array2[98] & 0xFF));
            System.out.println("checksum " + (array2[101] << 8) + (array2[102] & 0xFF));
        }
        return "";
    }
}
