package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Handles Wtp Protocol operations
 */
final class WtpHandler implements ProtocolHandler, SystemProperties, WtpDefinitions {

    private WAPServer wapServer;
    private WspHandler wspHandler;
    private Hashtable<InetAddress, WtpSession> sessions;

    /**
     * Constructs Object with given parameters
     *
     * @param wapServer   A WapServer object.
     * @param wspHandler  A WSP layer
     */
    public WtpHandler(WAPServer wapServer, WspHandler wspHandler) {
        this.wapServer = wapServer;
        this.wspHandler = wspHandler;
        this.sessions = new Hashtable<InetAddress, WtpSession>();
    }

    /**
     * Receives and processes incoming messages.  WTP sessions are
     * automatically initiated at the Listen state.  Unknown PDU types
     * cause an abort message to be sent to the client.
     *
     * @param request A WAP request, containing the entire header.
     */
    @Override
    public final void handleRequest(WAPRequest request) {
        WtpSession currentSession = null;
        int tid;
        int type;

        // A WTP header carries at least the TYPE and TID octets
        if (request.buffer == null || request.buffer.length < 3) {
            WAPUtils.log(this, "WTP PDU too short, ignoring");
            return;
        }

        // Decode TYPE and TID
        type = request.buffer[0] & 0x78;
        tid = WAPUtils.toUnsigned(request.buffer[1]) << 8;
        tid |= WAPUtils.toUnsigned(request.buffer[2]);

        switch (type) {
            // Invoke
            case 8:
                WAPUtils.log(this, "PDU_TYPE_INVOKE for 0x" + Integer.toHexString(tid));

                // An Invoke PDU carries at least four header octets
                if (request.buffer.length < 4) {
                    WAPUtils.log(this, "Invoke PDU too short, ignoring");
                    break;
                }

                // Get the client's WTP Session
                currentSession = getSession(request.packet.getAddress());

                switch (currentSession.state) {
                    case 16:
                        WAPUtils.log(this, "STATE_RESPONDER_LISTEN");

                        // Invokes with the low two bits clear are passed straight to WSP
                        if ((request.buffer[3] & 3) == 0) {
                            WAPUtils.log(this, "InvokeInd to WSP");
                            wspHandler.handleInvoke(request);
                            break;
                        }

                        // Check for Valid TID, if no previous TID is known then assume it's OK
                        WAPUtils.log(this, "\nlastTID = " + currentSession.lastTid + " tid=" + tid);
                        if ((request.buffer[3] & 0x20) != 0) {
                            // A new TID is always allowed
                            currentSession.lastTid = -1;
                            WAPUtils.log(this, "TID_NEW");
                        } else {
                            if (currentSession.lastTid != -1 && currentSession.lastTid + 1 != tid) {
                                // TID is invalid, raise TIDOK_WAIT state
                                currentSession.state = 17;
                                currentSession.pendingRequest = request;
                                sendAck(request, 0x8000 | tid, true, false);
                                WAPUtils.log(this, "New state STATE_RESPONDER_TIDOK_WAIT");
                                WAPUtils.log(this, "TID !OK - Requesting Ack");
                                break;
                            }
                        }

                        // Record whether the client requested user acknowledgement
                        if ((request.buffer[3] & 0x10) > 0) {
                            currentSession.ackRequested = true;
                        } else {
                            currentSession.ackRequested = false;
                        }
                        WAPUtils.log(this, "UACK=" + currentSession.ackRequested);

                        // Pass on to Wsp and change state
                        currentSession.state = 18;
                        WAPUtils.log(this, "New state STATE_RESPONDER_INV_RESP_WAIT");
                        WAPUtils.log(this, "InvokeInd to WSP");
                        wspHandler.handleInvoke(request);
                        break;

                    case 20:
                        // Resend Result packet
                        sendResult(currentSession.pendingResponse, 0x8000 | tid, true);
                        break;

                    case 18:
                        // Send Hold On Ack
                        WAPUtils.log(this, "Hold On Ack required");
                        tid = WAPUtils.toUnsigned(request.buffer[1]) << 8;
                        tid |= WAPUtils.toUnsigned(request.buffer[2]);
                        sendAck(request, 0x8000 | tid, false, false);
                        break;

                    default:
                        break;
                }
                break;

            // Ack
            case 24:
                WAPUtils.log(this, "PDU_TYPE_ACK");

                currentSession = getSession(request.packet.getAddress());
                switch (currentSession.state) {
                    case 17:
                        WAPUtils.log(this, "STATE_RESPONDER_TIDOK_WAIT");

                        // Continue with the held InvokePdu if its low two bits are set
                        if ((currentSession.pendingRequest.buffer[3] & 3) != 0) {
                            currentSession.state = 18;
                            WAPUtils.log(this, "New state STATE_RESPONDER_INV_RESP_WAIT");

                            // Pass InvokePdu to WSP
                            WAPUtils.log(this, "InvokeInd to WSP");
                            wspHandler.handleInvoke(currentSession.pendingRequest);
                            currentSession.pendingRequest = null;
                        } else {
                            // Otherwise abort the transaction
                            WAPUtils.log(this, "Sending abort");
                            sendAbort(request, (byte) 0, (byte) 1);
                            WAPUtils.log(this, "New state STATE_RESPONDER_LISTEN");
                            currentSession.state = 16;
                            currentSession.pendingRequest = null;
                        }
                        break;

                    case 20:
                        WAPUtils.log(this, "STATE_RESPONDER_RES_RES_WAIT");

                        // Result acknowledged; confirm to WSP
                        WAPUtils.log(this, "New state STATE_RESPONDER_LISTEN");
                        currentSession.state = 16;
                        currentSession.pendingResponse = null;
                        wspHandler.handleCnf(request);
                        break;

                    default:
                        WAPUtils.log(this, "Default STATE = 0x" + Integer.toHexString(currentSession.state));
                        break;
                }

                break;

            // Abort
            case 32:
                WAPUtils.log(this, "PDU_TYPE_ABORT");

                // Unconditional return to Listen state
                currentSession = getSession(request.packet.getAddress());
                currentSession.reset();
                break;

            default:
                sendAbort(request, (byte) 0, (byte) 1);
                break;
        }

        if (currentSession != null)
            currentSession.lastTid = tid;
    }

