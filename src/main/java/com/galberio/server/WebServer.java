/*
 * Serves a small HTTP/1.0 site about the UPS units in units. run reads the port from upsmon.ini
 * and accepts connections one at a time. handleConnection reads each request head and sends GET
 * requests through handleGet to buildEntry, which builds an HTML page or a JPEG for the chosen
 * unit; any other method gets a 405 page. Because only one connection is handled at a time, run
 * can store the client in the fields clientHost and clientAddress, which logRequest and the
 * /testbattery branch then read. stop ends the loop by closing the server socket.
 */
package com.galberio.server;

import com.galberio.VirtualUps;
import com.wws.util.ConfigFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

public class WebServer implements LogMessage, Runnable {
    /**
     * Sent in the Server header as UPSWebServer/1.0.
     */
    private static String serverVersion = "1.0";

    private static String defaultContentType = "text/html";
    private static String lineEnd = "\r\n";
    /**
     * Size limit for a request head. If this many bytes arrive before the blank line, the
     * connection is closed without a reply.
     */
    private static int bufferSize = 8192;

    /**
     * Flat pairs of file extension and content type; the static block turns them into mimeTable.
     */
    private static String[] mimeTypes = {
        "txt", "text/plain", "html", defaultContentType, "htm", defaultContentType, "gif",
        "image/gif", "jpg", "image/jpg", "jpeg", "image/jpg", "class",
        "application/octet-stream"};

    private static Hashtable<String, String> mimeTable = new Hashtable<String, String>();
    /**
     * Both counters grow only in logRequest, by one request and by the logged body length.
     */
    private int requestCount;
    private int bytesSent;
    /**
     * Indexed by Date.getMonth, which runs from 0 to 11.
     */
    private static String[] monthNames;
    /**
     * Set in run for each accepted connection before it is handled.
     */
    private String clientHost;
    private InetAddress clientAddress;
    /**
     * Set when run starts and cleared by stop.
     */
    private Thread serverThread = null;
    private ServerSocket serverSocket;
    /**
     * The agent's units, set by whoever starts the server; /upsNN/ pages show unit NN.
     */
    public Vector<VirtualUps> units;

    static {
        // Reads the array two entries at a time, so its length must stay even. The 14 entries give
        // 7 table entries.
        for (int i = 0; i < mimeTypes.length; i += 2) {
            mimeTable.put(mimeTypes[i], mimeTypes[i + 1]);
        }
        monthNames = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    }

    /**
     * A negative contentLength leaves out the Content-Length field.
     */
    private static MimeHeader createHeader(String contentType, int contentLength) {
        MimeHeader mh = new MimeHeader();
        mh.setField( "Date", (new Date()).toGMTString());
        mh.setField( "Server", "UPSWebServer/" + serverVersion);
        mh.setField( "Content-Type", contentType);
        if (contentLength >= 0)
            mh.setField( "Content-Length", String.valueOf(contentLength));
        return mh;
    }

