/*
 * Drives a UPS over a serial link that is never polled command by command: attach, onStop and
 * onDetach each send the single byte 0xC0 and wait for a 103-byte status frame. isStartFrame
 * checks a frame's 16-bit additive checksum, and parseResponse decodes the frame's fields into the
 * attached VirtualUps, logging most of them to standard output. sendRequest and sendFlag do
 * nothing, so the start byte is the only traffic this class sends. attach must run before any
 * other call, since it sets the ups whose output stream sendFrame writes to.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

/**
 * <p>Protocol for the SENTRY series of UPSes.</p>
 */

public class SentryProtocol extends RS232Protocol {


  /**
   *  Sends the frame.
   *
   *@param  buf  the frame.
   */
  @Override
  final synchronized void sendFrame(byte[] buf) {
    // Cleared before writing so the wait that follows sees a fresh reply rather than the previous
    // one's state.
    this.polling = false;
    try {
      // The frame is written as given, with no checksum added, and any write error is swallowed,
      // so a failed send shows up only as a missing reply.
      ups.out.write(buf);
    } catch (Exception e) {
    }
  }


  /**
   *  Parses the response frame.
   *
   *@param  buf  the message.
   *@return      an empty string.
   */
  @Override
  final String parseResponse(byte[] buf) {
    // Stays empty, so callers always get "" back; the results reach the caller only through the
    // ups fields set below.
    String str = "";
    int val;

    // Multi-byte fields are little-endian, with the low byte at the lower index. The frame is read
    // up to index 102, so it must hold at least 103 bytes, the count sendStartCommand waits for.
    System.out.println("Model value " + (((buf[3] << 8) + (buf[2]&0xFF))));
    // A model value above 3000 selects model type '4' and takes 3000 off before scaling. For
    // example, 3010 gives type '4' and a rating of 10 * 1000 = 10000, while 10 gives type '3' and
    // the same 10000.
    if (((buf[3] << 8) + (buf[2] & 0xFF)) > 3000) {
      this.ups.modelType = '4';
      val = 3000;
    } else {
      this.ups.modelType = '3';
      val = 0;
    }

    this.ups.powerRating = (((buf[3] << 8) + (buf[2] & 0xFF)) - val) * 1000;

    System.out.println("SW version number " + (((buf[5] << 8) + (buf[4]&0xFF))));
    this.ups.softwareVersion = String.valueOf((((buf[5] << 8) + (buf[4]&0xFF))));
    System.out.println("Battery autonomy " + (((buf[7] << 8) + (buf[6]&0xFF))));
    this.ups.batteryAutonomy = (((buf[7] << 8) + (buf[6] & 0xFF)));
    System.out.println("% charge " + ((buf[8]&0xFF)));
    this.ups.batteryCharge = (((buf[8])&0xFF));
    System.out.println("Panel menu code " + (((buf[10] << 8) + (buf[9]&0xFF))));
    System.out.println("byte or equal? " + ((buf[11]&0xFF)));
    System.out.println("second " + (buf[12]&0xFF));
    System.out.println("minute " + (buf[13]&0xFF));
    System.out.println("ora " + (buf[14]&0xFF));
    System.out.println("day " + (buf[15]&0xFF));
    System.out.println("month " + ((buf[16])&0xFF));
    System.out.println("year " + (buf[17]&0xFF));
    System.out.println("alarm " + ((buf[18])&0xFF));

    // Any nonzero alarm byte counts as an alarm.
    this.ups.alarm = ((((buf[18])&0xFF)) != 0);

    System.out.println("Overload " + ((buf[31] & 128) == 128));
    if ((buf[31] & 128) == 128) {
      this.notifyOverload();
    } else {
      this.notifyNoOverload();
    }

    // Reads the same bit as acFail below, inverted, so acPresent and acFail always disagree.
    this.ups.acPresent = !((buf[31] & 8) == 8);

    this.ups.flag26Clear = !((buf[26] & 128) == 128);

    this.ups.flag20Set = ((buf[20] & 1) == 1);

    this.ups.flag30Clear = !((buf[30] & 8) == 8);

    this.ups.flag28Set = ((buf[28] & 6) != 0);

    this.ups.flag32Set = ((buf[32] & 128) == 128);

    System.out.println("Bypass FAIL " + ((buf[31] & 4) == 4));
    this.ups.bypassFail = ((buf[31] & 4) == 4);

    System.out.println("AC FAIL " + ((buf[31] & 8) == 8));
    this.ups.acFail = ((buf[31] & 8) == 8);

    System.out.println("LOW BATTERY " + ((buf[31] & 16) == 16));
    this.ups.lowBattery = ((buf[31] & 16) == 16);

    System.out.println("COMMAND BYPASS " + ((buf[33] & 32) == 32));
    // Set if any of three bit groups is nonzero: bit 1 of byte 31, the low two bits of byte 32, or
    // bits 4 to 6 of byte 33.
    this.ups.commandBypass = (((buf[31] & 2) == 2) ||
        ((buf[32] & 3) != 0) ||
        ((buf[33] & 112) != 0)); //CommandBypass

    System.out.println("OVERTEMPERATURE " + ((buf[35] & 1) == 1));
    this.ups.overTemperature = ((buf[35] & 1) == 1);

    System.out.println("shutdown in progress " + ((buf[35] & 16) == 16));
    this.ups.shutdownInProgress = ((buf[35] & 16) == 16);

    System.out.println("OUTPUT POWERED " + ((buf[34] & 12) == 0));
    this.ups.outputPowered = ((buf[34] & 12) == 0);
    System.out.println("% input voltage 1 " + ((buf[35]&0xff)));
    // The byte is a percentage of 230 V with integer division: 100 gives 230 and 50 gives 115.
    this.ups.inputVoltage1 = (230 * ((buf[35]&0xff)) / 100);
    System.out.println("% input voltage 2 " + ((buf[36]&0xff)));
    this.ups.inputVoltage2 = (230 * ((buf[36]&0xff)) / 100);
    System.out.println("% input voltage 3 " + ((buf[37]&0xff)));
    this.ups.inputVoltage3 = (230 * ((buf[37]&0xff)) / 100);

    System.out.println("% input current 1 " + ((buf[38]&0xff)));
    // Percent of the rated current (powerRating / 230 V): 10000 at 100 gives 43.
    this.ups.inputCurrent1 = this.ups.powerRating * ((buf[38]&0xff)) / 23000;

    System.out.println("% input current 2 " + ((buf[39]&0xff)));
    System.out.println("% input current 3 " + ((buf[40]&0xff)));
    System.out.println("Freq " + ((((buf[42] << 8) + (buf[41]&0xff)))));
    this.ups.inputFrequency = (((buf[42] << 8) + (buf[41] & 0xFF)));
    System.out.println("batt volt " + (((buf[44] << 8) + (buf[43]&0xff))));
    // The raw 16-bit value is scaled by 10 before it is stored.
    this.ups.batteryVoltage = (((buf[44] << 8) + (buf[43] & 0xFF)) * 10);
    System.out.println("batt curr abs " +
        (((buf[46] << 8) + (buf[45]&0xff))));
    this.ups.batteryCurrent = ((buf[46] << 8) + (buf[45] & 0xFF));
    System.out.println("discharging " + (((buf[47])&0xff)));
    // Only the value 1 means discharging; any other byte is taken as charging.
    this.ups.charging = (!(buf[47] == 1));
    System.out.println("Temp sis gradi C " + ((buf[48]&0xff)));
    this.ups.systemTemperature = (buf[48] & 0xFF);
    System.out.println("Temp ret gradi C " + (((buf[49])&0xff)));
    System.out.println("Temp inv gradi C " + ((buf[50]&0xff)));
    System.out.println("bypass volt 1 " +
        (((buf[52] << 8) + (buf[51]&0xff))));
    this.ups.bypassVoltage1 = ((buf[52] << 8) + (buf[51] & 0xFF));
    System.out.println("bypass volt 2 " +
        (((buf[54] << 8) + (buf[53]&0xff))));
    this.ups.bypassVoltage2 = ((buf[54] << 8) + (buf[53] & 0xFF));
    System.out.println("bypass volt 3 " +
        (((buf[56] << 8) + (buf[55]&0xff))));
    this.ups.bypassVoltage3 = ((buf[56] << 8) + (buf[55] & 0xFF));
    System.out.println("bypass freq " + (((buf[58] << 8) +
        (buf[57]&0xff))));
    this.ups.bypassFrequency = (((buf[58] << 8) + (buf[57] & 0xFF)));
    System.out.println("Output volt 1 " + (((buf[59])&0xff)));
    this.ups.outputVoltage1 = (buf[59] & 0xFF);

    System.out.println("Output volt 2 " + (((buf[60])&0xff)));
    this.ups.outputVoltage2 = (buf[60] & 0xFF);

    System.out.println("Output volt 3 " + (((buf[61])&0xff)));
    this.ups.outputVoltage3 = (buf[61] & 0xFF);

    System.out.println("%arms 1 " + (((buf[62])&0xff)));
    System.out.println("%arms 2 " + (((buf[63])&0xff)));
    System.out.println("%arms 3 " + (((buf[64])&0xff)));

    System.out.println("%apk 1 " + (((buf[65])&0xff)));
    System.out.println("%apk 2 " + (((buf[66])&0xff)));
    System.out.println("%apk 3 " + (((buf[67])&0xff)));

    System.out.println("out freq " + (((buf[69] << 8) +
        (buf[68]&0xff))));
    this.ups.outputFrequency = (((buf[69] << 8) + (buf[68] & 0xFF)));
    System.out.println("inv out " + (((buf[70])&0xff)));
    System.out.println("batt circ volt " +
        (((buf[72] << 8) + (buf[71]&0xff))));

    System.out.println("set nom out v " + (((buf[73])&0xff)));
    System.out.println("batt cap " + (((buf[75] << 8) +
        (buf[74]&0xff))));
    System.out.println("set batt " + (((buf[76])&0xff)));

    System.out.println("set min " + (((buf[77])&0xff)));
    System.out.println("set % " + (((buf[78])&0xff)));
    System.out.println("set % " + (((buf[79])&0xff)));
    System.out.println("set % " + (((buf[80])&0xff)));
    System.out.println("set mcn " + (((buf[81])&0xff)));

    System.out.println("echo + freq " + (((buf[82])&0xff)));
    System.out.println("hour inv " + (((buf[84] << 8) +
        (buf[83]&0xff))));
    System.out.println("hour batt " + (((buf[86] << 8) +
        (buf[85]&0xff))));

    System.out.println("num blackout " + (((buf[88] << 8) +
        (buf[87]&0xff))));
    System.out.println("num batt out " + (((buf[90] << 8) +
        (buf[89]&0xff))));

    System.out.println("First machine activation " + (char) buf[91] + (char) buf[92] + (char) buf[93] + (char) buf[94] + " " + (char) buf[96] + (char) buf[97] + " " + (char) buf[99] + (char) buf[100]);

    System.out.println("Daily timer " + ((buf[95]&0xff)));

    System.out.println("Daily timer " + ((buf[98]&0xff)));

    System.out.println("checksum " + (buf[101] << 8) +
        (buf[102]&0xff));

    // Every field past byte 81 is only printed and never stored in ups.
    return str;
  }




