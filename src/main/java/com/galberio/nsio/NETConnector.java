package com.galberio.nsio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NETConnector {

    private Socket socket;
    private InputStream input;
    private OutputStream output;
    
    
    /**
     * Connects to port 34000. On failure the exception is printed and both getters return null.
     */
    public NETConnector(String address) {

        try {
        
                socket = new Socket(address, 34000);
                
                input = socket.getInputStream();
                output = socket.getOutputStream();
    
        } catch (Exception e) {
        
            e.printStackTrace();

        }
        
    }
    /**
     * Gets the input of this object
     * @return InputStream the connection inputstream
     */
    public final InputStream getInput() {
    
    return input;
    
    }
    /**
     * Gets the output of this object
     * @return OutputStream the connection outputstream
     */
    public final OutputStream getOutput() {

        return output;

    }
    
}
