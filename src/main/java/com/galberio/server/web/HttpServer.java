/*
 * Runs the embedded web server. The constructor reads the character encoding and creates the
 * Updater, and start launches one thread whose run calls BaseServer's start. handleConnection
 * reuses a single ConnectionThread and runs it on the calling thread. Because that run is
 * synchronized, requests through it are handled one at a time. It also builds pages from the
 * logged-in user's node tree: a script tree, a header with alarm counts, and a desktop map of
 * folder and device icons with embedded images. A static block loads four HTML files into byte
 * arrays when the class loads.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.wws.util.ConfigFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpServer extends BaseServer implements Runnable {
    
    private Thread thread = null;
    
    private Updater updater;
    
    /**
     * The static block replaces these sizes with each file's length. Arrays the block does not
     * reach, because of an earlier failure, stay zero-filled at these sizes.
     */
    public static byte mainPageMM[] = new byte[14576];
    public static byte mainPageTM[] = new byte[15806];
    public static byte mainPageTT[] = new byte[15863];
    
    public static byte nominalData[] = new byte[12841];
    
    UPSnmp upsMonitor;
    String charEncoding;
    /**
     * Static and set by the constructor; the value 2 selects the v4 login page and the tree with
     * alarms.
     */
    public static int uiVersion = 0;
    
    public static SnmpTreeNode findNode(String loginName){
        return ManagerUI.userTree.getUserRoot(loginName);
    }
    
    public final byte[] getTreeNodes(String loginName){
        if (uiVersion == 2)
            return ManagerUI.userTree.getUserRoot(loginName).toJsTreeWithAlarms(true).getBytes();
        else
            return ManagerUI.userTree.getUserRoot(loginName).toJsTree(true).getBytes();
    }
    
    /**
     * Each segment of query names a child, so "/roomA/" finds child roomA and an empty query keeps
     * the root. Returns null when any segment is missing.
     */
    public final byte[] getDesktopPage(String loginName, String query){
        SnmpTreeNode curNode = ManagerUI.userTree.getUserRoot(loginName);
        StringTokenizer st = new StringTokenizer(query, "/");
        while (st.hasMoreTokens()&&(curNode!=null)){
            curNode = curNode.findChild(st.nextToken());
        }
        
        SnmpTreeNode target = curNode;
        if (target == null)
            return null;
                
        SnmpTreeNode[] fChildren = target.getDummyChildren();
        Vector   nodes = target.getRealChildren();
        
        
        // The background comes from the cache by the node's imagePath. If that path was never
        // loaded, the text "null" ends up in the data URI.
        String result = "<html><meta http-equiv=\"Refresh\" content=\"10\"><body><div style=\"position:relative\"><div><img src=\"data:image/jpg;base64,"+DesktopLoader.getImage(target.imagePath)+"\"></div>";
        
        for (SnmpTreeNode folder: fChildren){
            result += "<div style=\"position:absolute; left:"+folder.mapX+"; top:"+folder.mapY+";\"><a href=\"";
            result += "./"+folder.getName()+"/\">";
            result += "<img src=\"data:image/png;base64,";
            // Comm lost outranks emergency, and emergency outranks warning, when choosing the
            // folder icon.
            if (folder.hasCommLost())
                result += DesktopLoader.getInfoImage();
            else if (folder.hasEmergency())
                result += DesktopLoader.getErrorFolderImage();
            else if (folder.hasWarning())
                result += DesktopLoader.getWarningFolderImage();
            else
                result += DesktopLoader.getFolderImage();
            result += "\">";            
            result += "</a></div>";
            
            // The white label sits one pixel right of and below the plain label. The plain label
            // is written later, so it paints over the white one and leaves a white edge.
            result += "<div style=\"position:absolute; left:"+(folder.mapX+1)+"; top:"+(folder.mapY+31)+";\">";
            result += "<FONT COLOR=\"#FFFFFF\">";
            result += folder.getName();
            result += "</FONT></div>";
            
            result += "<div style=\"position:absolute; left:"+folder.mapX+"; top:"+(folder.mapY+30)+";\">";
            result += folder.getName();
            result += "</div>";
            
        }
        
        for(SnmpTreeNode device: (Vector<SnmpTreeNode>) nodes){
            result += "<div style=\"position:absolute; left:"+device.mapX+"; top:"+device.mapY+";\"><a href=\"";
            result += "http://"+device.getHost();
            result += "\">";
            result += "<img src=\"data:image/png;base64,";
                
                // Status 2 picks the big warning icon, 3 the big emergency icon and 9 the info
                // icon; every other value gets the normal icon.
                switch(device.status){
                    case 2:
                        result += DesktopLoader.getBigWarningImage();
                        break;
                    case 3:
                        result += DesktopLoader.getBigEmergencyImage();
                        break;
                    case 9:
                        result += DesktopLoader.getInfoImage();
                        break;
                    default:
                        result += DesktopLoader.getBigNormalImage();
                        break;
                }
            result += "\">";
            
            result += "</a></div>";
            
            result += "<div style=\"position:absolute; left:"+(device.mapX+1)+"; top:"+(device.mapY+31)+";\">";
            result += "<FONT COLOR=\"#FFFFFF\">";
            result += device.getName();
            result += "</FONT></div>";
            
            result += "<div style=\"position:absolute; left:"+device.mapX+"; top:"+(device.mapY+30)+";\">";
            result += device.getName();
            result += "</div>";
            
        }
        
        result += "</body></html>";
        
        // Encoded with the platform's default charset.
        return result.getBytes();
    }
    
    public final byte[] getHeaderPage(String loginName){
            // Each count resolves the user's root again. The alarm labels come from the i18n/ups
            // bundle for the default locale.
            return ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\"><meta http-equiv=\"Refresh\" content=\"10\"><title>PowerNETGuard "+"welcome"+"</title>" +
                    "<style type = \"text/css\">"+
                    "td{border-style:ridge; border-width:0; background-repeat: repeat-x; background-position: center; }"+
                    "</style>"+
                            "</head>"+
                       "<body bgcolor=#FFFFFF><div align=center><p><h1>"+
                       "PowerNETGuard UPS web monitor"+
                       "</h1></p>"+
                       "<table width=500><tr><td><img src=img/commlost.png> "+ManagerUI.userTree.getUserRoot(loginName).countCommLost()+" Comm lost</td><td><img src=img/emergency.png> "+
                       ManagerUI.userTree.getUserRoot(loginName).countEmergency()+" "+ResourceBundle.getBundle("i18n/ups").getString("alarml1")+"/"+
                                 ResourceBundle.getBundle("i18n/ups").getString("alarml2")+
                                 "</td><td><img src=img/warning.png> "+ManagerUI.userTree.getUserRoot(loginName).countWarning()+" "+
                                 ResourceBundle.getBundle("i18n/ups").getString("alarml3") +"</td></tr></table></body></html>").getBytes();
    }
    
    public final byte[] getNodeView(SnmpTreeNode target){
        return updater.getViewPage(target);
    }
    
    public final byte[] getNodeStatus(SnmpTreeNode target){
        return updater.getStatusPage(target);
    }
    
    /**
     * If reading jupsmon.ini throws, charEncoding and updater stay null.
     */
    public HttpServer(UPSnmp upsMonitor, int uiVersionNumber){
        uiVersion = uiVersionNumber;
        this.upsMonitor = upsMonitor;
        try {
            charEncoding = new ConfigFile("jupsmon.ini").getValue("Network", "WEBcharencoding");
            updater = new Updater();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void start(){
        // The thread is created only once, so a second call does nothing.
        if (thread == null){
            thread = new Thread( this );
            thread.start();
        }
    }
    
    static {
        try {
            int counter = 0;
            byte b;
            // Each array is sized from File.length and filled one byte at a time by read until it
            // returns -1.
            mainPageMM = new byte[(int) new File("html/MainPageMM.htm").length()];
            FileInputStream fis = new FileInputStream("html/MainPageMM.htm");
            while ((b = (byte) fis.read()) != -1) {
                mainPageMM[counter] = b;
                counter++;
            }
            
            counter = 0;
            fis.close();
            mainPageTM = new byte[(int) new File("html/MainPageTM.htm").length()];
            fis = new FileInputStream("html/MainPageTM.htm");
            while ((b = (byte) fis.read()) != -1) {
                mainPageTM[counter] = b;
                counter++;
            }
            
            counter = 0;
            
            fis.close();
            mainPageTT = new byte[(int) new File("html/MainPageTT.htm").length()];
            fis = new FileInputStream("html/MainPageTT.htm");
            while ((b = (byte) fis.read()) != -1) {
                mainPageTT[counter] = b;
                counter++;
            }
            
            counter = 0;
            
            fis.close();
            nominalData = new byte[(int) new File("html/NominalData.htm").length()];
            fis = new FileInputStream("html/NominalData.htm");
            while ((b = (byte) fis.read()) != -1) {
                nominalData[counter] = b;
                counter++;
            }
            
            fis.close();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * One instance serves every connection, so its loginName carries over from request to request.
     */
    private ConnectionThread connectionThread = new ConnectionThread();
    
    @Override
    protected final void handleConnection(Socket connection) {

        connectionThread.init( connection, this );
        // run is called directly, so the request is handled on the caller's thread, not a new one.
        connectionThread.run();
    }
    
    
    @Override
    public synchronized void run() {
                // Runs on the thread made by start and hands control to BaseServer's start.
                super.start();
    }
}
