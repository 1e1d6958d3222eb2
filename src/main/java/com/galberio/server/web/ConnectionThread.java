/*
 * Serves one HTTP request per call to run: it reads the request from the socket that init stored,
 * picks a page name, writes the matching bytes back and then closes the socket. A url-encoded form
 * post is checked against the login list, and a match stores that user's name in loginName. Later
 * tree, header, desktop and node requests pass loginName to the server, which picks that user's
 * tree. A name containing a colon walks that tree and runs a command on the node it finds. Other
 * names are sent as files under html/. init must come before each run, because run uses the socket
 * and server fields that init sets.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.galberio.swing.LoginUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectionThread implements Runnable {
    private Socket socket;
    private HttpServer server;
    private InputStream input;
    /**
     * Caps the request at 10000 bytes; bytes past the cap are never stored.
     */
    private byte[] buffer = new byte[ 10000 ];
    private byte[] request;
    /**
     * Serves two roles: it replaces the request when no page is named, and it is the page returned
     * after a failed login.
     */
    private byte[] defaultPage;
    
    public ConnectionThread(){
        defaultPage = "index.htm".getBytes();
    }
    
    /**
     * HttpServer reuses one instance for every connection, so this must be called before each run.
     */
    public final void init( Socket socket, HttpServer server ) {
        this.socket = socket;
        this.server = server;
    }
    
    /**
     * Kept between runs of the shared instance, so a name set by one login stays in use for later
     * requests until another login replaces it.
     */
    private String loginName = "";
    
    @Override    
    public synchronized void run() {
        try {
            int numOfBytes = 0;
            String pageToServe;
            
            input = socket.getInputStream();
            // skip the five-byte request method prefix
            input.read();
            input.read();
            input.read();
            input.read();
            input.read();


            // the head up to its blank line, then the body of its Content-Length, however they arrive
            int headLength = -1, bodyLength = 0, c;
            // The loop stops at the end of the body, when the buffer is full or when the stream
            // ends. For a head of 200 bytes with Content-Length: 11, headLength becomes 200,
            // bodyLength becomes 11, and reading stops at 211 bytes. With no Content-Length,
            // reading stops right after the blank line.
            while ( ( headLength < 0 || numOfBytes < headLength + bodyLength ) && ( numOfBytes < buffer.length ) && ( ( c = input.read() ) != -1 ) ) {
                buffer[ numOfBytes++ ] = (byte) c;
                // The head is rebuilt and tested only when a newline arrives, so the blank line
                // "\r\n\r\n" is found no matter how the bytes are split.
                if ( headLength < 0 && c == '\n' ) {
                    String head = new String( buffer, 0, numOfBytes );
                    if ( head.endsWith( "\n\r\n" ) ) {
                        headLength = numOfBytes;
                        int lengthField = head.toLowerCase().indexOf( "content-length:" );
                        // 15 is the length of "content-length:", so the value runs from there up
                        // to that line's carriage return. The header name matches in any case
                        // because the head was lowercased. A non-numeric value throws, and the
                        // socket is then only closed.
                        if ( lengthField != -1 )
                            bodyLength = Integer.parseInt( head.substring( lengthField + 15, head.indexOf( '\r', lengthField ) ).trim() );
                    }
                }
            }
            request = new byte[ numOfBytes ];
            System.arraycopy( buffer, 0, request, 0, numOfBytes );

            // Discards bytes that have already arrived beyond what was stored; bytes that have not
            // arrived yet are not waited for.
            while ( input.available() > 0 ) {
                input.read();
            }

            String temp;
           // Form post: parse the login name and password from the body.
           temp = new String(request);
           // The whole request, headers included, is searched. For a body "LOGIN=op&PASSWORD=x1",
           // the login is "op" and the password is "x1" after trimming. Both are compared as sent,
           // without URL decoding.
           if (temp.contains("application/x-www-form-urlencoded")){
               int loginStartIndex = temp.indexOf("LOGIN=")+"LOGIN=".length();
               int loginEndIndex = temp.indexOf("&PASSWORD=");
               String loginString = temp.substring(loginStartIndex, loginEndIndex);
               String passwordString = temp.substring(loginEndIndex+"&PASSWORD=".length(), temp.length()).trim();
               boolean valid = false;               
               // The loop does not stop at a match, so when several enabled users match, the last
               // one sets loginName.
               for (LoginUser u: UPSnmp.loginUsers){
                   if (u.login.equals(loginString)&&new String(u.password).equals(passwordString)&&u.enabled){
                       valid = true;
                       loginName = u.name;
                   }
               }
               if (valid)
                   if (HttpServer.uiVersion == 2)
                       pageToServe = "v4/login.htm";
                   else
                       pageToServe = "login.htm";
               else
                   pageToServe = new String(defaultPage);
           } else {            
                // Because the first five bytes were skipped, "GET / HTTP/1.1" leaves " HTTP/1.1",
                // so index.htm is served. A non-form "POST /x" leaves "/x", which also gets
                // index.htm.
                if ( ( request[ 0 ] == ' ' ) || ( request[ 0 ] == '/' ) ) {
                    request = defaultPage;
                }
                temp = new String( request );

                int spacePosition;
                // Cuts at the first space, so "v3/header.htm HTTP/1.1" becomes "v3/header.htm".
                if ( ( spacePosition = temp.indexOf( ' ' ) ) != - 1 ) {
                    temp = temp.substring( 0, spacePosition );
                }
                System.out.println( temp );
                pageToServe = URLDecoder.decode( temp, server.charEncoding );
           }
           
            // Tests run in order: exact names, the v4/desktop prefix, a colon, "..", and finally a
            // plain file.
            if (pageToServe.equals("tree_nodes.js"))
                socket.getOutputStream().write(server.getTreeNodes(loginName));
            else if (pageToServe.equals("v3/header.htm"))
                socket.getOutputStream().write(server.getHeaderPage(loginName));
            else if (pageToServe.startsWith("v4/desktop")) {
                // The rest of the name is the tree path, so "v4/desktop/roomA/" passes "/roomA/".
                // A null result means no node was found.
                byte[] desktop = server.getDesktopPage(loginName, pageToServe.substring("v4/desktop".length()));
                if (desktop == null)
                    sendFile("404.htm");
                else
                    socket.getOutputStream().write(desktop);
            }
            else if (pageToServe.indexOf(':')!=-1){
                // After the first eight characters, the text is split on '?' and '='. For
                // "roomA/ups1?do=view", the path is "roomA/ups1", "do" is skipped and "view" is
                // the command.
                String node = pageToServe.substring(8);
                
                StringTokenizer requestTokens = new StringTokenizer(node, "?=");
                StringTokenizer pathTokens = new StringTokenizer(requestTokens.nextToken(), "/");
                String nameToFind = null;
                SnmpTreeNode prev = null;
                // The walk starts at the user's root. prev ends as the parent of the last name
                // looked up, even when that name was not found.
                SnmpTreeNode curNode = HttpServer.findNode(loginName);
                while (pathTokens.hasMoreTokens()&&(curNode!=null)){
                    nameToFind = pathTokens.nextToken();
                    prev = curNode;
                    curNode = curNode.findChild(nameToFind);
                }
                SnmpTreeNode target = null;
                // target is chosen among prev's real children by exact name; if several match, the
                // last wins, and if none match, 404.htm is sent.
                Vector nodes = prev.getRealChildren();
                Iterator children = nodes.iterator();
                while (children.hasNext()){
                    SnmpTreeNode child = (SnmpTreeNode) children.next();
                    if (nameToFind.equals(child.getName()))
                        target = child;
                }
                
                if (target == null){
                    sendFile("404.htm");
                } else{
                    // Only extended nodes accept commands; the others get 403.htm.
                    if (target.isExtended()){
                        requestTokens.nextToken();
                        String command = requestTokens.nextToken();
                        if (command.equals("view")){
                            // A node with no paneType gets the static monitor.htm instead of a
                            // generated page.
                            if (target.paneType == null)
                                sendFile("monitor.htm");
                            else
                                socket.getOutputStream().write(server.getNodeView(target));
                        } else if (command.equals("viewStatus")){
                            if (target.paneType == null)
                                sendFile("monitor.htm");
                            else
                                socket.getOutputStream().write(server.getNodeStatus(target));
                        }  else if (command.equals("viewLog")){
                                // The folder is empty because the path is absolute. If
                                // ALLUSERSPROFILE is unset, the path starts with "null", the open
                                // fails and 404.htm is sent.
                                sendFile("", System.getenv("ALLUSERSPROFILE")+"/PowerNETGuard/event.log");
                        } else if (command.equals("requestRefresh")){
                            // requestRefresh passes false and forceRefresh passes true; both reply
                            // with requestSubmitted.htm. An unknown command writes nothing.
                            server.upsMonitor.refreshNode(target, false);
                            sendFile("requestSubmitted.htm");
                        } else if (command.startsWith("forceRefresh")){
                            server.upsMonitor.refreshNode(target, true);
                            sendFile("requestSubmitted.htm");
                        }
                    } else {
                        sendFile("403.htm");
                    }
                }
                
            } else if (pageToServe.contains(".."))
                // refuse paths that would leave the html folder
                sendFile("404.htm");
            else
                sendFile(pageToServe);
        } catch ( Exception exception ) {
            // Any exception ends the reply with nothing more written; the finally still closes the
            // socket.
            System.out.println( "ConnectionThread" );
            System.out.println( "Some error occurred" );
            exception.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch ( IOException exception ) {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Page names are resolved under html/ relative to the working directory.
     */
    private void sendFile(String pageToServe) throws IOException{
            sendFile("html/", pageToServe);
    }

    /** Sends the file of that path under the folder (the event log: its own path, under ""). */
    private void sendFile(String folder, String pageToServe) throws IOException{
            FileInputStream fis;
            try{
                // Any failure to open the file falls back to html/404.htm; if that also fails, the
                // exception propagates.
                fis = new FileInputStream( folder+pageToServe );
            } catch (Exception e){
                    fis = new FileInputStream( "html/404.htm" );
            }

            try {
                // Copies in chunks of whatever available() reports, and stops once it reports
                // zero.
                while ( fis.available() > 0 ) {
                    int numOfBytes = fis.available();
                    byte[] bytes = new byte[numOfBytes ];
                    fis.read( bytes );

                    socket.getOutputStream().write(bytes);
                }
            } finally {
                fis.close();
            }
    }
}
