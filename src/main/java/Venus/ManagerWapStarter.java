package Venus;

import uk.co.ixralin.tini.wap.WAPServer;

class ManagerWapStarter implements Runnable {

    /**
     * Starts the WAP server on port 9200 serving ./wap/compilati, with the pages of the manager's device tree.
     */
    public void run() {
        System.out.println("Starting wap server...");
        WAPServer.startServer(new String[] {"-p", "9200", "-d", "./wap/compilati", "-t", "1"}, null);
    }
}
