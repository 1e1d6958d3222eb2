package com.galberio.server;

import com.galberio.VirtualUps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Vector;

/**
 * Answers UdpLegacyClient's requests from the given units; byte 2 of a request names the unit, 1
 * for the first. Requests 1, 3 and 4 get a 1024-byte reply, 14 switches the unit off after the
 * seconds in bytes 16-17, 15 starts its battery test.
 */
public class RielloUdpLegacyServer extends Thread implements RielloServer {

    private int port;
    private Vector<VirtualUps> units;

    public RielloUdpLegacyServer(int port, Vector<VirtualUps> units) {
        this.port = port;
        this.units = units;
    }

    @Override
    public void run() {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(port);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                int unit = (buffer[2] & 255) - 1;
                if (unit < 0 || unit >= units.size()) {
                    continue;
                }
                VirtualUps ups = units.get(unit);
                if (buffer[0] == 14) {
                    ups.powerOff(((buffer[16] & 255) << 8) + (buffer[17] & 255));
                } else if (buffer[0] == 15) {
                    ups.sendCommand(5);
                } else if (buffer[0] == 1 || buffer[0] == 3 || buffer[0] == 4) {
                    byte[] reply = frame(ups, buffer[0]);
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply to a request of the given type as UdpLegacyClient reads it, from the fields the
     * agent fills for each unit: 1 holds model, software code and serial number, the others the
     * readings (16-bit, little-endian; frequencies and battery voltage in tenths as the unit holds
     * them, temperature sent in tenths) and the status bits.
     */
    public static byte[] frame(VirtualUps ups, int type) {
        byte[] frame = new byte[1024];
        frame[0] = (byte) type;
        if (type == 1) {
            put(frame, 16, ups.upsModel);
            put(frame, 92, ups.modelCode);
            put(frame, 122, ups.deviceSerial);
            return frame;
        }
        put(frame, 504, ups.upsModel);
        put(frame, 522, ups.deviceSerial);
        put(frame, 540, ups.modelCode);
        int[] offsets = {564, 566, 568, 570, 352, 346, 266, 280, 292, 310, 306, 308, 304, 278, 412, 406, 408, 410};
        float[] values = {ups.ratedPower, ups.ratedVoltage, ups.ratedFrequency, ups.ratedCurrent, ups.loadPower,
            ups.loadPercent, ups.inputVoltage, ups.outputVoltage, ups.loadL1, ups.inputFrequency,
            ups.batteryCapacity, ups.autonomyMinutes, ups.batteryVoltage, ups.outputFrequency,
            ups.temperature * 10, ups.outputCurrent1, ups.outputCurrent2, ups.outputCurrent3};
        for (int i = 0; i < offsets.length; i++) {
            int value = Math.round(values[i]);
            frame[offsets[i]] = (byte) value;
            frame[offsets[i] + 1] = (byte) (value >> 8);
        }
        frame[17] = (byte) ((ups.generalFault ? 1 : 0) + (ups.batteryLow ? 2 : 0) + (ups.onBattery ? 4 : 0)
            + (ups.onBypass ? 8 : 0) + (ups.upsOn ? 0 : 32) + (ups.testRunning ? 64 : 0));
        frame[432] = (byte) (ups.overload ? 4 : 0);
        frame[433] = (byte) ("LI".equals(ups.operatingMode) ? 4 : 0);
        frame[434] = (byte) (ups.shutdownActive ? 1 : 0);
        return frame;
    }

    private static void put(byte[] frame, int offset, String text) {
        if (text != null) {
            byte[] bytes = text.getBytes();
            System.arraycopy(bytes, 0, frame, offset, bytes.length);
        }
    }

    @Override
    public final void onBattery() {
    }

    @Override
    public final void offBattery() {
    }

    @Override
    public final void batteryDepleted(boolean fault) {
    }

    @Override
    public final void generalFault(boolean fault) {
    }

    @Override
    public final void outputOverload(boolean fault) {
    }

    @Override
    public final void onBypass(boolean fault) {
    }
}
