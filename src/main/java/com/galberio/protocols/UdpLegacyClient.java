/*
 * Polls a UPS over UDP: each cycle sends one of three 16-byte request headers to a fixed host and
 * port, waits for a reply from that host, and decodes the reply by its first byte into either a
 * status pane or, when no pane was given, a VirtualUps. pollLoop drives this from run or attach.
 * The sender methods and discover all use the socket field that pollLoop opens and closes on each
 * outer pass, so their datagrams go out only while some socket is open. The response field holds
 * the request being sent and then the received buffer that processResponse parses. Consecutive
 * failures are counted, and at four the pane's controls are disabled.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;
import com.galberio.graph.StandardPaneInterface;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Polls a UPS over UDP with 16-byte request headers and publishes each reply either to the pane
 * or, when there is no pane, to the VirtualUps given to attach. Broadcasts go to the address of the setting
 * udp.broadcast (the limited broadcast address by default).
 */
public class UdpLegacyClient extends UpsProtocol implements Runnable {
    /**
     * Counts failed poll cycles in a row. Any received reply resets it, and it also drops back to
     * zero on reaching four, when the pane is disabled.
     */
    private int failCount = 0;
    private String host = "";
    private int port = 0;
    /**
     * Replaced by pollLoop on each outer pass and by openSocket. It is null between outer passes
     * until one of them or openSocket runs again.
     */
    private DatagramSocket socket = null;
    /**
     * Holds the last request built and then the whole 1024-byte receive buffer. processResponse
     * reads offsets as high as 666, which fit because the full buffer is kept whatever the
     * datagram's length.
     */
    private byte[] response = null;
    private StandardPaneInterface pane = null;
    /**
     * Checked before each request and before each new socket, so stopPolling ends polling only
     * after the current send, receive and sleep have finished.
     */
    private boolean continueToPoll = true;
    private VirtualUps attachedUps;
    /**
     * Seconds slept between successful polls; 0 sends the next request at once.
     */
    private int interval;
    private int unitId;

    /**
     * Stores settings only: no socket is opened here, and attachedUps stays null until attach.
     */
    public UdpLegacyClient(String host, int port, int unitId, StandardPaneInterface pane, int interval) {
        this.host = host;
        this.pane = pane;
        this.port = port;
        this.unitId = unitId;
        this.interval = interval;
    }

    @Override
    public void run() {
        // Runs the poll loop on this thread in place of the base class's one-second watchdog loop,
        // and returns only after stopPolling.
        this.pollLoop();
    }

    public final void stopPolling() {
        this.continueToPoll = false;
    }

