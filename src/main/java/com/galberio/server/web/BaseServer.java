package com.galberio.server.web;

import com.wws.util.ConfigFile;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accept loop of the web monitor: hands each connection on {@link #port} to
 * {@link #handleConnection}, one after the other.
 */
public abstract class BaseServer {

    /** Port of the web monitor: jupsmon.ini [Network] WEBport, 80 without it. */
    public static int port = 80;

    static {
        try {
            port = Integer.parseInt(new ConfigFile("jupsmon.ini").getValue("Network", "WEBport"));
        } catch (Exception ex) {
            // no setting: the default port
        }
    }

    /** Serves connections until the socket fails. */
    public void start() {
        try {
            ServerSocket server = new ServerSocket(port);
            while (true) {
                handleConnection(server.accept());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void handleConnection(Socket connection);
}