    /**
     * Receives and processes outgoing messages from Wsp Layer.
     * Responses are only sent while a result is awaited.
     *
     * @param response A WAP response.
     */
    public final void handleResponse(WAPResponse response) {
        WtpSession currentSession = getSession(response.request.packet.getAddress());
        int tid = WAPUtils.toUnsigned(response.request.buffer[1]) << 8;
        tid |= WAPUtils.toUnsigned(response.request.buffer[2]);

        switch (currentSession.state) {
            case 18:
                // Wait for the client to acknowledge the result
                currentSession.state = 20;
                WAPUtils.log(this, "STATE_RESPONDER_RES_RES_WAIT");
                currentSession.pendingResponse = response;

                // Send Result Pdu
                sendResult(response, 0x8000 | tid, false);
                break;
        }
    }

    /**
     * Send a result Pdu to the client
     *
     * @param result   A response object
     * @param tid      Current TID
     * @param resend Indicates whether this is a first or second time result
     */
    private void sendResult(WAPResponse result, int tid, boolean resend) {
        // Result Pdu
        if (resend)
            result.buffer[0] = 23;
        else
            result.buffer[0] = 22;

        result.buffer[1] = (byte) ((tid >> 8) & 0xFF);
        result.buffer[2] = (byte) (tid & 0xFF);

        WAPUtils.log(this, "Sending Result for TID 0x" + Integer.toHexString(tid));
        wapServer.sendPacket(result.toPacket());
    }

    /**
     * WTP Ack Pdu
     *
     * @param request      A request object.
     * @param tid          Current TID
     * @param tve          Sets the TID verification flag
     * @param withRid      Currently unused
     */
    private void sendAck(WAPRequest request, int tid, boolean tve, boolean withRid) {
        byte[] ack = new byte[3];
        DatagramPacket ackPacket;
        int type = 24;

        if (tve)
            type = 28;

        ack[0] = (byte) type;
        ack[1] = (byte) (tid >> 8);
        ack[2] = (byte) tid;
        ackPacket = new DatagramPacket(ack, 3);
        ackPacket.setAddress(request.packet.getAddress());
        ackPacket.setPort(request.packet.getPort());

        WAPUtils.log(this, "Sending ACK for TID 0x" + Integer.toHexString(tid) + "  TVEOK=" + tve + "  RID=false");
        wapServer.sendPacket(ackPacket);
    }

    /**
     * Generates Abort Pdu
     *
     * @param request A request object.
     * @param type    Currently unused
     * @param reason  Currently unused; reason 1 is always sent
     */
    private void sendAbort(WAPRequest request, byte type, byte reason) {
        byte[] abort = new byte[4];
        DatagramPacket packet;

        abort[0] = 32;
        abort[1] = request.buffer[1];
        abort[2] = request.buffer[2];
        abort[3] = 1;
        packet = new DatagramPacket(abort, 4);
        packet.setAddress(request.packet.getAddress());
        packet.setPort(request.packet.getPort());
        wapServer.sendPacket(packet);
        System.gc();
    }

    /**
     * Retrieves Session for remote address
     *
     * @param address Where to from
     * @return A WTP Session object.
     */
    private WtpSession getSession(InetAddress address) {
        WtpSession current;
        current = sessions.get(address);

        if (current == null) {
            current = new WtpSession();
            sessions.put(address, current);
        }

        return current;
    }
}
