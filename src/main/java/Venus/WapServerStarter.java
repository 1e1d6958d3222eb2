/*
 * Starts a WAP server for the first of the agent's units, passing the fixed options -p 9200, -d
 * ./wap/compilati and -t 0.
 */
package Venus;

import com.galberio.VirtualUps;

import java.util.Vector;

import uk.co.ixralin.tini.wap.WAPServer;

class WapServerStarter implements Runnable {

    /** The agent's units, set by the agent before it starts this. */
    static Vector units;

    public void run() {
        System.out.println("Starting wap server...");
        String args[] = new String[6];
        args[0] = "-p";
        args[1] = "9200";
        args[2] = "-d";
        args[3] = "./wap/compilati";
        args[4] = "-t";
        args[5] = "0";
        // units must be set and hold a unit; elementAt(0) throws on an empty vector.
        VirtualUps ups = (VirtualUps) units.elementAt(0);
        WAPServer.startServer(args, ups);
    }
}
