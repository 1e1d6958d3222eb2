/*
 * Holds one received datagram and decodes it on demand: the URI and header lengths, the
 * authorization and user-agent headers, posted name=value parameters, and connect-time session
 * capabilities. The listener receives straight into packet, whose backing array is buffer, and
 * nothing is decoded until a getter runs. parseUri then walks fixed offsets and calls
 * decodeHeaders, which, for a POST type byte, passes the data after the headers to readParameters
 * and parseParameters. setSessionCapabilities is a separate entry point that fills session and
 * then decodes the headers after the capabilities. When version is 1, every offset is shifted by
 * the three bytes that precede the PDU.
 */
package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.util.Hashtable;

public final class WAPRequest implements SystemProperties, WspDefinitions
{
    /**
     * Set at the start of parseUri so the lazy getters decode the packet at most once per request;
     * setSessionCapabilities does not set it.
     */
    private boolean parsed;

    /**
     * Copied from the server's mode; 1 means three bytes precede the PDU, so the type byte sits at
     * 1 + version * 3.
     */
    byte version;
    boolean pending;
    byte[] buffer;
    DatagramPacket packet;
    Hashtable<String, Integer> sizes;

    private Hashtable<String, String> requestParameters;
    private AuthorizationCredentials credentials;

    /**
     * Must be assigned before a User-Agent header is decoded and before getUserAgent or
     * getClientSdu run, since those dereference it.
     */
    WspSession session;
    WAPServer server;

    public WAPRequest(WAPServer server, byte version)
    {
        this.server = server;
        this.version = version;

        server.getWspHandler();
        // Every decoder offset indexes this array; DatagramSocket.receive truncates datagrams
        // longer than its 1400 bytes.
        buffer = new byte[1400];
        packet = new DatagramPacket(buffer, buffer.length);
        requestParameters = new Hashtable<String, String>();
    }

    private void parseUri()
    {
        parsed = true;
        int params, p = 0;
        int headerOffset = 0;

        if(version == 1)
            headerOffset = 3;

        // The URI length is a uintvar right after the type byte; for example, version 0 with a
        // one-byte length of 10 reads 10 from offset 2.
        int uriLength = readUintvar(2+headerOffset);
        WAPUtils.debug(this, "URI Length: "+uriLength);

        // A '@' type byte has no headers-length field, so headers start right after the URI and
        // run to the end of the packet; for example, version 0 with uriLength 10 gives p = 2 + 10
        // + 1 = 13.
        if(buffer[1+headerOffset] == '@')
        {
            int paramLen = packet.getLength();
            p = (2 + uriLength + ((uriLength / 128) + 1) + headerOffset);
            decodeHeaders(p, paramLen);
            return;
        }

        int uriLenLen = ((uriLength / 128) + 1);

        // Otherwise a headers-length uintvar sits between the URI-length field and the URI itself.
        params = readUintvar(2+uriLenLen+headerOffset);
        int paramLenLen = ((params / 128) + 1);

        // p skips the URI and one more byte to reach the first header, while paramLen marks where
        // the headers end and the posted data begins; for example, version 0, uriLength 10 and
        // params 5 give p = 15 and paramLen = 19.
        p = (2 + uriLength + uriLenLen + paramLenLen + 1 + headerOffset);
        int paramLen = (2 + uriLength + uriLenLen + paramLenLen + params +
	                headerOffset);
        decodeHeaders(p, paramLen);
    }

