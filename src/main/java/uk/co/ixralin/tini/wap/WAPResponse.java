/*
 * Builds one reply datagram in a byte array. writeResponseHeaders or beginResponse lays down the
 * type, status and header-length fields; addHeader and writeRedirect append headers and raise that
 * length; writeTemplate or writeErrorPage append the body. position is the shared write cursor,
 * and contentTypeIndex and statusIndex remember where fields sit so later calls can patch them,
 * which means headers must be written before those accessors are used. toPacket wraps the bytes up
 * to position and addresses them to the request's sender, and for version 1 the first three bytes
 * are left for other code to fill.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.util.Hashtable;

public final class WAPResponse implements SystemProperties, WspDefinitions
{
    WAPRequest request;
    byte[] buffer;
    /**
     * Next free index in buffer; toPacket sends exactly the bytes before it.
     */
    int position;

    /**
     * 3 for version 1 requests and 0 otherwise; writeRedirect and beginResponse rewind position to
     * it.
     */
    private int headerOffset;
    private ByteArrayOutputStream body;
    /**
     * Stored as bytes and 0 until writeResponseHeaders sets them to the early offsets it writes.
     */
    private byte contentTypeIndex, statusIndex;

    WAPResponse(WAPRequest request)
    {
        this(request, 1400);
    }

    /**
     * size is the room after any prefix; version 1 adds three bytes so the usable space stays the
     * same.
     */
    WAPResponse(WAPRequest request, int size)
    {
        if(request.version == 1)
        {
            // reserve 3 bytes in front of the reply
            size += 3;
            position = 3;
            headerOffset = 3;
        }
        else
        {
            position = 0;
        }

        this.request = request;
        buffer = new byte[size];
    }

    /**
     * Each call returns a new PrintWriter over the same lazily created body, so output from
     * several writers accumulates, and each writer must be flushed before getBody is read because
     * PrintWriter buffers.
     */
    public final PrintWriter getWriter()
    {
        if(body == null)
            body = new ByteArrayOutputStream(700);

        return new PrintWriter(body);
    }

    /**
     * Meaningful only after writeResponseHeaders has run with a positive status.
     */
    public final byte getContentType()
    {
        return buffer[contentTypeIndex];
    }

    public final void setContentType(byte type)
    {
        buffer[contentTypeIndex] = type;
    }

    final ByteArrayOutputStream getBody()
    {
        return body;
    }

    static void initialize()
    {
    }

    /**
     * First sets the header-length byte to count everything from the content-type byte up to
     * position: offset 3 with the content type at 4 for version 0, and offset 5 with it at 6 for
     * version 1; for example, version 0 with no added headers has position 5 and stores 1. Then
     * copies web root + filename into buffer, replacing each {{name}} with params.get(name) and
     * writing nothing for an unknown name or null params.
     */
    final void writeTemplate(String filename, Hashtable<String, String> params)
    {
        if(request.version == 1)
            buffer[5] = (byte)(position - 3 - 3);
        else
            buffer[3] = (byte)(position - 3 - 1);

        try {
            WAPUtils.debug(this, "Response header length: "+(position - 3 - 1));
            WAPUtils.debug(this, "Parsing file: "+request.server.getWebRoot()+filename);
            WAPUtils.debug(this, "Starting from buffer offset: "+position);

            FileInputStream fis = new FileInputStream(
                    new File(request.server.getWebRoot()+filename));

            int c;
            boolean key = false;
            byte openDecl = 0;
            StringBuffer sb = new StringBuffer(30);

            while(fis.available() != 0)
            {
                c = fis.read();

                if(key)
                {
                    if(c == '}') {
                        // close out key
                        key = false;
                        // This read consumes the second closing brace, so keys are taken to end
                        // with "}}".
                        fis.read();
                        String val = null;
                        if(params != null)
                        {
                            WAPUtils.debug(this, "Retrieving value for ["+sb.toString()+"]");
                            val = params.get(sb.toString());
                        }

                        if(val != null) {
                            WAPUtils.debug(this, "Copying ["+sb.toString()+"] = ["+val+"]");
                            byte[] bytes = val.getBytes();
                            if(bytes.length > buffer.length - position)
                                throw new WAPServerException("Response buffer too small for ["+sb.toString()+"]");
                            System.arraycopy(bytes, 0, buffer, position, bytes.length);
                            position += bytes.length;
                        }
                    }
                    else
                    {
                        sb.append((char)c);
                    }
                }
                else if(c == '{')
                {
                    // Two consecutive '{' open a key, and openDecl counts them.
                    if(++openDecl == 2)
                    {
                        key = true;
                        sb.setLength(0);
                        openDecl = 0;
                    }
                }
                else
                {
                    // A lone '{' followed by other content is written back before that content.
                    if(openDecl > 0) {
                        // a single brace is plain content
                        buffer[position++] = (byte)'{';
                        openDecl = 0;
                    }

                    buffer[position++] = (byte)c;
                }
            }

            fis.close();

            WAPUtils.debug(this, "Finished at buffer offset: "+position);
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            throw new WAPServerException("File not found exception: " +
	                    fnfe.getMessage());
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            throw new WAPServerException("IO Exception parsing file: "+
	                    ioe.getMessage());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new WAPServerException("Exception parsing file: "+
                    e.getMessage());
        }
    }

    public final void writeRedirect(String redirect)
    {
        // Rebuilds the reply from the start with status 65 and two cache-control values, then adds
        // a header carrying the URL as a zero-terminated string.
        position = headerOffset;
        writeResponseHeaders((byte)65);
        // add cache-control: no-cache
        addHeader((byte)128);
        // add a second cache-control value
        addHeader((byte)137);
        // len is a byte used by the loop and the length fields, so the URL must be shorter than
        // 128 characters.
        byte len = (byte)redirect.length();
        // write header
        buffer[position++] = (byte)173;
        // write headerLen
        buffer[position++] = (byte)(len + 2);
        // write X-String
        buffer[position++] = (byte)128;
        // url
        for(byte i=0; i<len; i++)
        {
            buffer[position++] = (byte)redirect.charAt(i);
        }
        // nul terminate
        buffer[position++] = (byte)0;
        // adjust headers length
        buffer[contentTypeIndex - 1] += len + 4;
        writeErrorPage((byte)65);
    }

    final void beginResponse(byte statusCode)
    {
        position = headerOffset;
        writeResponseHeaders(statusCode);
        writeErrorPage(statusCode);
    }

    /**
     * Appends the web-root file named "error", then the status byte as two hex digits, then
     * ".wmlc"; for example, status 65 (0x41) reads error41.wmlc. If opening fails, the stack trace
     * is printed and nothing is appended; an empty file also appends nothing.
     */
    private void writeErrorPage(byte statusCode)
    {
        int code = WAPUtils.toUnsigned(statusCode);

        char low = WAPUtils.HEX_DIGITS[code & 15];
        char high = WAPUtils.HEX_DIGITS[(code >> 4) & 15];

        FileInputStream st = null;
        int len = 0;
        try
        {
            st = new FileInputStream(new File(request.server.getWebRoot()+
                    "error"+high+low+".wmlc"));
            len = st.available();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(len > 0) {
            try
            {
                while(st.available() != 0)
                {
                    // Copies one byte per read straight into buffer at position.
                    st.read(buffer, position++, 1);
                }

                st.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends bytes 0 to position - 1 back to the address and port the request came from.
     */
    final DatagramPacket toPacket()
    {
        DatagramPacket packet = new DatagramPacket(buffer, position);
        packet.setAddress(request.packet.getAddress());
        packet.setPort(request.packet.getPort());
        return packet;
    }

    final byte getStatusByte()
    {
        return buffer[statusIndex];
    }

    /**
     * For version 0 the request's first byte is echoed before the type byte, while version 1
     * starts at offset 3 with no echo. A header-length byte of 1 (counting only the content-type
     * byte) and that content-type byte follow only when statusCode is positive as a signed byte,
     * so statuses of 128 and above get neither.
     */
    final void writeResponseHeaders(byte statusCode)
    {
        WAPUtils.debug(this, "Setting response headers at "+position);
        if(request.version == 0)
            buffer[position++] = request.buffer[0];

        buffer[position++] = (byte)0x04;
        statusIndex = (byte)position;
        buffer[position++] = statusCode;

        if(statusCode > 0)
        {
            buffer[position++] = (byte)0x01;
            contentTypeIndex = (byte)position;
            buffer[position++] = (byte)(128+20);
        }

        WAPUtils.debug(this, "Set response headers to "+(position-1));
    }

    /**
     * Appends a two-byte header and adds 2 to the header-length byte just before the content type,
     * so writeResponseHeaders must already have run with a positive status.
     */
    public final void addHeader(byte code)
    {
        buffer[position++] = (byte)0x88;
        buffer[position++] = code;
	    buffer[contentTypeIndex - 1] += 2;
    }
}