    /**
     * Adds a leading zero only below 10, so 7 gives "07" and 123 stays "123".
     */
    private static String padTwoDigits(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    // escapes characters that would let request text alter the generated HTML
    private static String escapeHtml(String s) {
        // A null argument is returned unchanged. & is replaced first so the entities added by the
        // later replacements are not escaped again. For example, a<"b" becomes a&lt;&quot;b&quot;.
        if (s == null)
            return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes one access-log line in the common log layout: client, bracketed local time with zone
     * offset, request line, status and byte count.
     */
    private void logRequest(String method, String path, int status, int len) {
        Date date = new Date();
        int utcOffset = date.getTimezoneOffset(); // negated! in minutes!
        // getTimezoneOffset is the number of minutes local time is behind UTC. For an offset of
        // 300, hours is 5 and minutes 0, and the log shows "-0500".
        int offsetHours = utcOffset / 60;
        int offsetMinutes = (utcOffset - offsetHours * 60);
        log(clientHost
                        + " - - [" + padTwoDigits(date.getDate()) + "/"
                        + monthNames[date.getMonth()] + "/"
                        + (1900 + date.getYear()) + ":"
                        + padTwoDigits(date.getHours()) + ":"
                        + padTwoDigits(date.getMinutes()) + ":"
                        + padTwoDigits(date.getSeconds()) + " -"
                        + padTwoDigits(offsetHours) + padTwoDigits(offsetMinutes) + "] \""
                        + method + " " + path + " HTTP/1.0" + "\" " + status
                        + " " + len + "\n");
        requestCount += 1;
        bytesSent += len;
    }

    /**
     * This String.getBytes overload keeps only the low 8 bits of each char, so one byte goes out
     * per char.
     */
    private void writeString(OutputStream os, String s) throws IOException {
        byte[] str = new byte[s.length()];
        s.getBytes(0, str.length, str, 0);
        os.write(str);
    }

    /**
     * Writes the status line and header, then the body. An IOException, including one from
     * buildEntry, is only logged, and then no response is written. Other exceptions, such as a bad
     * unit number, pass up to run's catch.
     */
    private void handleGet(OutputStream os, String path) {
        try {

            UrlEntry ue = buildEntry(path);

            writeString(os,
                    new HttpResponse(200, "OK", ue.header).toString());
            os.write(ue.data, 0, ue.length);

            // Logs the URL that was finally served, which can differ from the one requested. For
            // example, /testbattery is logged as /command.html and /trek as an empty path.
            logRequest("GET", ue.url, 200, ue.length);

        } catch (IOException e) {
            log("Exception: " + e);
        }
    }

    /**
     * Builds a row of 25 table cells, bright green for the filled part and dark green for the
     * rest. The count is (value - min) * 25 / (max - min) in integer arithmetic: 230 on 150..280
     * gives 2000 / 130 = 15 bright cells and 10 dark ones. A value below min gives 0 bright cells.
     * A value above max gives more than 25, for example 300 gives 28 bright cells and no dark
     * ones.
     */
    private static String buildBarCells(int value, int min, int max, int cells) {
        int barLen = (value - min) * 25 / (max - min);
        if (barLen < 0)
            barLen = 0;
        String s = "";
        for (int i = 0; i < barLen; i++)
            s += "<td width=0 bgcolor=#00FF00>&nbsp;</td>";
        for (int i = barLen; i < 25; i++)
            s += "<td width=0 bgcolor=#008000>&nbsp;</td>";
        return s;
    }

    /**
     * Matches the URL against the branches in order and builds the page. A branch may rewrite url
     * and set again, which makes the loop go round and serve a different page. The HTML branches
     * put their text in content, which is packed with a text/html header at the end. The JPEG
     * branch returns early with its own header. Unit 1 is used unless the path picks another, so
     * an empty units makes elementAt(0) throw.
     */
    private UrlEntry buildEntry(String url) throws IOException {
        String fileHead = "<meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">";
        String contType = defaultContentType;
        String content = null;
        VirtualUps ups = units.elementAt(0);
        boolean again;
        do {
            again = false;
            // Needs exactly two digits at positions 4 and 5, so /ups03/ups.html picks the third
            // unit. A path such as /ups.html also starts with /ups and makes parseInt throw.
            if (url.startsWith("/ups")) {
                ups = units.elementAt(Integer.parseInt(url.substring(4, 6)) - 1);
            }
            if (url.endsWith("1024.html")) {
                content = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset rows=172,100%>"
                        + "<frame src=\"status.html\">" + "<frame src=\"ups.html\">"
                        + "</html>";
                break;
            }
            if (url.endsWith("800")) {
                content = "<html><Frameset rows=29%,71%>"
                        + "<frame src=\"status\">" + "<frame src=\"ups01\">"
                        + "</html>";
                break;
            }
            // queryParam returns "" rather than null when a name is missing, so equals is safe to
            // call. Without res=1024 the 800 wording is chosen. The ups value is echoed after HTML
            // escaping.
            if (url.startsWith("/change")) {
                String risoluzione = queryParam(url, "res");
                String quale = "Visualizza in 800";
                if (risoluzione.equals("1024"))
                    quale = "Visualizza in 1024";
                String upsNumber = queryParam(url, "ups");
                content = quale + " l'UPS " + escapeHtml(upsNumber);
                break;
            }

            // fileHead already holds the 10-second refresh and no-cache tags. Each flag colours
            // its cell: red, green or yellow when set, grey 808080 when clear. The image cell
            // loads status.jpg relative to this page, so it gets the same unit.
            if (url.endsWith("/status.html")) {
                fileHead += "<BODY bgColor=#000000 bgProperties=fixed topMargin=0 leftMargin=2><BR><CENTER><TABLE border=5 cellSpacing=1 width=100%><TR><TD align=middle bgColor=#";
                if (ups.upsOn == true)
                    fileHead += "00ff00";
                else
                    fileHead += "808080";

                fileHead += " width=20%><FONT face=Arial size=2>UPS&nbsp;On</FONT></TD><TD rowspan=4 align=middle width=20%><IMG alt=\"Status view\" src=\"status.jpg\"></td><TD align=middle bgColor=#";
                if (ups.overload == true)
                    fileHead += "ff0000";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>Overload</FONT></TD></tr><TD align=middle bgColor=#";
                if (ups.onBattery == true)
                    fileHead += "ff0000";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery</FONT><TD align=middle bgColor=#";
                if (ups.overTemperature == true)
                    fileHead += "ff0000";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>Overtemperature</FONT></TD></TR><TR><TD align=middle bgColor=#";
                if (ups.batteryLow == true)
                    fileHead += "ffff00";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>Battery&nbsp;low</FONT></TD><TD align=middle bgColor=#";
                if (ups.upsLocked == true)
                    fileHead += "ff0000";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>Lock&nbsp;UPS</FONT></TD></tr><TD align=middle bgColor=#";
                if (ups.onBypass == true)
                    fileHead += "ffff00";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>On&nbsp;Bypass</FONT></TD><td align=middle bgcolor=#";
                if (ups.replaceBattery == true)
                    fileHead += "ff0000";
                else
                    fileHead += "808080";
                fileHead += " width=\"20%\"><FONT face=Arial size=2>Replace&nbsp;Battery</FONT></TD></TR></TABLE></CENTER></BODY></HTML>";
                content = fileHead;
                break;
            }

            else if (url.endsWith("status.jpg")) {
                // Draws a 400x125 picture on a black background according to the unit's flags,
                // then encodes it as JPEG.
                BufferedImage image = new BufferedImage(400, 125, BufferedImage.TYPE_INT_RGB);

                Graphics g = image.getGraphics();

                g.setColor(Color.black);
                g.fillRect(0, 0, 400, 125);

                g.drawImage(null, 0, 2, null);

                if (ups.generalAlarm == true) {
                    g.drawImage(null, 10, 70, null);
                }
                if (ups.generalFault == true) {
                    g.drawImage(null, 10, 70, null);
                }

                // For models whose code starts with SWM008 the test is onBattery; for other models
                // it is batteryDischarging. Only for the other models does the else branch also
                // draw when the unit is not on bypass.
                if (ups.modelCode.startsWith("SWM008") ? ups.onBattery
                        : ups.batteryDischarging) {
                    g.drawImage(null, 78, 5, null);
                } else if ((!ups.modelCode.startsWith("SWM008") && !ups.onBypass)) {
                    g.drawImage(null, 78, 5, null);
                }
                if ((ups.upsOn & ups.onBattery)) {
                    g.drawImage(null,
                            0, 44, null);
                }
                if (ups.upsOn == false) {
                    g.drawImage(null, 285, 46, null);
                }
                // The then-branch is empty, so the draw at 114,46 happens when the unit is off or
                // on battery.
                if ((ups.upsOn)
                        && (!ups.onBattery)) {
                } else {
                    g.drawImage(null, 114, 46, null);
                }
                // Only one of these three draws happens. replaceBattery is checked first, then
                // batteryLow, then not on battery.
                if (ups.replaceBattery == true) {
                    g.drawImage(null, 178,
                            64, null);
                } else if (ups.batteryLow == true) {
                    g.drawImage(null, 178,
                            64, null);
                } else if (ups.onBattery == false) {
                    g.drawImage(null, 178,
                            64, null);
                }
                // A locked or switched-off unit always draws at 219,46. A unit that is on draws
                // there only while on bypass.
                if (ups.upsLocked == true) {
                    g.drawImage(null, 219,
                            46, null);
                } else if (ups.upsOn == true) {
                    if (ups.onBypass) {
                        g.drawImage(null, 219,
                                46, null);
                    }
                } else {
                    g.drawImage(null, 219, 46,
                            null);
                }
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // The JPEG byte count is used both for Content-Length and as the data length.
                ImageIO.write(image, "jpeg", jpeg);
                UrlEntry entry = new UrlEntry(url, createHeader("image/jpeg", jpeg.size()));
                entry.setData(jpeg.toByteArray(), jpeg.size());
                return entry;

            } else if (url.startsWith("/main")) {
                // This branch has no break, but again is still false, so the loop ends and this
                // content is served.
                content = "<HTML><HEAD><TITLE>UPSMON Web server</TITLE></HEAD>"
                        + "<FRAMESET cols=\"20%,80%\">"
                        + "<FRAME src=\"/\" name=\"/\"><FRAME src=\"/ups01\" name=\"ups\">"
                        + "</FRAMESET></HTML>";

            } else if (url.endsWith("/ups.html")) {
                // Frequencies are held in tenths and divided by 10 for display, so 500 shows as
                // 50.0. Voltage bars span 150-280 V, load bars 0-110 %, the battery voltage bar
                // 200-300 V and capacity 0-100 %.
                String s = "<html>";
                s += "<meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">";
                s += "<body bgcolor=#000000 text=#ffffff bgproperties=fixed topmargin=5>";

                s += "<TABLE border=0 borderColor=#c0c0c0 height=17>"
                        + "<TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>"
                        + 150
                        + "V</STRONG></FONT></th>"
                        + "<th colspan=21><FONT face=Arial size=2><STRONG>INPUT [F="
                        + (ups.inputFrequency / 10.0F)
                        + "Hz]</FONT></th>"
                        + "<th align=left colspan=3><FONT face=Arial size=1><STRONG>280"
                        + "V</STRONG></FONT></th>"
                        + "<th align=right colspan=3><FONT face=Arial size=1><STRONG>150"
                        + "V</STRONG></FONT></th>"
                        + "<th colspan=21><FONT face=Arial size=2><STRONG>BYPASS [F="
                        + (ups.bypassFrequency / 10.0F)
                        + "Hz]</FONT></th>"
                        + "<th align=left colspan=7><FONT face=Arial size=1><STRONG>280"
                        + "V</STRONG></FONT></th>";
                s += "<TR><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG>"
                        + "<EM><STRONG>"
                        + ups.inputVoltageL1
                        + "V</STRONG></EM></FONT></TD>"
                        + buildBarCells(ups.inputVoltageL1, 150, 280, 25);
                s += "<td width=20></td>"
                        + "<TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"
                        + ups.bypassVoltageL1
                        + "V</STRONG></EM></FONT></TD>"
                        + buildBarCells(ups.bypassVoltageL1, 150, 280, 25);
                // phaseType '3' or '4' adds input rows for L2 and L3. Only '4' adds the matching
                // bypass cells, so '3' shows three input phases next to a single bypass phase.
                if ((ups.phaseType == '3')
                        || (ups.phaseType == '4')) {
                    s += "</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"
                            + ups.inputVoltageL2
                            + "V</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.inputVoltageL2, 150, 280, 25);
                    if (ups.phaseType != '3') {
                        s += "<td width=20></td>"
                                + "<TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"
                                + ups.bypassVoltageL2
                                + "V</STRONG></EM></FONT></TD>"
                                + buildBarCells(ups.bypassVoltageL2, 150, 280, 25);
                    }
                    s += "</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"
                            + ups.inputVoltageL3
                            + "V</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.inputVoltageL3, 150, 280, 25);
                    if (ups.phaseType != '3') {
                        s += "<td width=20></td>"
                                + "<TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"
                                + ups.bypassVoltageL3
                                + "V</STRONG></EM></FONT></TD>"
                                + buildBarCells(ups.bypassVoltageL3, 150, 280, 25);
                    }
                }
                s += "<td width=20></td></tr></TBODY></TABLE>";

                s += "<br><TABLE border=0 borderColor=#c0c0c0 height=17>"
                        + "<TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>150"
                        + "V</STRONG></FONT></th>"
                        + "<th colspan=21><FONT face=Arial size=2><STRONG>OUTPUT [F="
                        + (ups.outputFrequency / 10.0F)
                        + "Hz]</FONT></th>"
                        + "<th align=left colspan=3><FONT face=Arial size=1><STRONG>280"
                        + "V</STRONG></FONT></th>"
                        + "<th align=right colspan=2><FONT face=Arial size=1><STRONG>0%</STRONG></FONT></th>"
                        + "<th colspan=22><FONT face=Arial size=2><STRONG>LOAD</FONT></th>"
                        + "<th align=left colspan=8><FONT face=Arial size=1><STRONG>110%</STRONG></FONT></th>";

                s += "<TR><TD width=10%><FONT face=Arial  size=2><STRONG>L1=&nbsp;</STRONG>"
                        + "<EM><STRONG>"
                        + ups.outputVoltageL1
                        + "V</STRONG></EM></FONT></TD>"
                        + buildBarCells(ups.outputVoltageL1, 150, 280, 25);
                s += "<td width=20></td><TD width=10%><FONT face=Arial size=2>"
                        + "<STRONG>L1=&nbsp;</STRONG><EM><STRONG>" + ups.loadL1 + "%</STRONG></EM></FONT></TD>"
                        + buildBarCells(ups.loadL1, 0, 110, 25);
                // Output and load rows for L2 and L3 appear only for phaseType '2' or '4'.
                if ((ups.phaseType == '2')
                        || (ups.phaseType == '4')) {
                    s += "</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"
                            + ups.outputVoltageL2
                            + "V</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.outputVoltageL2, 150, 280, 25);
                    s += "<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"
                            + ups.loadL2
                            + "%</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.loadL2, 0, 110, 25);
                    s += "</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"
                            + ups.outputVoltageL3
                            + "V</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.outputVoltageL3, 150, 280, 25);
                    s += "<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"
                            + ups.loadL3
                            + "%</STRONG></EM></FONT></TD>"
                            + buildBarCells(ups.loadL3, 0, 110, 25);
                }
                s += "<td width=20></td></TR></TBODY></TABLE>";

                // The cast applies before the division. A batteryVoltage of 2705 is shown as 270.5
                // V, and the bar gets 270, which fills (270 - 200) * 25 / 100 = 17 cells.
                s += "<br><TABLE border=0 borderColor=#c0c0c0 height=35><th></th>"
                        + "<th colspan=24><FONT face=Arial size=2><STRONG>BATTERY</FONT></TD></th>"
                        + "<TBODY><TR><TD width=10%><FONT face=Arial size=2><STRONG>Voltage=&nbsp;</STRONG>"
                        + "<EM><STRONG>"
                        + (ups.batteryVoltage / 10.0F)
                        + "V</STRONG></EM></FONT></TD>"
                        + buildBarCells((int) ups.batteryVoltage / 10, 200, 300, 25);
                s += "<td align=center rowspan=2 width=50%><table border=2 cellSpacing=1><td><FONT face="
                        + "Arial size=2><STRONG>&nbsp;&nbsp;Autonomy&nbsp;time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                        + "</STRONG ></FONT></td><td width=60 align=center height=40 bgcolor=#00ff00>"
                        + "<FONT face=Arial color=#000000 size=2><STRONG>" + ups.autonomyMinutes + " min"
                        + "</STRONG></FONT></td></table></td>"
                        + "</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>Capacity=&nbsp;</STRONG>"
                        + "<EM><STRONG>"
                        + ups.batteryCapacity
                        + "%</STRONG></EM></FONT></TD>"
                        + buildBarCells(ups.batteryCapacity, 0, 100, 25);

                s += "</TBODY></TABLE><br></DIV></BODY></HTML>";
                content = s;
                break;

            } else if (url.startsWith("/testbattery")) {
                // The ups value is 1-based, as on the command page. A missing or non-numeric value
                // makes parseInt throw, and a value outside 1..units.size() makes elementAt throw.
                // Request 5 is sent only when the client is on the manager list. In every case the
                // loop then serves /command.html, so the reply looks the same whether or not the
                // test was sent.
                int upsNumber = Integer.parseInt(queryParam(url, "ups"));
                ups = units.elementAt(upsNumber - 1);
                if (isManager(clientAddress))
                    ups.getConnection().sendRequest( 5);
                url = "/command.html";
                again = true;
            }

            else if (url.startsWith("/shutdown")) {
                // Builds a page that echoes the escaped timetoshutdown value, plus an extra line
                // when reboot=yes. No command is sent to any unit.
                String s = "<html><title>UPSMON Web server</title><head><h1>UPSMON Web server</h1></head><body>";
                s += "Ci sei cascato, vero? Pensavi che facessi lo shutdown "
                        + escapeHtml(queryParam(url, "timetoshutdown")) + "?</p>";

                if (queryParam(url, "reboot").equals("yes")) {
                    s += "E magari che facessi il reboot, eh?</p>";
                }
                content = s + "Torna <a href=\"/\">indietro</a>.</body></html>";
                break;
            } else if (url.startsWith("/trek")) {
                // An empty URL matches none of the branches, so the next pass serves the default
                // frameset.
                url = "";
                again = true;
            } else if (url.startsWith("/menu.html")) {
                content = "<font face=Arial size=3><title>UPSMON Web server</title>UPSMON &reg;<br>&copy; 2002 UPS&nbsp;Manufacturing</html>";
            } else if (url.startsWith("/list.html")) {
                // Links are numbered from 01 so that they match the two-digit parse of /upsNN
                // above. A hundredth unit would get ups100, which that parse reads as 10.
                String s = "<font face=Arial size=2><ol>";
                Enumeration e = units.elements();
                int i = 1;
                while (e.hasMoreElements()) {
                    VirtualUps unit = (VirtualUps) e.nextElement();
                    s += "<li><a " + "href=\"ups" + padTwoDigits(i++)
                            + "/1024.html\" target=\"ups\">" + unit.model + "</a>";
                }
                content = s + "</ol>";
            } else if (url.startsWith("/command")) {
                // Option values are 1-based positions in units, the numbers /testbattery expects.
                String s = "<html>"
                        + "<a href=\"/testbattery?ups=1\"> Test Batteria</a>"
                        + "<FORM ACTION=\"testbattery\">UPS: <SELECT NAME=\"ups\">";

                Enumeration e = units.elements();
                int i = 1;
                while (e.hasMoreElements()) {
                    VirtualUps unit = (VirtualUps) e.nextElement();
                    s += "<OPTION VALUE=\"" + i++ + "\"> " + unit.model;
                }

                content = s + "</SELECT>" + "<INPUT TYPE=\"submit\" VALUE=\"Test battery\"></FORM>";
            } else {
                // Any other path, including /, gets the frameset of menu, unit list, command page
                // and an empty frame named ups.
                content = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset cols=156,100%>"
                        + "<frameset rows=88,40%,40%><Frame src=\"menu.html\">"
                        + "<frame src=\"list.html\" name= \"list\">"
                        + "<frame src=\"command.html\"></frameset>"
                        + "<frame name=\"ups\"></html>";
            }
        } while (again);
        // The length is counted in chars, which matches the byte count only while the page is
        // plain ASCII.
        UrlEntry entry = new UrlEntry(url, createHeader(contType, content.length()));
        entry.setData(content.getBytes(), content.length());
        return entry;
    }

    /**
     * Finds the first occurrence of the name anywhere in the string, even inside a path or another
     * name, and skips it plus one character for '='. It cuts at the next '&' and turns '+' into
     * spaces, with no percent-decoding. For "/change?res=1024&ups=2", "res" gives "1024" and "ups"
     * gives "2". A missing name gives "". A name at the very end, with no character after it,
     * makes substring throw.
     */
    private static String queryParam(String s, String param) {
        int keyPos = s.indexOf(param);
        if (keyPos < 0)
            return "";
        s = s.substring(keyPos + param.length() + 1);
        int ampPos = s.indexOf('&');
        if (ampPos > 0)
            s = s.substring(0, ampPos);
        return s.replace('+', ' ');
    }

    /**
     * Reads the request one byte at a time. CRs are dropped before they are stored, so CRLF and LF
     * line ends both work. The head ends at the first empty line, and the final LF is not kept. If
     * the stream ends or the buffer fills first, the streams are closed with no reply.
     */
    private void handleConnection(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream os = socket.getOutputStream();
        byte[] buf = new byte[bufferSize];
        int i = 0, n;
        String request = null;
        while ((n = in.read()) != -1) {

            switch (n) {
                // The breaks inside the switch leave only the switch; the check below request is
                // what ends the loop.
                case 10: // LF
                    // an empty line (two LFs in a row) ends the request head
                    if (i > 0 && buf[i - 1] == n) {
                        // This String constructor uses each byte as a char with a zero high byte.
                        request = new String(buf, 0, 0, i);
                        break;
                    } else
                        break;
                case 13: // CR
                    continue;
                default:
                    break;
            }
            if (request != null)
                break;
            if (i >= buf.length)
                break;
            buf[i++] = (byte) n;
        }

        if (request == null) {
            in.close();
            os.close();
            return;
        }

        String method, path, mimeheadersString;
        // A request line without two spaces makes substring throw. The exception is caught and
        // logged in run, and the connection gets no reply.
        int firstSpace = request.indexOf(' '), secondSpace = request.indexOf(
                ' ', firstSpace + 1), linefeed = request.indexOf('\n');
        method = request.substring(0, firstSpace);
        path = request.substring(firstSpace + 1, secondSpace);

        mimeheadersString = request.substring(linefeed + 1);
        new MimeHeader(mimeheadersString);
        // The method name is matched without regard to case. Any other method gets a 405 page that
        // shows the escaped method name, and the log line records "GET" with the actual method in
        // the path position and 0 bytes.
        if (method.equalsIgnoreCase("get")) {
            handleGet(os, path);
        } else {
            int statuscode = 405;
            String reason = "Method Not Allowed";
            String cont = "<body>" + lineEnd + "<h1>" + statuscode + " "
                    + reason + "</h1>" + lineEnd;
            if (method != null)
                cont += "Error when fetching URL: " + escapeHtml(method) + lineEnd;
            cont += "</body>" + lineEnd;
            MimeHeader mh = createHeader(defaultContentType, cont.length());
            HttpResponse hr = new HttpResponse(statuscode, reason, mh);
            logRequest("GET", method, statuscode, 0);
            writeString(os, hr + cont);
        }
        in.close();
        os.close();
    }

    @Override
    public void run() {
        // Stores the thread that runs the loop, so stop can clear it.
        serverThread = Thread.currentThread();
        try {
            // the port of the agent's settings ([Network] HTTPPort of upsmon.ini), 8080 if none
            String setting = new ConfigFile("upsmon.ini").getValue("Network", "HTTPPort");
            // A missing or empty setting means port 8080. A non-numeric one throws
            // NumberFormatException, which the IOException handler below does not catch, so run
            // ends.
            int port = setting.equals("") ? 8080 : Integer.parseInt(setting);
            serverSocket = new ServerSocket(port);
            log("Web server on port " + port);
            // Each connection is handled to the end before the next accept. Per-connection
            // exceptions are logged, and the socket is always closed in finally.
            while (true) {
                Socket socket = serverSocket.accept();
                try {
                    clientAddress = socket.getInetAddress();
                    clientHost = clientAddress.getHostName();
                    handleConnection(socket);
                } catch (Exception e) {
                    log("Exception: " + e);
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // Reached when accept fails, including after stop has closed the socket.
            log("accept loop IOException: " + e + "\n");
        }
    }

    /**
     * The server socket is created in run, so this must only be called after run has opened it.
     */
    public synchronized void stop() throws IOException {
        // closing the socket ends the accept loop (a thread blocked in accept does not stop)
        serverSocket.close();
        serverThread = null;
        log("Stopped at " + new Date() + "\n");
    }

    /** Whether the client is one of the managers of the agent's access list ([Java Acl] serverlist of jupsmon.ini). */
    static boolean isManager(InetAddress client) throws IOException {
        StringTokenizer managers = new StringTokenizer(new ConfigFile("jupsmon.ini").getString("Java Acl", "serverlist"), "/");
        while (managers.hasMoreTokens()) {
            if (InetAddress.getByName(managers.nextToken()).equals(client))
                return true;
        }
        return false;
    }

    @Override
    public final void log(String s) {
        System.out.println(s);
    }
}