    /**
     * Walks headers from p while p is below both paramLen and the packet length, and advances past
     * each value according to its encoding. Only the authorization (type 7) and user-agent (type
     * 41) values are kept; every other header is logged and skipped.
     */
    private void decodeHeaders(int p, int paramLen)
    {
        // header code, value length, header type
        int hc=0, len=0, type=0;

        do {
            hc = WAPUtils.toUnsigned(buffer[p]);
            WAPUtils.debug(this, "Decoding header code "+WAPUtils.byteToHex(buffer[p])+" ("+hc+")");

            // A byte with the high bit set is a numbered header whose type is the low seven bits;
            // for example, 0x87 gives type 7.
            if(hc > 127)
            {
                type = hc - 128;
            }
            else if(hc <= 32)
            {
                // code page
                WAPUtils.debug(this, "Code page "+hc);
                // Only the code-page byte is consumed; continue jumps to the loop condition, so
                // the bounds are still checked.
                p++;
                continue;
            }
            else
            {
                // we got some X- header
                while(buffer[p] == 0)
                    p++;

                // Headers named by text reach the default branch through type 255.
                type = 255;
            }

            // p now points at the first value byte, which the branches below treat as a length, a
            // text character or a short value depending on its range.
            len = WAPUtils.toUnsigned(buffer[++p]);
            if(hc == 0 && len == 0)
                break;

            switch(type)
            {
                case 7:
                    // authorization
                    p++;
                    // Past the length byte and the one after it, user and password are read as two
                    // zero-terminated strings, and p ends one past the password's terminator.
                    int start = p+1;
                    while(buffer[++p] != 0) ;
                    credentials = new AuthorizationCredentials(new String(buffer, start, p - start));
                    start = p+1;
                    while(buffer[++p] != 0) ;
                    credentials.password = new String(buffer, start, p - start);
                    p++;

                    WAPUtils.debug(this, "Authorization User: ["+
			                      credentials.user+"] len:"+credentials.user.length());
                    WAPUtils.debug(this, "Authorization Password: ["+
			                      credentials.password+"] len:"+credentials.password.length());
                    break;

                case 41:
                    // user-agent
                    StringBuffer userAgent = new StringBuffer(30);
                    // The user-agent value is plain text with no length byte, so reading starts at
                    // p (the byte already taken as len) and stops at the zero terminator, which p
                    // then skips.
                    do
                    {
                        userAgent.append((char)buffer[p]);
                        p++;
                    }
                    while(buffer[p] != 0);
                    p++;
                    WAPUtils.debug(this, "User-Agent: "+userAgent.toString());
                    session.userAgent = userAgent.toString();
                    break;

                default:
                    WAPUtils.debug(this, "Header [" + WAPUtils.intToHex(type) + "]: ");
                    // A value below 31 is a short length, so the length byte and that many bytes
                    // are skipped; for example, a length of 4 at p moves p by 5.
                    if(len < 31) {
                        WAPUtils.debug(this, "Length: " + WAPUtils.byteToHex(buffer[p]));
                        WAPUtils.debug(this, "Data  : " + WAPUtils.formatData(new String(buffer, p + 1,
			                    WAPUtils.toUnsigned(buffer[p]))));
                        p = p + buffer[p] + 1;
                    }
                    else if(len == 31)
                    {
                        int uintvar = readUintvar(p);
                        len = (uintvar / 128) + 1;
                        WAPUtils.debug(this, new String(buffer, p, uintvar));
                        p += len;
                    }
                    else if(len < 128)
                    {
                        // Values 32 to 127 begin zero-terminated text, which is skipped through
                        // its terminator.
                        do {
                            WAPUtils.debug(this, "Value:  "+WAPUtils.byteToHex(buffer[p]));
                            p++;
                        } while(buffer[p] != 0);
                        System.out.println();
                        p++;
                    }
                    else
                    {
                        // A byte of 128 or more is a one-byte value, so only that byte is skipped.
                        WAPUtils.debug(this, "Value:  "+WAPUtils.byteToHex(buffer[p++]));
                    }
            }
        }
        while(p < paramLen && p < packet.getLength());

        // For the POST type byte 0x60, the parameters follow the headers and start at paramLen.
        if(buffer[1 + version * 3] == 0x60)
        {
            readParameters(paramLen);
        }
    }

    /**
     * Splits pairs at '&' and '=' into requestParameters; for example, "a=1&b=2" stores a→1 and
     * b→2. A later duplicate name overwrites the earlier one, an extra '=' inside a value is
     * dropped, and values pass through debugDecode unchanged, so no percent or plus decoding
     * happens.
     */
    protected final void parseParameters(String parameters)
    {
        WAPUtils.debug(this, "Parsing parameters: "+parameters);
        StringBuffer var = new StringBuffer();
        StringBuffer val = new StringBuffer();
        boolean readingName = true;


        for(int i=0, len=parameters.length(); i<len; i++)
        {
            char c = parameters.charAt(i);
            if(c == '&')
            {
                // An '&' stores the pair even when the name is empty, so "&&" leaves an entry
                // whose key is empty.
                requestParameters.put(debugDecode(var.toString()), debugDecode(val.toString()));
                readingName = true;
                WAPUtils.debug(this, debugDecode(var.toString())+"="+debugDecode(val.toString()));
                var.setLength(0);
                val.setLength(0);
	        }
            else if(c == '=')
            {
                readingName = false;
            }
            else if(readingName)
            {
                var.append(c);
            }
            else
            {
                val.append(c);
            }
        }

        // The last pair has no trailing '&', so it is stored here, but only if it has a name.
        if(var.length() > 0)
        {
            WAPUtils.debug(this, debugDecode(var.toString())+"="+debugDecode(val.toString()));
            requestParameters.put(debugDecode(var.toString()), debugDecode(val.toString()));
        }
    }

