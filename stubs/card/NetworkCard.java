/*
 * Stand-in network card answering the UDP browse on 33000 and, as a UPS network adapter, the
 * UDP legacy protocol of UdpLegacyClient (values from {@link #ups}, commands recorded), and SNMP
 * GET of its MAC address, description and versions, taking firmware uploads over FTP (user fwupgrade) and admin logins
 * over SSH, all on this machine. Start: {@code NetworkCard [udpPort snmpPort ftpPort sshPort firmwareDir]}
 * (33000 161 21 22 and ./firmware by default; ports below 1024 need root).
 * Other request types of the UDP protocol are added to {@link #answer}.
 */
package card;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.Varbind;
import com.galberio.VirtualUps;
import com.galberio.server.RielloUdpLegacyServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class NetworkCard extends Thread {

    /** Address, name and firmware version the card reports */
    public String ip = "127.0.0.1", name = "card1", version = "2.02";
    /** MAC address as the six raw bytes of SNMP ifPhysAddress */
    public String mac = "\u0000\u0050\u00c2\u0012\u0034\u00ab";
    /** Readings and status answered to the UDP requests 1, 3 and 4, as the agent's units hold them (frequencies and battery voltage in tenths) */
    public VirtualUps ups = new VirtualUps();
    /** Commands received: 14 shutdown, 15 battery test, 17 address settings, as sent */
    public Vector<byte[]> commands = new Vector<byte[]>();
    private final DatagramSocket socket;

    /** Binds the UDP port on every address, so broadcasts (127.255.255.255 on loopback) reach it. */
    public NetworkCard(int port) throws Exception {
        socket = new DatagramSocket(port);
        setDaemon(true);
        ups.upsModel = "UPS 3000 VA";
        ups.modelCode = "FW 1.04";
        ups.deviceSerial = "SN0001";
        ups.inputVoltage = 231;
        ups.outputVoltage = 230;
        ups.loadL1 = 42;
        ups.inputFrequency = 499;
        ups.outputFrequency = 500;
        ups.batteryCapacity = 100;
        ups.autonomyMinutes = 35;
        ups.batteryVoltage = 546;
        ups.temperature = 31.5f;
        ups.outputCurrent1 = 6;
        ups.upsOn = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2000];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] reply = answer((buffer[0] & 0xff) + 256 * (buffer[1] & 0xff), buffer, request.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The reply to a request of the given type, or null for none. */
    protected byte[] answer(int type, byte[] request, int length) {
        switch (type) {
            case 16: // browse
                byte[] reply = new byte[263];
                reply[0] = 16;
                reply[2] = 1;   // device number 1
                reply[14] = 1;  // response
                put(reply, 16, "TalbeNo 100 plus");
                put(reply, 48, "TalbeNo 100 plus - AppVer " + version);
                put(reply, 120, ip);
                put(reply, 140, name);
                reply[160] = 21; // protocol type
                put(reply, 162, "SN0001");
                reply[178] = 1;  // device number
                put(reply, 180, version);
                return reply;
            case 1:
            case 3:
            case 4:
                return RielloUdpLegacyServer.frame(ups, type);
            default: // 14, 15, 17 (the address settings of 17 begin at byte 1)
                if (request[0] == 14 || request[0] == 15 || request[0] == 17) {
                    commands.add(Arrays.copyOf(request, length));
                    System.out.println("Command " + Arrays.toString(commands.lastElement()));
                }
                return null;
        }
    }

    private static void put(byte[] frame, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, frame, offset, bytes.length);
    }

    /** Answers SNMP GET requests for the card's four values on 127.0.0.1 (noSuchName for others). */
    public Thread startSnmp(int port) throws Exception {
        final DatagramSocket snmp = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        final Map<String, String> values = new HashMap<String, String>();
        values.put("1.3.6.1.2.1.2.2.1.6.1", mac);
        values.put("1.3.6.1.2.1.1.1.0", "TalbeNo 200");
        values.put("1.3.6.1.2.1.33.1.1.4.0", version);
        values.put("1.3.6.1.2.1.33.1.1.3.0", name);
        Thread agent = new Thread() {

            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        snmp.receive(packet);
                        SnmpMessage message = SnmpMessage.decode(Session.decodeAsn1Packet(packet));
                        Varbind[] varbinds = message.pdu.getVarbinds();
                        for (int i = 0; i < varbinds.length; i++) {
                            String value = values.get(varbinds[i].name.data.toString());
                            if (value == null && message.pdu.errorStatus == 0) {
                                message.pdu.errorStatus = 2;
                                message.pdu.errorIndex = i + 1;
                            }
                            varbinds[i].value = new Asn1Value(4, value);
                        }
                        message.pdu.type = 162;
                        byte[] reply = message.encode().toByteArray();
                        snmp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    } catch (Exception e) {
                        if (snmp.isClosed()) {
                            return;
                        }
                    }
                }
            }
        };
        agent.setDaemon(true);
        agent.start();
        return agent;
    }

    /** FTP server on the given addresses (comma separated) storing uploads of user fwupgrade in dir. */
    public static FtpServer startFtp(String hosts, int port, File dir) throws Exception {
        dir.mkdirs();
        Map<String, Listener> listeners = new HashMap<String, Listener>();
        for (String host : hosts.split(",")) {
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(host);
            listener.setPort(port);
            listeners.put(host, listener.createListener());
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.setListeners(listeners);
        BaseUser user = new BaseUser();
        user.setName("fwupgrade");
        user.setPassword("fwupgrade");
        user.setHomeDirectory(dir.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    /** SSH server on the given addresses (comma separated) letting in admin with password admin. */
    public static SshServer startSsh(String hosts, int port) throws Exception {
        // The old BouncyCastle on the class path (brought by the PDF library) lacks the EC curves
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost(hosts);
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "admin".equals(user) && "admin".equals(password));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int[] ports = {33000, 161, 21, 22};
        for (int i = 0; i < ports.length && i < args.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        NetworkCard card = new NetworkCard(ports[0]);
        card.startSnmp(ports[1]);
        startFtp(card.ip, ports[2], new File(args.length > 4 ? args[4] : "firmware"));
        startSsh(card.ip, ports[3]);
        System.out.println("Card " + card.name + " at " + card.ip + ": UDP " + ports[0] + ", SNMP " + ports[1] + ", FTP " + ports[2] + ", SSH " + ports[3]);
        card.run();
    }
}
