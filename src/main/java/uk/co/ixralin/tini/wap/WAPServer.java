/*
 * Receives datagrams on one UDP port, hands each to a worker thread, and sends replies back
 * through the same socket. startServer parses command-line options into static settings and a
 * server instance, kept in a two-slot array indexed by port minus 9200. The constructor registers
 * waplets, and listen then picks the handler chain by mode and loops on receive indefinitely. Mode
 * 1 (port 9201) routes packets through a WtpHandler wrapped around the WspHandler, while mode 0
 * (port 9200) goes to the WspHandler directly.
 */
package uk.co.ixralin.tini.wap;

import com.galberio.VirtualUps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

public final class WAPServer implements Runnable, SystemProperties
{
    boolean forceIndex = false;
    /**
     * One slot per allowed port: 9200 uses index 0 and 9201 uses index 1.
     */
    private static WAPServer[] instances = new WAPServer[2];
    /**
     * Static so the constructor can pass it to TiniWapletRegister; it must be set before any
     * instance is built.
     */
    private static VirtualUps ups;
    private static int gatewayType;

    /**
     * Defaults of ten minutes and two minutes, which -s overrides.
     */
    static int sessionTimeoutMs = 10*60*1000;
    static int sessionCleanupMs = 2*60*1000;

    public static final void startServer(String[] args, VirtualUps ups)
    {
        WAPServer.ups = ups;

        int port = 9201;
        int instance = 1;
        String dir = null;
        boolean forceIndex = false;
        InetAddress address = null;

        // read args
        if(args != null && args.length > 0)
        {
            int i = 0;
            // Options are read until the end of args or the first null or empty argument; the
            // option letter is the second character, and any value is the next argument.
            while(i < args.length && args[i] != null && args[i].length() != 0)
            {
                if(args[i].charAt(0) == '-')
                {
                    switch(args[i++].charAt(1))
                    {
                        case 'a':
                            try {
                                address = InetAddress.getByName(args[i++]);
                            }
                            catch(UnknownHostException uhe) {
                                System.out.println("** Unknown host");
                                printUsage();
                                return;
                            }
                            break;
                        case 't':
                            gatewayType = Integer.parseInt(args[i++]);
                            break;
                        case 'd':
                            dir = args[i++];
                            break;
                        case 's':
                            // -s takes seconds, and cleanup runs at a quarter of the timeout but
                            // never under a minute; for example, -s 600 gives 600000 and 150000
                            // ms, while -s 120 gives 120000 and a cleanup raised from 30000 to
                            // 60000.
                            sessionTimeoutMs = Integer.valueOf(args[i++]).intValue() * 1000;
                            sessionCleanupMs = sessionTimeoutMs / 4;
                            if(sessionCleanupMs < 60000) sessionCleanupMs = 60000;
                            break;
                        case 'p':
                            try {
                                port = Integer.valueOf(args[i++]);
                            }
                            catch(NumberFormatException nfe)
                            {
                                // A non-numeric port becomes 0, so the check below rejects it.
                                port = 0;
                            }

		                    if((port == 9200 || port == 9201) == false)
                            {
                                printUsage();
                                return;
                            }
                            // This matches the mode the constructor derives: 0 for 9200 and 1 for
                            // 9201.
                            instance = port - 9200;
                            break;
                        case 'f':
                            forceIndex = true;
                            break;
                        default:
                            printUsage();
                            return;
                    }
                }
                else
                {
                    printUsage();
                    return;
                }
            }
        }

        // The UPS and -t value are already in statics here because the constructor uses them to
        // register waplets.
        instances[instance] = new WAPServer(port);
        instances[instance].forceIndex = forceIndex;

        if(dir != null) {
            String root = dir;
            // The root always ends with '/' so file names can be appended directly.
            if(root.charAt(root.length() - 1) != '/')
                root += '/';

            instances[instance].webRoot = root;
        }

        if(address != null) {
            instances[instance].address = address;
        }

        System.out.println("Starting WAP Server on port "+port+" at directory: "+dir);
        // listen blocks in its receive loop and returns only by throwing.
        instances[instance].listen();
        System.gc();
    }