    /**
     * Reads capabilities at fixed offsets: the capabilities length is a uintvar at 6, and a second
     * uintvar is taken to start at 7, with its byte count capLen found by counting high-bit bytes.
     * Capabilities therefore start at 7 + capLen; for example, a one-byte field at 7 gives p = 8.
     */
    protected final void setSessionCapabilities(WspSession session)
    {
        int capLen = 1, p = 7;
        while(buffer[p] < 0)
        {
            p++;
            capLen++;
        }
        p = 7 + capLen;

        // capabilities data length
        int headerOffset = readUintvar(6) + p;

        WAPUtils.debug(this, "Setting session capabilities from offset "+p+" to "+headerOffset);

        while(p < headerOffset && p < packet.getLength())
        {
            // Each capability is a length byte, then an identifier with its high bit masked off,
            // then the value; p += len lands on the next length byte whatever the identifier was.
            int len = WAPUtils.toUnsigned(buffer[p++]);

            switch(buffer[p] & 127)
            {
                case 0:
                    session.clientSdu = readUintvar(p+1);
                    WAPUtils.debug(this, "Client SDU: "+session.clientSdu);
                    break;
                case 1:
                    session.serverSdu = readUintvar(p+1);
                    WAPUtils.debug(this, "Server SDU: "+session.serverSdu);
                    break;
                case 2:
                    session.protocolOptions = buffer[p+1];
                    if((session.protocolOptions & 128) != 0)
                        WAPUtils.debug(this, "Protocol Option: Confirmed Push Facility");
                    if((session.protocolOptions & 64) != 0)
                        WAPUtils.debug(this, "Protocol Option: Push Facility");
                    if((session.protocolOptions & 32) != 0)
                        WAPUtils.debug(this, "Protocol Option: Session Resume Facility");
                    if((session.protocolOptions & 16) != 0)
                        WAPUtils.debug(this, "Protocol Option: Acknowledgement Headers");
                    break;
                case 3:
                    session.methodMor = readUintvar(p+1);
                    WAPUtils.debug(this, "Method MOR: "+session.methodMor);
                    break;
                case 4:
                    session.pushMor = readUintvar(p+1);
                    WAPUtils.debug(this, "Push MOR: "+session.pushMor);
                    break;
                default:
                    WAPUtils.debug(this, "Unsupported capability "+ WAPUtils.byteToHex(buffer[p]));
            }

            p += len;
        }

        // The headers that follow the capabilities are decoded up to the end of the packet.
        decodeHeaders(p, packet.getLength());    
    }

    public final Hashtable<String, Integer> getSizes()
    {
        return sizes;
    }

    /**
     * Only POST packets trigger parsing here; otherwise the table holds whatever an earlier parse
     * put there, and is empty if there was none.
     */
    public final Hashtable<String, String> getParameters()
    {
        // POST requests carry their parameters after the headers
        if(buffer[1 + version * 3] == 0x60 && !parsed)
            parseUri();

        return requestParameters;
    }

    public final String getUserAgent()
    {
        // Once parseUri has run it is not repeated, so a packet without a user-agent header yields
        // null.
        if(session.userAgent == null && !parsed)
            parseUri();

        return session.userAgent;
    }

    public final int getClientSdu()
    {
        return session.clientSdu;
    }

    public final AuthorizationCredentials getCredentials()
    {
        // Returns null when the packet has no authorization header.
        if(!parsed)
            parseUri();

        return credentials;
    }

    /**
     * The posted data is taken as one string from headerOffset to the first zero byte, which the
     * scan needs to find inside buffer.
     */
    private void readParameters(int headerOffset)
    {
        WAPUtils.debug(this, "Headers Offset: "+headerOffset);

        // skip to end of params
        int p = headerOffset;
        while(buffer[p++] != 0) ;

        WAPUtils.debug(this, "From: "+headerOffset+" to "+p);
        parseParameters(new String(buffer, headerOffset, p - headerOffset));
    }

    /**
     * Decodes a big-endian integer made of 7-bit groups, where a set high bit means more bytes
     * follow; for example, 0x81 0x05 gives (1 << 7) | 5 = 133, and a single 0x0A gives 10.
     */
    final int readUintvar(int offset)
    {
        // MSB first
        int uintvar = 0;
        byte b = buffer[offset++];

        while((b & 0x80) > 0)
        {
            uintvar = (uintvar | (b & 127)) << 7;
            b = buffer[offset++];
        }
        return uintvar | b;
    }

    /**
     * Logs to standard output and returns the value unchanged.
     */
    private static String debugDecode(String value)
    {
        System.out.println("decode: "+value);
        return value;
    }
}
