package uk.co.ixralin.tini.wap;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles Wsp Protocol operations
 */
final class WspHandler implements ProtocolHandler, SystemProperties, WspDefinitions {
    private Hashtable<InetAddress, WspSession> sessions;
    private WAPServer wapServer;
    private WtpHandler wtpHandler;
    private ServiceHandler serviceHandler;

    /**
     * Constructs Object with given parameters
     *
     * @param owner   A WapServer object.
     * @param forceIndex passed on to the ServiceHandler.
     */
    public WspHandler(WAPServer owner, boolean forceIndex) {
        // Store parameters
        wapServer = owner;
        serviceHandler = new ServiceHandler(owner, this, forceIndex);

        // Create the session table
        sessions = new Hashtable<InetAddress, WspSession>(10);

        Thread janitor = new Thread() {
            @Override
            public void run() {
                // Periodically remove sessions that have not been accessed within the timeout
                long last = 0;
                while (true) {
                    try {
                        sleep(WAPServer.sessionCleanupMs);

                        WAPUtils.log(WspHandler.this, "Janitor waking up and cleaning the halls");

                        // Oldest access time still allowed
                        last = System.currentTimeMillis() - WAPServer.sessionTimeoutMs;

                        // For each session (the table is held, so no client adds or drops one meanwhile)
                        synchronized (sessions) {
                            Enumeration e = sessions.keys();
                            while (e.hasMoreElements()) {
                                InetAddress h = (InetAddress) e.nextElement();

                                // Remove old sessions
                                if (last > sessions.get(h).lastAccess) {
                                    WAPUtils.log(WspHandler.this, "Deleting session for " + h);
                                    sessions.remove(h);
                                    System.gc();
                                }
                            }
                        }
                    } catch (InterruptedException ex) {
                        WAPUtils.log(WspHandler.this, "Janitor Interrupted");
                        break;
                    }
                }
            }
        };
        janitor.start();
    }

    /**
     * Sets Lower Layer
     *
     * @param it the WTP layer
     */
    public final void setWtpHandler(WtpHandler it) {
        wtpHandler = it;
    }

    /**
     * Handles Invoke PDUs from Wtp
     *
     * @param invoke the invoke request
     */
    public final void handleInvoke(WAPRequest invoke) {
        WspSession currentSession;
        WAPUtils.log(this, "Handling WSP Invoke from Client");

        // The WSP PDU type follows the WTP header
        if (invoke.buffer == null || invoke.buffer.length < 5) {
            WAPUtils.log(this, "WSP Invoke too short, ignoring");
            return;
        }

        // Decode PDU Type
        switch (invoke.buffer[4]) {
            // Connect
            case 1:
                WAPUtils.log(this, "WSP Invoke CONNECT");

                boolean sessionExists = hasSession(invoke);
                currentSession = getSession(invoke);
                WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(currentSession.state) + ")");

                switch (currentSession.state) {
                    case 18:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_NULL");
                        currentSession.state = 16;
                    case 16:
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTING");
                        currentSession.state = 17;
                        break;
                    case 17:
                        break;
                    case 19:
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                        currentSession.state = 20;
                    default:
                        return;

                }

                // If session exists, delete it and create a new one
                if (sessionExists) {
                    terminateSession(invoke);
                    currentSession = getSession(invoke);
                }

                // Send ConnectReply
                WAPResponse reply = new WAPResponse(invoke, 4);
                reply.position = 3;
                reply.buffer[reply.position++] = 2;
                reply.buffer[reply.position] = currentSession.getSessionId();
                reply.position += 3;

                WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTING2");
                currentSession.state = 19;
                invoke.setSessionCapabilities(currentSession);

                WAPUtils.log(this, "Sending Connect reply");
                wtpHandler.handleResponse(reply);
                break;

            // Disconnect
            case 5:
                WAPUtils.log(this, "WSP Invoke DISCONNECT");

                // Just delete this session
                terminateSession(invoke);
                WAPUtils.log(this, "WSP Terminated session.");
                System.gc();
                break;

            // Suspend
            case 8:
                WAPUtils.log(this, "WSP Invoke SUSPEND");
                break;

            // Resume
            case 9:
                WAPUtils.log(this, "WSP Invoke RESUME");
                boolean resume = hasSession(invoke);
                currentSession = getSession(invoke);
                WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(currentSession.state) + ")");