  /**
   *  Our special protocol doesn't send any request
   *
   *@param  command  The command thats should have been sent!
   */
  @Override
  final public void sendRequest(int command) {
  }


  /**
   *  Our special protocol doesn't send any flag.
   *
   *@param  command  The command thats should have been sent!
   *@param  status   The new flag that should have been sent!
   */
  @Override
  final public void sendFlag(int command, boolean status) {
  }


  /**
   *  Sends the start frame (0xC0) and waits for the answer.
   */
  private void sendStartCommand() {
    byte[] frame = {(byte) 0xC0};
    this.sendFrame(frame);
    // 103 matches the frame length parseResponse reads.
    this.waitForResponse(103);
  }


  /**
   *  Sends the start command to the UPS.
   */
  @Override
  final public void onStop() {
    // Stopping re-sends the same start byte as attach rather than a distinct stop command.
    this.sendStartCommand();
  }


  /**
   *  Sends the start command to the UPS.
   */
  @Override
  final public void onDetach() {
    this.sendStartCommand();
  }


  /**
   *  Attaches the protocol to the UPS.
   *
   *@param  ups  the Emulated UPS.
   */
  @Override
  final public void attach(VirtualUps ups) {
    System.out.println("Starting protocol...");
    this.ups = ups;
    // The one-second pause comes before the first send; ups has to be assigned first because
    // sendFrame writes to its output stream.
    try {Thread.sleep(1000);} catch (Exception e) {}
    this.sendStartCommand();
  }


