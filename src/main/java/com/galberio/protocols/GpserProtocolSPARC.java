/*
 * Drives a UPS over a serial line with fixed-layout ASCII frames and decodes each reply into
 * fields of the shared VirtualUps. Each outgoing request sets commandType, sends a frame with
 * sendFrame and calls waitForResponse with the expected reply length. serialEvent later reads the
 * inherited delay count of bytes from ups.in and picks the decoder by commandType. attach has to
 * run first: it stores ups and asks for identification ('a'), whose phaseType later decides how
 * long the 'l' reply is and how much of it is parsed. onStop then requests the 'b' and 'l' replies
 * in that order, and decoded alarm bits are forwarded through the private onAlarm callbacks.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

import java.io.IOException;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Listens for serial port events so that serialEvent runs when bytes arrive. commandType is the
 * only state declared here; ups, alive, polling and delay are inherited.
 */
public class GpserProtocolSPARC
    extends RS232ProtocolSPARC
    implements SerialPortEventListener {

  // Command whose response is expected next
  private char commandType;

  /**
   * Builds a 15-byte 'T','B','0','3' frame and puts req into indexes 7 to 9 as three characters,
   * each 0x30 plus one nibble. Digits 10 to 15 therefore become the characters after '9', not 'A'
   * to 'F', and parseHexField reads them back by their low nibble. Example: req 300 gives 300/256
   * = 1, 300/16%16 = 2 and 300%16 = 12, sent as '1','2','<'. Keeping req within 0 to 4095 keeps
   * every digit in 0 to 15. The 12-byte reply is decoded by the 'm' case.
   */
  @Override
  public final void sendRequest(int req) {

    // Set before the frame goes out, so that the reply serialEvent picks up is handled by the 'm'
    // case.
    commandType = 'm';

    byte[] data = {0x02, 0x20, 0x21, 'T', 'B', '0', '3', 0, 0, 0, 0, 0, 0, 0, 0x03};

    data[7] = (byte) (0x30+req/256);
    data[8] = (byte) (0x30+req/16%16);
    data[9] = (byte) (0x30+req%16);

    sendFrame(data);

    waitForResponse(12);
  }

  /**
   * Sends a 16-byte 'C','S','0','4' frame that carries flag as four nibble characters at indexes 7
   * to 10. Example: flag 419 gives 0, 1, 26%16 = 10 and 3, sent as '0','1',':','3'. Keeping flag
   * within 0 to 65535 keeps every digit in 0 to 15.
   */
  @Override
  public final void sendFlag(int flag, boolean val) {

    commandType = 'm';

    byte[] data = {0x02, 0x20, 0x21, 'C', 'S', '0', '4', 0, 0, 0, 0, 0, 0, 0, 0, 0x03};

    // Setting and clearing differ only in the second command letter, 'S' or 'D', so the rest of
    // the frame is shared.
    if (val != true) {
      data[4] = 'D';
    }

    data[7] = (byte) (0x30+flag/4096);
    data[8] = (byte) (0x30+flag/256%16);
    data[9] = (byte) (0x30+flag/16%16);
    data[10] = (byte) (0x30+flag%16);

    sendFrame(data);
    waitForResponse(12);
  }

  /**
   * Runs one polling round. It first sends 'G','N', decoded as 'b' with a 34-byte reply, then
   * 'R','S', decoded as 'l'. Each commandType is set just before its own frame so that it pairs
   * with the length passed to waitForResponse, and the 'l' length depends on the phaseType taken
   * from the identification reply.
   */
  @Override
  public final void onStop() {

    commandType = 'b';

    byte[] data = {0x02, 0x20, 0x21, 'G', 'N', '0', '0', 0, 0, 0, 0, 0x03};

    sendFrame(data);

    waitForResponse(34);

    commandType = 'l';

    byte[] data2 = {0x02, 0x20, 0x21, 'R', 'S', '0', '0', 0, 0, 0, 0, 0x03};

    sendFrame(data2);

    // The 'l' reply grows with the phase data. '1' expects 48 bytes and '3' expects 54, with two
    // extra three-digit values. Any other value, including '4' with its per-phase fields, expects
    // 70.
    if (ups.phaseType == '1') waitForResponse(48);
    else if (ups.phaseType == '3') waitForResponse(54);
    else waitForResponse(70);
  }

  @Override
  public final void onDetach() {}

  /**
   * Turns length characters starting at pointer into a number, taking the low four bits of each
   * byte as one base-16 digit, most significant first. This matches the send methods'
   * 0x30-plus-nibble encoding: '1','2','<' gives 1*256 + 2*16 + 12 = 300. Math.pow yields a
   * double, and the compound += converts each step back to int.
   */
  static private final int parseHexField(byte[] data, int pointer,
                                   int length) {

    int output = 0;

    for (int i = 0; i < length; i++) {

      output += (data[pointer + i] & 0x0F) *
          (Math.pow(16, length - i - 1));
    }
    return output;
  }

  /**
   * Has to run before any other request, since it stores the VirtualUps that every decoder writes
   * into. The 68-byte 'G','I' reply is decoded as 'a' and fills the identification fields,
   * including phaseType. After a one-second pause, onStop runs the first polling round, but only
   * if alive is still set.
   */
  @Override
  public final void attach(VirtualUps ups) {

    System.out.println("Starting protocol...");

    this.ups = ups;

    commandType = 'a';

    byte[] data = {0x02, 0x20, 0x21, 'G', 'I', '0', '0', 0, 0, 0, 0, 0x03};

    sendFrame(data);

    waitForResponse(68);

    // onStop reads ups.phaseType to size the 'l' reply, so the 'a' reply should be decoded by
    // then. An interruption is ignored and only shortens the pause.
    try {
      Thread.sleep(1000);
    }
    catch (Exception e) {}

    System.out.println("STARTED!");

    if (!alive)    return;

    onStop();
  }

  /**
   * Empties alarmText, which the 'l' decoder then sets to "LI" or "OL" from bit 2 of the second
   * alarm byte.
   */
  @Override
  public final void onStart() {

    ups.alarmText = "";
  }

  /**
   * Only DATA_AVAILABLE does any work; every other event type falls through to the shared break.
   * The handler reads exactly delay bytes, one at a time, from ups.in. It then checks index 3 for
   * the error value 21 before decoding by commandType. An IOException during the read is printed,
   * and the event ends before polling or any ups field is changed.
   */
  public void serialEvent(SerialPortEvent event) {

    System.out.println("Received event!");

    switch (event.getEventType()) {

      case SerialPortEvent.BI:

      case SerialPortEvent.OE:

      case SerialPortEvent.FE:

      case SerialPortEvent.PE:

      case SerialPortEvent.CD:

      case SerialPortEvent.CTS:

      case SerialPortEvent.DSR:

      case SerialPortEvent.RI:

      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:

        break;

      case SerialPortEvent.DATA_AVAILABLE:

        try {

          byte[] input = new byte[delay];

          for (int i = 0; i < delay; i++) {

            input[i] = (byte) (ups.in.read());
          }

          System.out.println("*"+new String(input)+"*");

          // Marks that a reply has arrived. It is set before decoding, so it is true even for
          // error replies.
          polling = true;

          // offset stays 0 and n starts at 0, so every index below is a fixed byte position in the
          // reply, shifted only by the widths that n has accumulated.
          int offset = 0;

          String message = "";

          String response = new String(input);

          // A reply with 21 at index 3 is handled as an error. Its code at index 4 is appended to
          // message, codes up to '2' are reported as unsupported commands, and no ups field is
          // touched.
          if (input[3] == 21) {

            // settaggio dell'errore...

            if ((char) input[4] <= '2') {
              System.out.println("Command not supported!");
            }

            message += (char) input[4] + "\n";
          }

          else {

            int n = 0;
            int value = 0;

            switch (commandType) {

              // Identification reply: bytes 7 to 22 hold the test number, 23 to 38 the model and
              // 39 to 50 the software version, followed by single characters at 51 to 58.
              // phaseType at 51 drives both the 'l' decoding and the reply length used in onStop.
              case 'a':

                message += "test number:" + response.substring(
                    offset + n + 7, offset + n + 23) + "\n";

                message += "Ups model:" + response.substring(
                    offset + n + 23, offset + n + 39) + "\n";

                message += "SW version:" + response.substring(
                    offset + n + 39, offset + n + 51) + "\n";

                ups.testNumber = response.substring(
                    offset + n + 7, offset + n + 23);

                ups.upsModel = response.substring(
                    offset + n + 23, offset + n + 39);

                ups.softwareVersion = response.substring(
                    offset + n + 39, offset + n + 51);

                ups.phaseType = response.charAt(offset + 51);

                ups.identChar52 = response.charAt(offset + 52);

                ups.identChar53 = response.charAt(offset + 53);

                ups.identChar54 = response.charAt(offset + 54);

                ups.identChar55 = response.charAt(offset + 55);

                ups.subType = ups.identChar55;

                ups.identChar56 = response.charAt(offset + 56);

                ups.identChar57 = response.charAt(offset + 57);

                // Subtracting 48 turns a digit character into its value, so '3' becomes 3. A value
                // of 0 lets the 'b' case fill it in.
                ups.identChar58 = response.charAt(offset + 58) - 48;

                break;

              // Status reply: bytes 7 to 11 are alarm groups whose low four bits are tested one by
              // one, and the measurements start at byte 12. The set and cleared callbacks run on
              // every reply, not only when a bit changes, so repeated calls with the same state
              // are normal.
              case 'l':

                // settaggio delle segnalazioni...

                ///////////////////////////////////////////////////////////////////////

                // ALARM 1

                value = input[n + offset + 7];

                ups.alarm1Bit3 = ( (value & 8) == 8);

                ups.alarm1Bit2 = ( (value & 4) == 4);

                ups.alarm1Bit1 = ( (value & 2) == 2);
                if ( (value & 2) == 2) onAlarm1Bit1Set();
                else onAlarm1Bit1Cleared();

                ups.alarm1Bit0 = ( (value & 1) == 1);
                if ( (value & 1) == 1) onAlarm1Bit0Set();
                else onAlarm1Bit0Cleared();

                ///////////////////////////////////////////////////////////////////////

                // ALARM 2

                value = input[n + offset + 8];

                ups.alarm2Bit3 = ( (value & 8) == 8);
                if ( (value & 8) == 8) onAlarm2Bit3Set();
                else onAlarm2Bit3Cleared();

                // Bit 2 of the second alarm byte picks "LI" when set and "OL" otherwise, replacing
                // the empty text left by onStart.
                ups.alarmText = ( (value & 4) == 4) ? "LI" :
                    "OL";

                ups.alarm2Bit1 = ( (value & 2) == 2);

                ups.alarm2Bit0 = ( (value & 1) == 1);

                ///////////////////////////////////////////////////////////////////////

                // ALARM 3

                value = input[n + offset + 9];

                ups.alarm3Bit3 = (value & 8) == 8;

                ups.alarm3Bit2 = (value & 4) == 4;

                ups.alarm3Bit1 = (value & 2) == 2;

                ups.alarm3Bit0 = (value & 1) == 1;

                ///////////////////////////////////////////////////////////////////////

                // ALARM 4

                value = input[n + offset + 10];

                ups.alarm4Bit3 = (value & 8) == 8;

                ups.alarm4Bit2 = (value & 4) == 4;

                ups.alarm4Bit1 = (value & 2) == 2;

                ups.alarm4Bit0 = (value & 1) == 1;

                ///////////////////////////////////////////////////////////////////////

                // ALARM 5

                value = input[n + offset + 11];

                ups.alarm5Bit3 = (value & 8) == 8;

                ups.alarm5Bit2 = (value & 4) == 4;

                if ( (value & 4) == 4) onAlarm5Bit2Set();
                else onAlarm5Bit2Cleared();

                ups.alarm5Bit1 = (value & 2) == 2;

                ///////////////////////////////////////////////////////////////////////

                // MEASUREMENTS

                // Input Voltage
                ups.inputVoltage = parseHexField(input, offset + n + 12, 3);

                // n advances by each field's width, so the next read starts right after the
                // previous field. With 12 added, the base fields cover bytes 12 to 42: output load
                // sits at 32 to 35 and battery temperature at 41 to 42.
                n += 3;

                // Input Frequency

                ups.inputFrequency = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Input Current
                ups.inputCurrent = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Bypass voltage
                ups.bypassVoltage = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Bypass Current
                ups.bypassCurrent = parseHexField(input, offset + n + 12, 2);

                n += 2;

                // Output Voltage
                ups.outputVoltage = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Output Current
                ups.outputCurrent = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Output Load
                ups.outputLoad = parseHexField(input, offset + n + 12, 4);

                n += 4;

                // Output Frequency

                ups.outputFrequency = parseHexField(input, offset + n + 12, 2);

                n += 2;

                // Positive battery voltage

                ups.positiveBatteryVoltage = parseHexField(input, offset + n + 12, 3);

                n += 3;

                // Battery Temperature

                ups.batteryTemperature = parseHexField(input, offset + n + 12, 2);

                n += 2;

                // Any phase type other than '1' adds two three-digit values at bytes 43 to 48.
                // Only '4' goes on to the per-phase fields at 49 to 64; '3' stops after the two
                // values.
                if (ups.phaseType != '1') {

                  ups.multiPhaseValue1 = parseHexField(input, offset + n + 12, 3);

                  n += 3;

                  ups.multiPhaseValue2 = parseHexField(input, offset + n + 12, 3);

                  n += 3;

                  if (ups.phaseType == '4') {

                    // Each per-phase value is parsed twice from the same position, once for
                    // message and once for the ups field, before n moves on.
                    message +=
                        "Output voltage 2: " +
                        parseHexField(input, offset + n + 12, 3) + "\n";
                    ups.outputVoltage2 = parseHexField(input, offset + n + 12, 3);
                    n += 3;

                    message += "Output load 2: " +
                        parseHexField(input, offset + n + 12, 2) + "\n";
                    ups.outputLoad2 = parseHexField(input, offset + n + 12, 2);
                    n += 2;

                    message +=
                        "Bypass voltage 2: " + parseHexField(input,
                        offset + n + 12, 3) + "\n";
                    ups.bypassVoltage2 = parseHexField(input, offset + n + 12, 3);
                    n += 3;

                    message +=
                        "Output voltage 3: " + parseHexField(input,
                        offset + n + 12, 3) + "\n";
                    ups.outputVoltage3 = parseHexField(input, offset + n + 12, 3);
                    n += 3;

                    message += "Output load 3: " +
                        parseHexField(input, offset + n + 12, 2) + "\n";
                    ups.outputLoad3 = parseHexField(input, offset + n + 12, 2);
                    n += 2;

                    message +=
                        "Bypass voltage 3: " + parseHexField(input,
                        offset + n + 12, 3) + "\n";
                    ups.bypassVoltage3 = parseHexField(input, offset + n + 12, 3);

                  }
                }
                break;

              // Fixed-position reply with five-digit values at 7 and 12, then three-digit values
              // at 17, 20, 23 and 26; n stays 0 throughout.
              case 'b':

                ups.infoValue7 = parseHexField(input, offset + n + 7, 5);

                ups.infoValue12 = parseHexField(input, offset + n + 12, 5);

                ups.infoValue17 = parseHexField(input, offset + n + 17, 3);

                // Fills identChar58 only when it is still 0 after the identification reply,
                // deriving it as infoValue17 / 12 with integer division; for example 240 / 12 =
                // 20.
                if (ups.identChar58 == 0)  ups.identChar58 = ups.infoValue17 / 12;

                ups.infoValue20 = parseHexField(input, offset + n + 20, 3);

                ups.infoValue23 = parseHexField(input, offset + n + 23, 3);

                ups.infoValue26 = parseHexField(input, offset + n + 26, 3);

                break;

              // Adds two IDs. The first is the two-digit value at 11 to 12. The second is the
              // four-digit value at 7 to 10 plus the two-digit value at 13 to 14 shifted left 12
              // bits; for example 0x0123 and 0x05 give 0x0123 + 0x5000 = 0x5123.
              case 'c':

                ups.addID(parseHexField(input, offset + n + 11, 2));

                // ID QUALCOSA

                ups.addID(
                    parseHexField(input, offset + n + 7, 4) +
                    ( (parseHexField(input, offset + n + 13, 2) & 0xFF)
                     << 12));

                break;

              // Diagnostic reply. The alarm list is emptied first, so afterwards it holds only
              // this reply's faults and locks. Bytes 7 to 11 are stored raw, 12 to 15 carry fault
              // bits, 16 to 19 carry lock bits, and numeric fields start at byte 20.
              case 'd':

                ups.tl_Alarms.removeAllElements();

                // settaggio delle segnalazioni...

                ups.statusByte7 = input[n + offset + 7];

                ups.statusByte8 = input[n + offset + 8];

                ups.statusByte9 = input[n + offset + 9];

                ups.statusByte10 = input[n + offset + 10];

                ups.statusByte11 = input[n + offset + 11];

                ups.statusByte8Bit1 = (ups.statusByte8 & 0x02) == 2;

                ups.statusByte10Bit2 = (ups.statusByte10 & 0x04) == 4;

                ups.statusByte8Bit2 = (ups.statusByte8 & 0x04) == 4;

                ///////////////////////////////////////////////////////////////////////

                // Fault 1

                value = input[n + offset + 12];

                // Each set bit adds its own entry, so one byte can add several. This group tests
                // 0x01 to 0x20 only, so 0x40 and 0x80 add nothing.
                if ( (value & 0x01) == 1) ups.
                    addAlarm("Fault [EEPROM_ERR]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Fault [DISPLAY_ERR]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Fault [AUXKO]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Fault [T>]");

                if ( (value & 0x10) == 16) ups.
                    addAlarm("Fault [SENSOR_T]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Fault [T<]");

                ///////////////////////////////////////////////////////////////////////

                // Fault 2

                value = input[n + offset + 13];

                // Bit 0x10 is not tested in this group, so it adds no entry.
                if ( (value & 0x01) == 1) ups.
                    addAlarm("Fault [LINKO(L1)]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Fault [LINKO(L2)]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Fault [LINKO(L3)]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Fault [PRECHARGE]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Fault [PFCKO]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Fault [V+_V-]");

                ///////////////////////////////////////////////////////////////////////

                // Fault 3

                value = input[n + offset + 14];

                if ( (value & 0x01) == 1) ups.
                    addAlarm("Fault [LBYPKO]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Fault [FBYP]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Fault [V>]");

                if ( (value & 0x10) == 16) ups.
                    addAlarm("Fault [VDC]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Fault [INVKO]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Fault [V<]");

                ///////////////////////////////////////////////////////////////////////

                // Fault 4

                value = input[n + offset + 15];

                if ( (value & 0x01) == 1) ups.
                    addAlarm("Fault [OVL_100]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Fault [OVL_125]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Fault [OVL_150]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Fault [CC]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Fault [BOVCH]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Fault [BTEST/REPLACE]");

                ///////////////////////////////////////////////////////////////////////

                // Lock 1

                value = input[n + offset + 16];

                // The lock groups repeat the fault names and bit positions of bytes 12 to 15, four
                // bytes later and with a "Lock" prefix.
                if ( (value & 0x01) == 1) ups.
                    addAlarm("Lock [EEPROM_ERR]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Lock [DISPLAY_ERR]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Lock [AUXKO]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Lock [T>]");

                if ( (value & 0x10) == 16) ups.
                    addAlarm("Lock [SENSOR_T]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Lock [T<]");

                ///////////////////////////////////////////////////////////////////////

                // Lock 2

                value = input[n + offset + 17];

                if ( (value & 0x01) == 1) ups.
                    addAlarm("Lock [LINKO(L1)]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Lock [LINKO(L2)]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Lock [LINKO(L3)]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Lock [PRECHARGE]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Lock [PFCKO]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Lock [V+_V-]");

                ///////////////////////////////////////////////////////////////////////

                // Lock 3

                value = input[n + offset + 18];

                if ( (value & 0x01) == 1) ups.
                    addAlarm("Lock [LBYPKO]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Lock [FBYP]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Lock [V>]");

                if ( (value & 0x10) == 16) ups.
                    addAlarm("Lock [VDC]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Lock [INVKO]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Lock [V<]");

                ///////////////////////////////////////////////////////////////////////

                // Lock 4

                value = input[n + offset + 19];

                if ( (value & 0x01) == 1) ups.
                    addAlarm("Lock [OVL_100]");

                if ( (value & 0x02) == 2) ups.
                    addAlarm("Lock [OVL_125]");

                if ( (value & 0x04) == 4) ups.
                    addAlarm("Lock [OVL_150]");

                if ( (value & 0x08) == 8) ups.
                    addAlarm("Lock [CC]");

                if ( (value & 0x20) == 32) ups.
                    addAlarm("Lock [BOVCH]");

                if ( (value & 0x40) == 64) ups.
                    addAlarm("Lock [BTEST/REPLACE]");

                ///////////////////////////////////////////////////////////////////////

                ups.diagValue20 = parseHexField(input, offset + n + 20, 3);

                // From here every field is read at 20 + n: diagValue20 at bytes 20 to 22 and
                // diagValue23 at 23 to 25, after which n is 6.
                n += 3;

                ups.diagValue23 = parseHexField(input, offset + n + 20, 3);

                n += 3;

                // The raw value is halved with integer division, so 0x0C8 = 200 gives 100 and 201
                // also gives 100.
                ups.diagValue26 = (parseHexField(input, offset + n +
                                        20, 3)) / 2;
                n += 3;

                // Halves the field and subtracts the result from 511. A field of 0x100 = 256 gives
                // 511 - 128 = 383, and the largest field, 0xFFF, gives 511 - 2047 = -1536.
                ups.diagValue29 = 511 -
                    (parseHexField(input, offset +
                                   n + 20, 3) / 2);

                // The step of 5 skips two bytes after the field at 29 to 31, so the two-digit
                // fields that follow sit at 34 to 35, 36 to 37 and 38 to 39.
                n += 5;

                ups.diagValue34 = parseHexField(input, offset + n + 20, 2);

                n += 2;

                ups.diagValue36 = parseHexField(input, offset + n + 20, 2);

                n += 2;

                ups.diagValue38 = parseHexField(input, offset + n + 20, 2);

                n += 2;

                // Skips bytes 40 to 58, so the two multi-phase values come from 59 to 61 and 62 to
                // 64, overwriting whatever the 'l' reply stored there.
                n += 19;

                ups.multiPhaseValue1 = parseHexField(input, offset + n + 20, 3);

                n += 3;

                ups.multiPhaseValue2 = parseHexField(input, offset + n + 20, 3);

                break;

              // Acknowledgement for sendRequest and sendFlag. Only a non-error reply gets here,
              // and nothing is stored.
              case 'm':

                message += "Comando accettato!";

                break;

              // Prints a marker without a newline and stores nothing.
              case 't':
                System.out.print("<");

                break;

            }
          }
        }

        catch (IOException e) {
          e.printStackTrace();
        }

        //////////////////////////////////////////////////////////////////////////////////

        break;
    }
  }

  /**
   * Reports the inherited alive flag, the same flag attach checks before its first poll.
   */
  @Override
  public final boolean isAvailable() {
    return alive;
  }

  // power failed, battery low, overload and the third alarm reach the VirtualUps
  private void onAlarm5Bit2Set() { runState2(); }
  /**
   * Each decoded 'l' reply calls exactly one handler of each pair, so each runState method named
   * here learns the current level of its bit once per polling round.
   */
  private void onAlarm5Bit2Cleared() { runState3(); }
  private void onAlarm1Bit0Set() { runState4(); }
  private void onAlarm1Bit0Cleared() { runState5(); }
  private void onAlarm1Bit1Set() { runState6(); }
  private void onAlarm1Bit1Cleared() { runState7(); }
  private void onAlarm2Bit3Set() { runState8(); }
  private void onAlarm2Bit3Cleared() { runState9(); }
}
