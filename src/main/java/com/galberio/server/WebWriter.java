/*
 * Serves a small HTTP/1.0 status site for the agent's UPS units, one connection at a time, on the
 * thread that calls run(). run() takes the port from upsmon.ini and accepts sockets;
 * handleConnection reads the request head, sends GET to handleGet and answers any other method
 * with a 405 page. handleGet asks resolveUrl for a UrlEntry, writes its header and body, and logs
 * a common-log style line. Each HTML page or JPEG is built anew on every request from the
 * VirtualUps fields in units. clientHost and clientAddress are set for each connection before it
 * is handled, and stop() closes the listening socket to end the accept loop.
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
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Runnable, so the accept loop can be started on its own thread; LogMessage is met by log(), which
 * prints to standard output.
 */
public class WebWriter implements Runnable,LogMessage {
    private static String serverVersion="1.0";
    private static String defaultContentType="text/html";
    /**
     * CRLF line ending used inside the 405 error body.
     */
    private static String newline="\r\n";
    /**
     * Caps the request line plus headers that handleConnection will buffer, in bytes; a longer
     * head is dropped without a reply.
     */
    private static int bufferSize=8192;
    /**
     * Flat pairs of file extension then content type, so the length must stay even for the static
     * loader below.
     */
    private static String mimeTable[]={
        "txt","text/plain","html",defaultContentType,"htm","text/html","gif","image/gif","jpg","image/jpg","jpeg",
        "image/jpg","class","application/octet-stream"
    };
    private static Hashtable<String, String> mimeTypes=new Hashtable<String, String>();
    /**
     * Both counters grow only in logRequest, by one request and by the logged body size.
     */
    private int requestCount;
    private int bytesSent;
    private static String monthNames[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Per-connection values that run() overwrites before each handleConnection call; logRequest
     * and the manager check read them.
     */
    private String clientHost;
    private InetAddress clientAddress;
    private Thread serverThread;
    private ServerSocket server;
    // the agent's units, set by whoever starts the writer
    public Vector<VirtualUps> units;
    static {
        // Steps by two so each extension at i maps to the type at i+1.
        for(int i=0;i<mimeTable.length;i+=2) {
            mimeTypes.put(mimeTable[i], mimeTable[i+1]);
        }
    }
    /**
     * Builds the common response fields; a negative content_length leaves Content-Length out,
     * while zero still writes it.
     */
    private static MimeHeader createHeader(String con_type,int content_length) {
        MimeHeader hdr=new MimeHeader();

        hdr.addField("Date",(new Date()).toGMTString());
        hdr.addField("Server","UPSWebServer/"+serverVersion);
        hdr.addField("Content-Type", con_type);

        if(content_length>=0) {
            hdr.addField("Content-Length",String.valueOf(content_length));
        }

        return hdr;
    }
    /**
     * Left-pads with one zero, so 7 gives "07" and 12 stays "12".
     */
    private static String padTwoDigits(int n) {
        return (n<10 ? "0" : "")+n;
    }
    /**
     * Replaces & first, so the entities produced by the later replacements are not escaped again;
     * "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String text) {
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }
    /**
     * Writes one access-log line from the local time fields of java.util.Date and adds size to
     * bytesSent.
     */
    private void logRequest(String req_type,String url,int error_code,int size) {
        Date d=new Date();
        // getTimezoneOffset is in minutes and positive west of UTC: an offset of 300 gives hours 5
        // and minutes 0, printed as "-0500".
        int timezone=d.getTimezoneOffset();
        int hours=timezone / 60;
        log(clientHost+" - - ["+padTwoDigits(d.getDate())+"/"+monthNames[d.getMonth()]+"/"+(1900+d.getYear())+":"+padTwoDigits(d.getHours())+":"+padTwoDigits(d.getMinutes())+":"+padTwoDigits(d.getSeconds())+" -"+padTwoDigits(hours)+padTwoDigits((timezone-(hours*60)))+"] \""+req_type+" "+url+" HTTP/1.0\" "+error_code+" "+size+"\n");
        requestCount++;
        bytesSent+=size;
    }
    /**
     * The deprecated getBytes form keeps only the low eight bits of each char, so exactly one byte
     * is written per character.
     */
    private void writeString(OutputStream out,String str) throws IOException {
        byte b[]=new byte[str.length()];

        str.getBytes(0,b.length,b,0);
        out.write(b);
    }
    /**
     * Status line and header go out first, then the body bytes from the entry; an IOException
     * while writing is logged and the request is not counted.
     */
    private void handleGet(OutputStream out,String url) {
        try {
            UrlEntry entry=resolveUrl(url);
            MimeHeader hdr=entry.header;

            writeString(out,(new HttpResponse(200,"OK",hdr)).toString());
            out.write(entry.data,0,entry.length);
            // entry.url is the URL after any rewrite in resolveUrl, so a /testbattery request is
            // logged as /command.html.
            logRequest("GET",entry.url,200,entry.length);
        } catch(IOException x) {
            log("Exception: "+x);
        }
    }
    /**
     * Returns 25 table cells: bright green cells for the scaled value, followed by dark green
     * cells up to the 25th.
     */
    private static String buildBar(int value,int min,int max,int cells) {
    	 // Scales the value into 25 steps with integer division: value 215 on 150..280 gives
    	 // (65*25)/130 = 12 bright cells and 13 dark; values below min give a negative length,
    	 // clamped to 0.
    	 int barLen = ((value-min) * 25) / (max - min);
    	 if (barLen < 0) {
    		 barLen = 0;
    	 }
    				
    	 // Start
    	 String block = "";
    	 for (int i=0; i<barLen; i++) {
    		 block = block + "<td width=0 bgcolor=#00FF00>&nbsp;</td>";
    	 }
    	 // End
    	 for (; barLen<25; barLen++) {
 			block = block + "<td width=0 bgcolor=#008000>&nbsp;</td>";
    	 }
    				
    	 return block;
    }
    /**
     * Picks a page by testing url against the branches in order, so the first match wins; text
     * pages fall through to the shared header and body code at the end, while the JPEG branch
     * returns its own entry.
     */
    private UrlEntry resolveUrl(String url) throws IOException {
        String con_type=defaultContentType;
        String out="";
        UrlEntry entry;

        entry=null;

        // "/testbattery" and "/trek" rewrite the URL and resolve it again
        while(true) {
        // Unit 1 is the default, so units must hold at least one element before any request is
        // served.
        VirtualUps ups = units.elementAt(0);

        if(url.startsWith("/ups")) {
        	 // Characters 4 and 5 are a two-digit, 1-based unit number: "/ups02/status.html" gives
        	 // 2, so index 1. The relative frame links in the 1024 page therefore stay under the
        	 // same /upsNN prefix and show the same unit.
        	 ups = units.elementAt(Integer.parseInt(url.substring(4,6))-1);
        }
        
        // Tested before the /ups branches below, so "/ups01/1024.html" yields the frameset and not
        // a status page.
        if(url.endsWith("1024.html")) {
        	out="<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset rows=172,100%><frame src=\"status.html\"><frame src=\"ups.html\"></html>";
        } else if(url.endsWith("800")) {
        	out="<html><Frameset rows=29%,71%>"+
        			"<frame src=\"status\">"+
        			"<frame src=\"ups01\"></html>";
        } else if(url.startsWith("/change")) {
        	// Only the exact res value "1024" selects the first text; an absent res gives "" and
        	// the second.
        	out = getParam(url, "res").equals("1024") ? "Visualizza in 1024" : "Visualizza in 800";
        	out = out + " l'UPS " + escapeHtml(getParam(url, "ups"));
        } else if(url.endsWith("/status.html")) {
        	String icon;
        	
        	// The page reloads itself every 10 seconds. Each flag below sets its cell grey
        	// (#808080) when false and red, yellow or green when true.
        	out = "<meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><BODY bgColor=#000000 bgProperties=fixed topMargin=0 leftMargin=2><BR><CENTER><TABLE border=5 cellSpacing=1 width=100%>"+
        		  "<TR>";

        	// Primo campo

        	if(ups.upsOn) {
        		icon = "#00ff00";
        	} else {
        		icon = "#808080";
        	}
        	out = out + "<TD align=middle bgColor=" + icon + " width=20%><FONT face=Arial size=2>UPS&nbsp;On</FONT></TD>";
        		
        	// Campo Min

        	out = out + "<TD rowspan=4 align=middle width=20%><IMG alt=\"Status view\" src=\"status.jpg\"></td>";
        	
        	// Terzo Campo
        	
        	if(ups.overload) {
        		icon = "#ff0000";
        	} else {
        		icon = "#808080";
        	}
			out = out+"<TD align=middle bgColor=" + icon + " width=\"20%\"><FONT face=Arial size=2>Overload</FONT></TD></tr>";
        	
        	// Quarto Campo
        	
			out = out+"<TD align=middle bgColor=";
			if (ups.onBattery) {
				icon = "#ff0000";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery</FONT>";

			// Quinto Campo

			out = out+"<TD align=middle bgColor=";
			if (ups.overTemperature) {
				icon = "#ff0000";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>Overtemperature</FONT></TD></TR>";
							
			// Secondo Campo
							
			out = out+"<TR><TD align=middle bgColor=";
			if (ups.batteryLow) {
				icon = "#ffff00";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>Battery&nbsp;low</FONT></TD>";
							
			// Sesto Campo

			out = out+"<TD align=middle bgColor=";
			if (ups.upsLocked) {
				icon = "#ff0000";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>Lock&nbsp;UPS</FONT></TD></tr>";
							
			// Settimo Campo
							
			out = out+"<TD align=middle bgColor=";
			if (ups.onBypass) {
				icon = "#ffff00";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Bypass</FONT></TD>";
							
			/* ottavo campo */
			out = out+"<td align=middle bgcolor=";
			if (ups.replaceBattery) {
				icon = "#ff0000";
			} else {
				icon = "#808080";
			}
			out = out+icon+" width=\"20%\"><FONT face=Arial size=2>Replace&nbsp;Battery</FONT></TD></TR></TABLE></CENTER></BODY></HTML>";
        } else if(url.endsWith("status.jpg")) {
        	Graphics g;
        	
        	// Renders a fixed 400x125 RGB image filled with black, then encodes it as JPEG in
        	// memory.
        	BufferedImage image=new BufferedImage(400,125,BufferedImage.TYPE_INT_RGB);
        	g=image.getGraphics();

        	// black rectangle
        	g.setColor(Color.black);
        	g.fillRect(0,0,400,125);
            		
        	g.drawImage(null,0,2,null);
            	
        	if(ups.inputFault) {
        		g.drawImage(null,10,70,null);
        	}
        	if(ups.inputAlarm) {
        		g.drawImage(null,10,70,null);
        	}
            	
        	if(ups.model.startsWith("SWM008") ? ups.onBattery : ups.batteryDischarging) {
        		g.drawImage(null,78,5,null);
        	} else if(!ups.model.startsWith("SWM008") && !ups.onBypass) {
        		g.drawImage(null,78,5,null);
        	}

        	if((ups.upsOn) & (ups.onBattery)) {
        		g.drawImage(null,0,44,null);
        	}
            if(!ups.upsOn) {
            	g.drawImage(null,285,46,null);
            }
        	if(!ups.upsOn || ups.onBattery) {
        		g.drawImage(null,114,46,null);
            }
            if(ups.replaceBattery) {
            	g.drawImage(null,178,64,null);
            } else {
            	if(ups.batteryLow) {
            		g.drawImage(null,178,64,null);
            	} else {
            		if(!ups.onBattery) {
            			g.drawImage(null,178,64,null);
            		}
            	}
            }
            if(ups.upsLocked) {
            	g.drawImage(null,219,46,null);
            } else {
            	if(ups.upsOn) {
            		if(ups.onBypass)
            		{
            			g.drawImage(null,219,46,null);
            		}
            		}
            		else
            		{
            			g.drawImage(null,219,46,null);
            	}
            }
            g.dispose();
            	
            ByteArrayOutputStream jpeg=new ByteArrayOutputStream();
            // The byte count of the encoded stream is used both for Content-Length and for the
            // entry's data length.
            ImageIO.write(image,"jpeg",jpeg);
            MimeHeader header = createHeader("image/jpeg", jpeg.size());
            entry=new UrlEntry(url,header);
            entry.setData(jpeg.toByteArray(),jpeg.size());

            // Returns directly because the body is binary and must not go through the text path at
            // the end of the method.
            return entry;
        } else if(url.startsWith("/main")) {
        	out = "<HTML><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><FRAMESET cols=\"20%,80%\"><FRAME src=\"/\" name=\"/\"><FRAME src=\"/ups01\" name=\"ups\"></FRAMESET></HTML>";
        } else if(url.endsWith("/ups.html")) {
        	// Frequencies are held in tenths of a hertz and shown divided by 10, so 500 prints as
        	// 50.0Hz. Voltage bars use a 150..280 scale and load bars 0..110.
        	out = "<html><meta http-equiv=\"REFRESH\" content=\"10\"><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><body bgcolor=#000000 text=#ffffff bgproperties=fixed topmargin=5>"+
        		"<TABLE border=0 borderColor=#c0c0c0 height=17><TBODY>"+
        		"<th align=right colspan=3><FONT face=Arial size=1><STRONG>"+
        		150 +
        		"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>INPUT [F="+
        		(ups.inputFrequency/10.0f)+
        		"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+
        		"280"+
        		"V</STRONG></FONT></th><th align=right colspan=3><FONT face=Arial size=1><STRONG>"+
        		"150"+
        		"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>BYPASS [F="+
        		(ups.bypassFrequency/10.0f)+
        		"Hz]</FONT></th><th align=left colspan=7><FONT face=Arial size=1><STRONG>"+
        		"280"+
        		"V</STRONG></FONT></th>"+
        		"<TR><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+
        		ups.inputVoltageL1+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.inputVoltageL1,150,280,25)+
        		"<td width=20></td>"+
        		"<TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+
        		ups.bypassVoltageL1+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.bypassVoltageL1,150,280,25);
        	
        	// Phase types '3' and '4' add input rows for L2 and L3; bypass cells for those phases
        	// are added only when the type is not '3'.
        	if((ups.phaseType=='3') || (ups.phaseType=='4')) {
        		out = out+
        		"</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+
        		ups.inputVoltageL2+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.inputVoltageL2,150,280,25);
        	
        		// Inside this branch the type is '3' or '4', so this test passes only for '4'.
        		if(ups.phaseType!='3') {
        			out = out+
        			"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+
        			ups.bypassVoltageL2+
        			"V</STRONG></EM></FONT></TD>"+
        			buildBar(ups.bypassVoltageL2,150,280,25);
        		}
        		out = out+
        		"</TR><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+
        		ups.inputVoltageL3+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.inputVoltageL3,150,280,25);
        	
        		if(ups.phaseType!='3') {
        			out = out+
        			"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+
        			ups.bypassVoltageL3+
        			"V</STRONG></EM></FONT></TD>"+
        			buildBar(ups.bypassVoltageL3,150,280,25);
        		}
        	}
        	out = out+
        		"<td width=20></td></tr></TBODY></TABLE><br><TABLE border=0 borderColor=#c0c0c0 height=17>"+
        		"<TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>"+
        		"150"+
        		"V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>OUTPUT [F="+
        		(ups.outputFrequency/10.0f)+
        		"Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>"+
        		"280"+
        		"V</STRONG></FONT></th><th align=right colspan=2><FONT face=Arial size=1><STRONG>0%</STRONG></FONT></th>"+
        		"<th colspan=22><FONT face=Arial size=2><STRONG>LOAD</FONT></th>"+
        		"<th align=left colspan=8><FONT face=Arial size=1><STRONG>110%</STRONG></FONT></th>"+
        		"<TR><TD width=10%><FONT face=Arial  size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+
        		ups.outputVoltageL1+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.outputVoltageL1,150,280,25)+
        		"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L1=&nbsp;</STRONG><EM><STRONG>"+
        		ups.loadL1+
        		"%</STRONG></EM></FONT></TD>"+
        		buildBar(ups.loadL1,0,110,25);
        				
        	// Output and load rows for L2 and L3 appear only for phase types '2' and '4'.
        	if((ups.phaseType=='2') || (ups.phaseType=='4')) {
        		out = out+
        		"</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+
        		ups.outputVoltageL2+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.outputVoltageL2,150,280,25)+
        		"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L2=&nbsp;</STRONG><EM><STRONG>"+
        		ups.loadL2+
        		"%</STRONG></EM></FONT></TD>"+
        		buildBar(ups.loadL2,0,110,25)+
        		"</tr><TR><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+
        		ups.outputVoltageL3+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar(ups.outputVoltageL3,150,280,25)+
        		"<td width=20></td><TD width=10%><FONT face=Arial size=2><STRONG>L3=&nbsp;</STRONG><EM><STRONG>"+
        		ups.loadL3+
        		"%</STRONG></EM></FONT></TD>"+
        		buildBar(ups.loadL3,0,110,25);
        	}
        
        	// Battery voltage is also in tenths: 2450 shows 245.0V, and its bar uses 245 on a
        	// 200..300 scale, giving (45*25)/100 = 11 bright cells. Capacity uses a 0..100 scale.
        	out = out+"<td width=20></td></TR></TBODY></TABLE>"+
        		"<br><TABLE border=0 borderColor=#c0c0c0 height=35><th></th><th colspan=24><FONT face=Arial size=2>"+
        		"<STRONG>BATTERY</FONT></TD></th><TBODY><TR><TD width=10%><FONT face=Arial size=2>"+
        		"<STRONG>Voltage=&nbsp;</STRONG><EM><STRONG>"+
        		(ups.batteryVoltage/10.0f)+
        		"V</STRONG></EM></FONT></TD>"+
        		buildBar((int)ups.batteryVoltage/10,200,300,25)+
        		"<td align=center rowspan=2 width=50%>"+
        		"<table border=2 cellSpacing=1><td><FONT face=Arial size=2>"+
        		"<STRONG>&nbsp;&nbsp;Autonomy&nbsp;time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</STRONG >"+
        		"</FONT></td><td width=60 align=center height=40 bgcolor=#00ff00><FONT face=Arial color=#000000 size=2>"+
        		"<STRONG>"+ups.autonomyMinutes+
        		" min</STRONG></FONT></td></table></td></TR>"+
        		"<TR><TD width=10%><FONT face=Arial size=2><STRONG>Capacity=&nbsp;</STRONG><EM><STRONG>"+
        		ups.batteryCapacity+
        		"%</STRONG></EM></FONT></TD>"+
        		buildBar(ups.batteryCapacity,0,100,25)+
        		"</TBODY></TABLE><br></DIV></BODY></HTML>";
        } else if(url.startsWith("/testbattery")) {
            // the UPS index in the request is 1-based
        	VirtualUps target = units.elementAt(Integer.parseInt(getParam(url, "ups"))-1);
            // The request goes to the unit's connection only when WebServer.isManager accepts the
            // client address; other clients get the same reply and nothing is sent.
            if(WebServer.isManager(clientAddress)) {
                target.getConnection().sendRequest(5);
            }

            // Rewrites the URL and loops, so the reply to a test request is the command page,
            // built with unit 1 as the default.
            url="/command.html";
            continue;
        }  else if(url.startsWith("/shutdown")) {
        	// Builds a reply page that echoes the escaped timetoshutdown value; no request goes to
        	// any unit in this branch.
        	String param = getParam(url, "timetoshutdown");
        	out="<html><title>UPSMON Web server</title><head><h1>UPSMON Web server</h1></head><body>Ci sei cascato, vero? Pensavi che facessi"+
        		" lo shutdown " + escapeHtml(param) + "?</p>";
        	param = getParam(url, "reboot");
        	// Only the exact value "yes" adds the reboot sentence; a missing parameter gives "".
        	if(param.equals("yes")) {
        		out = out+"E magari che facessi il reboot, eh?</p>";
            		}
        	out = out+"Torna <a href=\"/\">indietro</a>.</body></html>";
        } else if(url.startsWith("/trek")) {
        	// An empty URL matches none of the tests, so the next pass serves the top-level
        	// frameset from the final else.
        	url = "";
        	continue;
        } else if(url.startsWith("/menu.html")) {
        	out="<font face=Arial size=3><title>UPSMON Web server</title>UPSMON &reg;<br>&copy; 2002 UPS&nbsp;Manufacturing</html>";
        } else if(url.startsWith("/list.html")) {
        	out="<font face=Arial size=2><ol>";
        	int n=0;
        	// n counts from 0, so each link is to the 1-based two-digit path: the first unit gets
        	// "ups01/1024.html", which the /ups parsing above maps back to index 0.
        	for (Enumeration e = units.elements() ; e.hasMoreElements() ; n++) {
        	    VirtualUps unit = (VirtualUps)e.nextElement();
        	    out = out+"<li><a href=\"ups"+padTwoDigits(n+1)+"/1024.html\" target=\"ups\">"+unit.model
        	    +"</a>";
        	}
        	
        	out = out+"</ol>";
            
        } else if(url.startsWith("/command")) {
        	out="<html><a href=\"/testbattery?ups=1\"> Test Batteria</a><FORM ACTION=\"testbattery\">UPS: <SELECT NAME=\"ups\">";
        	int n=0;
        	// Option values are 1-based like the index that /testbattery expects, and the form
        	// submits to the relative testbattery URL.
        	for (Enumeration e = units.elements() ; e.hasMoreElements() ; ) {
        	    VirtualUps unit = (VirtualUps)e.nextElement();

        	    out=out+"<OPTION VALUE=\""+(++n)+"\"> "+unit.model;
        		}
        		out=out+"</SELECT><INPUT TYPE=\"submit\" VALUE=\"Test battery\"></FORM>";
        }
        else {
        	out = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset cols=156,100%><frameset rows=88,40%,40%><Frame src=\"menu.html\"><frame src=\"list.html\" name= \"list\"><frame src=\"command.html\"></frameset><frame name=\"ups\"></html>";
        	
        }
        break;
        }

        // Content-Length counts chars, which matches the bytes from getBytes only while the page
        // stays single-byte in the platform charset.
        MimeHeader header=createHeader(con_type,out.length());

        entry=new UrlEntry(url,header);
        entry.setData(out.getBytes(),out.length());
        return entry;
    }
    /**
     * Example: "/change?res=1024&ups=2" with "res" gives "1024". One character after the name is
     * skipped as the '=', and a name not found gives "".
     */
    private static String getParam(String url,String param_name) {
    	// value after "name=" up to the next '&', with '+' turned into spaces
    	int param_idx=url.indexOf(param_name);
    	if (param_idx<0) {
    		return "";
    	}
    	String param=url.substring(param_idx+param_name.length()+1);
    	int ampers=param.indexOf('&');
    	// Cuts at the next '&' when there is one, so the last parameter in the URL runs to the end
    	// of the string.
    	if (ampers>0) {
    		param=param.substring(0,ampers);
    	}
    	param=param.replace('+',' ');
    	return param;
    }
    /**
     * Reads the request head one byte at a time until a blank line, then splits out method, URL
     * and header text. The streams are closed on every path out of this method, and run() closes
     * the socket as well.
     */
    private void handleConnection(Socket s) throws IOException {
        InputStream in=s.getInputStream();
        OutputStream out=s.getOutputStream();

        byte buffer[]=new byte[bufferSize];
        int pos,c;
        String req_line=null;
        String cmd,url,hdr;

        pos=0;
        read_loop:
        while(true) {
            // End of stream before the blank line discards the request, and both streams are
            // closed without a reply.
            c=in.read();

            if(c==-1) {
                req_line=null;
                break;
            }

            switch(c) {
            case '\n':
                // an empty line ends the request headers
                if(pos>0 && buffer[pos-1]==c) {
                    // Carriage returns were never stored, so "\r\n\r\n" arrives here as two
                    // newlines; req_line keeps one trailing '\n', and the deprecated constructor
                    // turns each byte into a char with a zero high byte.
                    req_line=new String(buffer,0,0,pos);
                    break read_loop;
                }
                
                break;

            case '\r':
                continue;
            }

            // A head that fills all bufferSize bytes without a blank line is dropped the same way
            // as end of stream.
            if(pos>=buffer.length) {
                req_line=null;
                break;
            }

            buffer[pos++]=(byte)c;
        }

        if(req_line==null) {
            in.close();
            out.close();
            return;
        }

        // The method ends at the first space and the URL at the second; a line without two spaces
        // makes substring throw, which run() catches and logs.
        int eoc=req_line.indexOf(' ');
        int eou=req_line.indexOf(' ',eoc+1);
        int eol=req_line.indexOf('\n');

        cmd=req_line.substring(0,eoc);
        url=req_line.substring(eoc+1,eou);
        hdr=req_line.substring(eol+1);

        new MimeHeader(hdr);
        
        // The method name is compared without regard to case, so "get" and "GET" both go to
        // handleGet.
        if(cmd.equalsIgnoreCase("get")) {
            handleGet(out,url);
        } else {
        	String errorCodeText="Method Not Allowed";
            int errorCode=405;
            MimeHeader errorHeader;
            HttpResponse resp;

            // Any other method gets a small HTML 405 body that names the escaped method, sent as a
            // single string after the status line and header.
            String errorMessage="<body>"+newline
                +"<h1>"+errorCode+" "+errorCodeText+"</h1>"+newline;
            if(cmd!=null) {
                errorMessage+="Error when fetching URL: "+escapeHtml(cmd)+newline;
            }
            errorMessage+="</body>"+newline;

            errorHeader=createHeader(defaultContentType,errorMessage.length());
            resp=new HttpResponse(errorCode,errorCodeText,errorHeader);
            logRequest("GET",cmd,errorCode,0);

            writeString(out,resp+errorMessage);
        }

        in.close();
        out.close();
    }
    @Override
    public void run() {
        // Stores the thread that runs the accept loop; stop() later clears this reference.
        serverThread=Thread.currentThread();
        try {
            // the port of the agent's settings ([Network] HTTPPort of upsmon.ini), 8080 if none
            String setting=new ConfigFile("upsmon.ini").getValue("Network","HTTPPort");
            // An empty setting selects 8080; any other value must parse as an integer port.
            int port=setting.equals("") ? 8080 : Integer.parseInt(setting);
            server=new ServerSocket(port);
            log("Web server on port "+port);
                while(true) {
                    // Connections are served one after another on this thread, so a slow client
                    // holds up the ones behind it.
                    Socket s=server.accept();

                    try {
                        // Set before handling so that logRequest and the manager check see this
                        // client; getHostName may do a reverse DNS lookup.
                        clientAddress=s.getInetAddress();
                        clientHost=clientAddress.getHostName();
                        handleConnection(s);
                    } catch(Exception x) {
                        log("Exception: "+x);
                    } finally {
                        // Closes the socket even when handling throws, after which the loop waits
                        // for the next client.
                        s.close();
                    }
                }
        } catch(IOException x) {
            // Reached when accept or the server socket fails, including after stop() has closed
            // it, which ends run().
            log("accept loop IOException: "+x+"\n");
        }
    }
    public synchronized void stop() throws IOException {
        // closing the socket ends the accept loop (a thread blocked in accept does not stop)
        server.close();
        // Only the reference is cleared; ending the loop depends on the socket close above.
        serverThread=null;
        log("Stopped at "+new Date()+"\n");
    }
	@Override
	public final void log(String input) {
		// Messages go to standard output unchanged; callers add their own trailing newline where
		// they want one.
		System.out.println(input);
	}
}
