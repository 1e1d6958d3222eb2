/*
 * Command-line tool that sends one SNMP GET for a single OID and prints the first value of the
 * answer. The same SNMPRequest object is both the Session's listener and its response handler, so
 * the session's callbacks print the value, the error status and index, or a timeout with a running
 * count. main sleeps a fixed 3.5 seconds after starting the request and then closes the session.
 */
package com.galberio.net;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;
import java.util.Vector;

public class SNMPRequest implements IdleSnmpListener,
                                SnmpRespHandler{
    
    @Override
    public final void end(){}
    
    /**
     * Static, so it counts timeouts across every instance in the JVM; only handleTimeout changes
     * it, and nothing resets it.
     */
    private static int timeoutCount = 0;
    
    @Override
    public final void handleTimeout (SnmpMessage msg, InetAddress from){
    
        timeoutCount++;
        
        System.out.println("Timeout per il messaggio "+msg.pdu.requestId);
        System.out.println("Timeout totali: "+timeoutCount);
        
    }
    
    @Override
    public final void handleError (int errorStatus,int errorIndex, InetAddress from){
        
        System.out.println("Errore nel messaggio errorStatus "+errorStatus
                           +" errorIndex "+
                           errorIndex
                           );
    }
    
    @Override
    public final void handleResponse(SnmpMessage msg, Peer p){
       
        // An answer with no varbinds makes the [0] index throw ArrayIndexOutOfBoundsException.
        System.out.println(msg.pdu.getVarBinds()[0].value.content);
    }
    
    @Override
    public final void begin(){}
    @Override
    public final void setFlag(int flag){}
    @Override
    public final boolean isRepeating(){return false;}
    
    /**
     * Usage: SNMPRequest host port oid. Sends one GET and prints the first value
     * of the answer; it waits for the answer as long as the three tries last.
     */
    public static void main(String[] args) throws Exception {
        SNMPRequest request = new SNMPRequest();
        Session session = new Session(new Peer(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), request);
        session.addHandler(request);
        Vector<OID> oids = new Vector<OID>();
        oids.addElement(new OID(args[2]));
        session.getAsync(oids);
        Thread.sleep(3500);
        session.close();
    }
}