  /**
   *  Set some default values.
   */
  @Override
  final public void onStart() {
    // Starts the emulated UPS in the on-line state until a parsed frame updates its flags.
    this.ups.statusCode = '2';
    this.ups.status = "OL";
    this.ups.status = "OL";
  }


  /**
   *  Tells whether the protocol is alive.
   *
   *@return    return the info about the connection.
   */
  @Override
  final public boolean isAvailable() {
    // Reports a flag that is set elsewhere; this class never changes it.
    return this.alive;
  }


  // an overload reaches the VirtualUps
  private void notifyOverload() { runState6(); }
  /**
   * Called for every frame without the overload bit, so the no-overload state is reasserted on
   * each reply.
   */
  private void notifyNoOverload() { runState7(); }


  /**
   *  Checks the checksum of the frame.
   *
   *@param  buf  The buffer with the bits.
   *@return      Returns true if the checksum matches.
   */
  @Override
  final public boolean isStartFrame(byte[] buf) {
    int c = 0;
    int i;
    // Adds every byte except the last two, which hold the checksum itself. A buffer shorter than
    // two bytes makes the index below negative and throws.
    for (i = 0; i < buf.length - 2; i++) {
      c += (buf[i] & 0xFF);
    }

    // The second-to-last byte must equal the low 8 bits of the sum. For a sum of 0x0134 that byte
    // must be 0x34.
    if ((buf[buf.length - 2] & 0xFF) != (c & 0xFF)) {
      return false;
    }

    // The last byte must equal the sum shifted down by 8, which for 0x0134 is 0x01.
    if (buf[buf.length - 1] != (c >> 8)) {
      return false;
    }

    return true;
  }

}