                switch (currentSession.state) {
                    case 16:
                    case 20:
                    case 21:
                        if (!resume) {
                            // Send bad resume reply
                            WAPResponse badResume = new WAPResponse(invoke, 6);
                            badResume.writeResponseHeaders((byte) -31);
                            badResume.buffer[badResume.position++] = 0;
                            WAPUtils.log(this, "New state STATE_SERVER_SESSION_NULL");
                            currentSession.state = 16;
                            wtpHandler.handleResponse(badResume);
                            return;
                        }

                        // Send resume reply
                        WAPResponse goodResume = new WAPResponse(invoke, 6);
                        goodResume.writeResponseHeaders((byte) 32);
                        goodResume.buffer[goodResume.position++] = 0;
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_RESUMING");
                        currentSession.state = 22;
                        wtpHandler.handleResponse(goodResume);
                        WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                        currentSession.state = 20;
                }

                break;

            // Requests
            case 64:
            case 96:
                WAPUtils.log(this, "WSP Invoke REQUEST");
                routeRequest(invoke);
                break;
            default:
                WAPUtils.log(this, "WSP Unknown type: " + WAPUtils.describeType(invoke.buffer[4]) + " at offset 4");
                break;
        }
    }

    /**
     * Handles Request PDUs from ServiceHandler
     *
     * @param request      as decoded by ServiceHandler
     */
    @Override
    public final void handleRequest(WAPRequest request) {
        routeRequest(request);
    }

    /**
     * Attempts to send a response over WTP.  The response is not sent if
     * WSP is not in the Connected state.
     *
     * @param response Response as created by ServiceHandler
     */
    public final void sendResponse(WAPResponse response) {
        // Without a WTP layer, send the packet directly
        if (wtpHandler == null) {
            wapServer.sendPacket(response.toPacket());
            return;
        }

        // If the WSP state is right, send it
        WspSession currentSession = getSession(response.request);
        if (currentSession.state == 20) {
            wtpHandler.handleResponse(response);
            return;
        }

        WAPUtils.log(this, "WSP state (0x" + Integer.toHexString(currentSession.state) + ") != CONNECTED.  Not sending Response.");
    }

    /**
     * Handles confirmations from WTP.  The appropriate action is taken for
     * successful completion
     *
     * @param request The request being confirmed.
     */
    public final void handleCnf(WAPRequest request) {
        WspSession currentSession = getSession(request);

        WAPUtils.log(this, "Handling WTP Cnf");
        switch (currentSession.state) {
            case 19:
                WAPUtils.log(this, "New state STATE_SERVER_SESSION_CONNECTED");
                currentSession.state = 20;
                break;
            default:
                WAPUtils.log(this, "No action for Cnf on state (0x" + Integer.toHexString(currentSession.state) + ")");
                break;
        }
    }

    /**
     * Passes request to ServiceHandler
     *
     * @param it A request object
     */
    private void routeRequest(WAPRequest it) {
        WspSession currentSession = getSession(it);

        if (currentSession.pending) {
            // Move the session's pending flag onto this request
            it.pending = true;
            currentSession.pending = false;
        }

        serviceHandler.handleRequest(it);
    }

    /**
     * Indicates whether a WSP session exists for the WAPRequest
     *
     * @param it A request object
     * @return true if WSP session exists, otherwise false
     */
    private boolean hasSession(WAPRequest it) {
        InetAddress address = it.packet.getAddress();
        if (sessions.get(address) != null)
            return true;
        else
            return false;
    }

    /**
     * Deletes WSP session for the WAPRequest
     *
     * @param it A request object
     */
    private void terminateSession(WAPRequest it) {
        WAPUtils.log(this, "Terminating session");
        InetAddress address = it.packet.getAddress();
        sessions.remove(address);
    }

    /**
     * Creates or retrieves a session based on the WAPRequest
     *
     * @param it A request object
     * @return A WSP Session object
     */
    private WspSession getSession(WAPRequest it) {
        WAPUtils.log(this, "Getting session");
        InetAddress address;
        WspSession current;

        address = it.packet.getAddress();
        WAPUtils.log(this, "Hash:" + address.hashCode());

        current = sessions.get(address);
        if (current == null) {
            WAPUtils.log(this, "Creating new session");
            current = new WspSession();
            sessions.put(address, current);

            current.pending = wapServer.forceIndex;
        }

        it.session = current;
        it.sizes = it.session.headers;
        it.session.lastAccess = System.currentTimeMillis();
        return current;
    }

}