    /**
     * Starts the server on its own, with the options of startServer, over a unit
     * that no driver fills (-t 1 pages come from the manager's tree of the same process).
     */
    public static void main(String[] args)
    {
        startServer(args, new VirtualUps());
    }

    private static final void printUsage()
    {
        System.out.println("Usage: WapServer [-d webRoot] [-p portNum] [-f] [-s SessionSecs] [-a address]");
        System.out.println("       d use specified directory as web root.  Default /");
        System.out.println("       p use specified port and mode.  Default 9201.");
        System.out.println("       f force homepage index.wmlc display on initial connect.");
        System.out.println("       s seconds of inactivity before session data is erased.");
        System.out.println("       t 0=upsagent 1=PowerNETGuard.");
        System.out.println("       a hostname or IP address to bind to.");
    }

    /**
     * Uses port 9201 with whatever static UPS and gateway type are already set.
     */
    WAPServer()
    {
        this(9201);
    }
    private WAPServer(int port)
    {
        this.mode = (byte)(port - 9200);
        this.port = port;
        waplets = new Hashtable<String, TiniWaplet>();
        TiniWapletRegister.register(this, ups, gatewayType);
    }

    @Override
    public final void run()
    {
        listen();
    }

    /**
     * The handler chain must be built before the socket opens, since every worker is given
     * protocolHandler.
     */
    private void listen() 
    {
        wspHandler = new WspHandler(this, forceIndex);
        if(mode == 1) {
            wtpHandler = new WtpHandler(this, wspHandler);
            wspHandler.setWtpHandler(wtpHandler);
            protocolHandler = wtpHandler;
        }
        else
        {
            protocolHandler = wspHandler;
        }

        try {
            if(address != null) {
                WAPUtils.debug(this, "Opening socket on "+address+':'+port);
                socket = new DatagramSocket(port, address);
            }
            else
            {
                WAPUtils.debug(this, "Opening socket default address");
                socket = new DatagramSocket(port);
            }

            while(true) {
                // Each datagram gets a new request and so a new buffer, because the previous
                // buffer may still be read by its worker thread.
                WAPRequest request = new WAPRequest(this, mode);

                WAPUtils.debug(this, "Waiting for datagram on "+port);
                socket.receive(request.packet);
                WAPUtils.debug(this, "Received datagram from "+request.packet.getAddress()+
	                        ":"+request.packet.getPort() + "  "+request.packet.getLength()+" bytes");
                WAPUtils.dumpPacket(request.packet.getData(), request.packet.getLength());

                WAPWorker worker = new WAPWorker(request, protocolHandler);
                // One thread per datagram, so the loop goes straight back to receive.
                new Thread(worker).start();
            }

        }
        catch(IOException ioe) {
            // Any receive or bind error ends the loop and escapes as WAPServerException.
            ioe.printStackTrace();
            throw new WAPServerException("Server socket accept failure");
        }
    }

    final WspHandler getWspHandler()
    {
        return wspHandler;
    }

    public final String getWebRoot()
    {
        return webRoot;
    }

    /**
     * A later registration for the same context replaces the earlier one, and getWaplet returns
     * null for an unknown context.
     */
    public final void registerWaplet(String context, TiniWaplet waplet)
    {
        waplets.put(context, waplet);
    }

    public final TiniWaplet getWaplet(String context)
    {
        return waplets.get(context);
    }

    /**
     * Synchronized because worker threads send concurrently over the single socket.
     */
    final synchronized void sendPacket(DatagramPacket packet)
    {
        WAPUtils.debug(this, "Sending datagram to "+packet.getAddress()+
                 ":"+packet.getPort());
        WAPUtils.dumpPacket(packet.getData(), packet.getLength());
        try {
            socket.send(packet);
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
            throw new WAPServerException("Server socket sending failure");
        }
        System.gc();
    }

    private Hashtable<String, TiniWaplet> waplets;
    private byte mode;
    private int port;
    private InetAddress address;
    private DatagramSocket socket;
    /**
     * Empty by default, so file paths then resolve against the working directory.
     */
    private String webRoot = "";
    private WtpHandler wtpHandler;
    private WspHandler wspHandler;
    private ProtocolHandler protocolHandler;
}