    /**
     * Sends a type-14 header followed by two 16-bit values, high byte first. For example,
     * firstValue 300 puts 1 and 44 in bytes 16 and 17. Values above 65535 lose their upper bits in
     * the byte cast. No reply is awaited, and any failure, including a null socket, is silently
     * dropped.
     */
    public final void sendTimedCommand(int firstValue, int secondValue) {
        byte[] request = this.buildRequest(14);
        byte[] message = new byte[20];

        int index;
        // Copies the 16-byte header into the first 16 of the 20 bytes, leaving bytes 16 to 19 for
        // the payload.
        for(index = 0; index < request.length; ++index) {
            message[index] = request[index];
        }

        message[16] = (byte)(firstValue / 256);
        message[17] = (byte)firstValue;
        message[18] = (byte)(secondValue / 256);
        message[19] = (byte)secondValue;

        try {
            DatagramPacket packet = new DatagramPacket(message, message.length, InetAddress.getByName(this.host), this.port);
            this.socket.send(packet);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void sendFlag(int value, boolean flag) {
        // Builds the same type-14 message as sendTimedCommand but writes only value, into bytes 16
        // and 17; bytes 18 and 19 stay zero.
        byte[] request = this.buildRequest(14);
        byte[] message = new byte[20];

        int index;
        for(index = 0; index < request.length; ++index) {
            message[index] = request[index];
        }

        message[16] = (byte)(value / 256);
        message[17] = (byte)value;

        try {
            DatagramPacket packet = new DatagramPacket(message, message.length, InetAddress.getByName(this.host), this.port);
            this.socket.send(packet);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void attach(VirtualUps ups) {
        // Blocks the caller: it stores the target, then runs pollLoop on the calling thread until
        // stopPolling. Storing first matters because processResponse writes into attachedUps
        // whenever there is no pane.
        this.attachedUps = ups;

        try {
            this.pollLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each pass of the outer loop opens a fresh socket and closes it at its end. A timeout or other
     * error ends the inner loop, counts one failure, and starts over.
     */
    private void pollLoop() {
        while (this.continueToPoll) {
            try {
                this.socket = new DatagramSocket();
                // One-second receive timeout. An unanswered request throws SocketTimeoutException,
                // which ends the inner loop and counts one failure.
                this.socket.setSoTimeout(1000);
                int requestIndex = 0;

                while (this.continueToPoll) {
                    // Incrementing before the modulo makes the order 1, 2, 0, so request types 1,
                    // 4 and 3 are sent in turn. After a failure the fresh inner loop starts again
                    // at type 1.
                    ++requestIndex;
                    requestIndex %= 3;
                    // cycle through the three status requests
                    switch(requestIndex) {
                    case 0:
                        this.response = this.buildRequest(3);
                        break;
                    case 1:
                        this.response = this.buildRequest(1);
                        break;
                    case 2:
                        this.response = this.buildRequest(4);
                        break;
                    default:
                        break;
                    }

                    // Resolved on each request, so setHost takes effect on the next poll. An
                    // unresolvable host counts as a failure, like a timeout.
                    InetAddress target = InetAddress.getByName(this.host);
                    DatagramPacket packet = new DatagramPacket(this.response, this.response.length, target, this.port);
                    this.socket.send(packet);
                    DatagramPacket reply;
                    // only replies from the polled host are taken as its status
                    do {
                        reply = new DatagramPacket(new byte[1024], 1024);
                        // Each datagram from another address is dropped and a new receive is
                        // started. The one-second timeout applies to each receive separately.
                        this.socket.receive(reply);
                    } while (!target.equals(reply.getAddress()));
                    this.failCount = 0;
                    // getData returns the whole freshly allocated 1024-byte array, so bytes past
                    // the received datagram read as zero.
                    this.response = reply.getData();
                    System.out.println(reply.getAddress() + ":" + reply.getPort());
                    if (this.pane != null) {
                        this.pane.setControlsEnabled(true);
                    }

                    this.processResponse();
                    // interval is in seconds. An interruption here throws InterruptedException,
                    // which the catch below counts as a failure instead of ending the loop.
                    Thread.sleep(this.interval * 1000);
                }
            } catch (Exception e) {
                // For example, three timeouts leave failCount at 3 with the controls unchanged.
                // The fourth sets it back to 0 and disables the pane, and the next received reply
                // enables it again.
                this.failCount++;
                if (this.failCount >= 4) {
                    this.failCount = 0;
                    if (this.pane != null) {
                        this.pane.setControlsEnabled(false);
                    }
                }
            }

            // Closing and nulling after every outer pass means the next pass polls through a newly
            // bound socket, and send methods called in between find no socket.
            if (this.socket != null) {
                this.socket.close();
            }
            this.socket = null;
        }
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final boolean isAvailable() {
        // Always reports available, without checking the socket or the host.
        return true;
    }

    @Override
    public final void sendRequest(int value) {
        // Sends only the bare 16-byte type-15 header; no reply is read here.
        byte[] request = this.buildRequest(15);

        try {
            DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName(this.host), this.port);
            this.socket.send(packet);
        } catch (Exception e) {
        }

    }

    public final void broadcastSettings(byte[] data) {
        // Byte 0 marks the type, and data fills bytes 1 to 14, so it may be at most 14 bytes long;
        // shorter data leaves the rest zero. The copy runs outside the try, so longer or null data
        // throws to the caller instead of being dropped.
        byte[] message = new byte[]{17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(data, 0, message, 1, data.length);

        try {
            // Sent to the broadcast address on the current port; the socket must already
            // be open.
            DatagramPacket packet = new DatagramPacket(message, message.length, InetAddress.getByName(System.getProperty("udp.broadcast", "255.255.255.255")), this.port);
            this.socket.send(packet);
        } catch (Exception e) {
        }

    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public final int getUnitId() {
        return this.unitId;
    }

    /**
     * Replaces the shared socket with one using a five-second timeout, which discover's single
     * receive then waits on. Controls are disabled until a reply arrives, and creation errors are
     * ignored.
     */
    public final void openSocket() {
        try {
            this.socket = new DatagramSocket();
            this.socket.setSoTimeout(5000);
            if (this.pane != null) {
                this.pane.setControlsEnabled(false);
            }
        } catch (Exception e) {
        }

    }

    // 16-byte request header: byte 0 is the request type, byte 2 the unit id
    private byte[] buildRequest(int type) {
        // Fixed header bytes; only bytes 0 and 2 vary per call. The unit id is cast to a byte, so
        // only its low 8 bits are sent: 300 goes out as 44.
        byte[] request = new byte[]{0, 0, 1, 0, 0, 0, 1, 0, 16, 0, 0, 0, 0, 0, 0, 0};
        request[0] = (byte)type;
        request[2] = (byte)this.unitId;
        return request;
    }

    public final void discover() {
        try {
            // Broadcasts a type-16 header and takes the first reply from any sender, unlike
            // pollLoop, which filters by host. It needs an open socket, such as one from
            // openSocket. On a timeout the receive throws and the method returns without
            // processing.
            this.response = this.buildRequest(16);
            DatagramPacket packet = new DatagramPacket(this.response, this.response.length, InetAddress.getByName(System.getProperty("udp.broadcast", "255.255.255.255")), this.port);
            this.socket.send(packet);
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            this.socket.receive(reply);
            this.failCount = 0;
            this.response = reply.getData();
            System.out.println(reply.getAddress() + ":" + reply.getPort());
            if (this.pane != null) {
                this.pane.setControlsEnabled(true);
            }

            this.processResponse();
        } catch (IOException e) {
        }

    }

    // collects the non-zero bytes in [startIndex, endIndex) as characters
    private static String readString(byte[] bytes, int startIndex, int endIndex) {
        String s = "";

        // Zero bytes are skipped rather than ending the string, so A, 0, B yields "AB". Bytes
        // above 127 are negative in Java and become chars from U+FF80 upward.
        for (int i = startIndex; i < endIndex; i++) {
            if (bytes[i] != 0) {
                s += (char) bytes[i];
            }
        }
        return s;
    }

    /**
     * With a pane, type 1 yields three info strings, type 3 yields status flags plus console
     * output, and any other type, including the type-4 poll, yields measurements. Without a pane,
     * only the measurement layout is decoded, into attachedUps.
     */
    private void processResponse() {
        if (this.pane != null) {
            int high;
            int value;
            int secondHigh;
            if (this.response[0] == 1) {
                this.pane.onInfoText(readString( this.response,122, 134));
                this.pane.onInfoText(UdpLegacyClient.readString(response, 16, 35));
                this.pane.onInfoText(UdpLegacyClient.readString(response, 92, 105));
            } else if (this.response[0] == 3) {
                System.out.println("ReadyStatus=" + this.response[16]);
                // Status bits of byte 17: 32 clear means on, 4 set means on battery (online is its
                // complement), 2 is battery low, 8 bypass, 1 fault and 64 test. The alarm test
                // masks byte 17 with 0xEFD8, so bits 3, 4, 6 and 7 raise it; for example, bypass
                // alone gives 8 and sets the alarm.
                this.pane.setUpsOn((this.response[17] & 32) == 0);
                this.pane.setOnline((this.response[17] & 4) == 0);
                this.pane.setOnBattery((this.response[17] & 4) > 0);
                this.pane.setBatteryLow((this.response[17] & 2) > 0);
                this.pane.setBypassOn((this.response[17] & 8) > 0);
                this.pane.setFault((this.response[17] & 1) > 0);
                this.pane.setTestRunning((this.response[17] & 64) > 0);
                // The shutdown flag is bit 0 of byte 434, outside the status byte.
                this.pane.setShutdownActive((this.response[434] & 1) > 0);
                this.pane.setAlarm((this.response[17] & 0xEFD8) > 0);
                System.out.println("StatusTxt=" + UdpLegacyClient.readString(response, 18, 39));
                System.out.println("CommStatus=" + response[40]);
                System.out.println("CommStatusTxt=" + UdpLegacyClient.readString(response, 41, 72));
                // Each pair prints the two signed byte values as decimal text one after the other,
                // higher offset first, not as one number: bytes 80 = 1 and 79 = 44 print 144.
                System.out.println("TimetoShutdown" + response[80] + response[79]);
                System.out.println("TUPSShutstatus:status=" + response[82] + response[81]);
                System.out.println("TUPSShutstatus:StartBattery=" + readString(response, 83, 107));
                System.out.println("TUPSShutstatus:Batttime=" + response[109] + response[108]);
                System.out.println("TUPSShutstatus:Battcap=" + response[111] + response[110]);
                System.out.println("TUPSShutstatus:TimeonBat=" + response[113] + response[112]);
                System.out.println("TUPSShutstatus:NumACFail=" + response[115] + response[114]);
            } else {
                // 16-bit values are little-endian
                high = (response[267] & 255) << 8;
                // Example: bytes 266 = 0xE6 and 267 = 0x00 give 230. Masking with 255 keeps a byte
                // above 127 from sign-extending, so 0xFF at 266 adds 255, not -1.
                value = (response[266] & 255) + high;
                // Only one phase is read here, so the other two voltages and loads are passed as
                // 0.
                this.pane.setInputVoltages(value, 0, 0);
                high = (response[281] & 255) << 8;
                value = (response[280] & 255) + high;
                this.pane.setOutputVoltages(value, 0, 0);
                high = (response[293] & 255) << 8;
                value = (response[292] & 255) + high;
                this.pane.setLoadPercents(value, 0, 0);
                high = (response[311] & 255) << 8;
                value = (response[310] & 255) + high;
                // Frequencies, battery voltage and temperature arrive in tenths: 500 becomes 50.0.
                this.pane.setInputFrequency((float)value / 10.0F);
                high = (response[307] & 255) << 8;
                value = (response[306] & 255) + high;
                this.pane.setBatteryCapacity(value);
                high = (response[309] & 255) << 8;
                value = (response[308] & 255) + high;
                this.pane.setAutonomy(value);
                System.out.println("status byte=" + response[17]);
                high = (response[305] & 255) << 8;
                value = (response[304] & 255) + high;
                this.pane.setBatteryVoltage((float)value / 10.0F);
                high = (response[279] & 255) << 8;
                value = (response[278] & 255) + high;
                this.pane.setOutputFrequency((float)value / 10.0F);
                high = (response[413] & 255) << 8;
                value = (response[412] & 255) + high;
                this.pane.setTemperature((float)value / 10.0F);
                // Three 16-bit currents are read from offsets 406, 408 and 410, in that order.
                high = (response[407] & 255) << 8;
                value = (response[406] & 255) + high;
                secondHigh = (response[409] & 255) << 8;
                int secondValue = (response[408] & 255) + secondHigh;
                int thirdHigh = (response[411] & 255) << 8;
                int thirdValue = (response[410] & 255) + thirdHigh;
                this.pane.setOutputCurrents(value, secondValue, thirdValue);
                this.pane.setUpsOn((this.response[17] & 32) == 0);
                this.pane.setOnline((this.response[17] & 4) == 0);
                this.pane.setOnBattery((this.response[17] & 4) > 0);
                this.pane.setBatteryLow((this.response[17] & 2) > 0);
                this.pane.setBypassOn((this.response[17] & 8) > 0);
                this.pane.setFault((this.response[17] & 1) > 0);
                this.pane.setTestRunning((this.response[17] & 64) > 0);
                this.pane.setShutdownActive((this.response[434] & 1) > 0);
                this.pane.setAlarm((this.response[17] & 0xEFD8) > 0);
                // Bit 2 of byte 433 marks line-interactive; the pane-less branch maps the same bit
                // to "LI".
                this.pane.setLineInteractive((this.response[433] & 4) > 0);
                System.out.println("Boost (1)=" + response[666]);
                System.out.println("Buck (1)=" + response[664]);
            }
        } else {
            int high = 0;
            // Without a pane, identity and status replies are ignored, and every other reply type
            // is read with the measurement layout into attachedUps.
            if (this.response[0] == 1 || this.response[0] == 3) {
                return;
            }

            // From here on, attachedUps must have been set by attach. Model, serial and firmware
            // come from fixed ranges, with zero bytes skipped.
            this.attachedUps.deviceModel = UdpLegacyClient.readString(response, 504, 521);
            this.attachedUps.deviceSerial = UdpLegacyClient.readString(response, 522, 539);
            this.attachedUps.deviceFirmware = UdpLegacyClient.readString(response, 540, 553);
            high = (response[563] & 255) << 8;
            int value = (response[562] & 255) + high;
            // This value is only printed, not stored.
            System.out.println("Autoconsumption:" + value);
            high = (response[565] & 255) << 8;
            value = (response[564] & 255) + high;
            this.attachedUps.ratedPower = value;
            high = (response[567] & 255) << 8;
            value = (response[566] & 255) + high;
            this.attachedUps.ratedVoltage = value;
            high = (response[569] & 255) << 8;
            value = (response[568] & 255) + high;
            this.attachedUps.ratedFrequency = value;
            high = (response[571] & 255) << 8;
            value = (response[570] & 255) + high;
            this.attachedUps.ratedCurrent = value;
            high = (response[353] & 255) << 8;
            value = (response[352] & 255) + high;
            this.attachedUps.loadPower = value;
            high = (response[347] & 255) << 8;
            value = (response[346] & 255) + high;
            this.attachedUps.loadPercent = value;
            high = (response[267] & 255) << 8;
            value = (response[266] & 255) + high;
            this.attachedUps.inputVoltage = value;
            high = (response[281] & 255) << 8;
            value = (response[280] & 255) + high;
            this.attachedUps.outputVoltage = value;
            high = (response[293] & 255) << 8;
            value = (response[292] & 255) + high;
            this.attachedUps.outputLoad = value;
            high = (response[311] & 255) << 8;
            value = (response[310] & 255) + high;
            // Unlike the pane branch, frequencies and battery voltage are stored as raw tenths, so
            // 500 stays 500. Only temperature is divided by 10.
            this.attachedUps.inputFrequency = value;
            high = (response[307] & 255) << 8;
            value = (response[306] & 255) + high;
            this.attachedUps.batteryCapacity = value;
            high = (response[309] & 255) << 8;
            value = (response[308] & 255) + high;
            this.attachedUps.batteryRuntime = value;
            System.out.println("status byte=" + response[17]);
            high = (response[305] & 255) << 8;
            value = (response[304] & 255) + high;
            this.attachedUps.batteryVoltage = value;
            high = (response[279] & 255) << 8;
            value = (response[278] & 255) + high;
            this.attachedUps.outputFrequency = value;
            high = (response[413] & 255) << 8;
            value = (response[412] & 255) + high;
            this.attachedUps.temperature = (float)value / 10.0F;
            high = (response[407] & 255) << 8;
            value = (response[406] & 255) + high;
            this.attachedUps.outputCurrent1 = value;
            high = (response[409] & 255) << 8;
            value = (response[408] & 255) + high;
            this.attachedUps.outputCurrent2 = value;
            high = (response[411] & 255) << 8;
            value = (response[410] & 255) + high;
            this.attachedUps.outputCurrent3 = value;
            // statusOk is true when bit 5 (value 32) of byte 17 is clear, the same test the pane
            // branch uses for UPS on.
            this.attachedUps.statusOk = (this.response[17] & 32) == 0;
            this.attachedUps.onBattery = (this.response[17] & 4) > 0;
            this.attachedUps.batteryLow = (this.response[17] & 2) > 0;
            this.attachedUps.bypassActive = (this.response[17] & 8) > 0;
            this.attachedUps.fault = (this.response[17] & 1) > 0;
            this.attachedUps.testRunning = (this.response[17] & 64) > 0;
            this.attachedUps.shutdownActive = (this.response[434] & 1) > 0;
            this.attachedUps.alarm = (this.response[17] & 0xEFD8) > 0;
            // Overload is bit 2 of byte 432. operatingMode is "LI" when bit 2 of byte 433 is set,
            // and "OL" otherwise.
            this.attachedUps.overload = (this.response[432] & 4) > 0;
            this.attachedUps.operatingMode = (this.response[433] & 4) > 0 ? "LI" : "OL";
        }

    }
}
