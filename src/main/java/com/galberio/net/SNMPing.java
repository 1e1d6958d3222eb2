/*
 * Command-line tool that measures how often an SNMP agent answers a repeated GET. main sends count
 * requests through one Session, one a second, with the SNMPing object as both listener and
 * response handler. Each callback adds to the received or lost counter, and the response and
 * timeout handlers print both counts with their percentages. After the last send, main polls every
 * 100 ms until the counters add up to count, then closes the session.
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

public class SNMPing implements IdleSnmpListener,
                                SnmpRespHandler{
    
    /**
     * These are doubles so the percentage divisions below are floating point; they are printed
     * cast to int.
     */
    private double received = 0.0;
    private double lost = 0.0;
    
    
    @Override
    public final void end(){}
    
    @Override
    public final void handleTimeout (SnmpMessage msg, InetAddress from){
    
        lost+=1.0;
        
        // lost has just been incremented, so the sum is at least 1 and there is no division by
        // zero. For example, 3 received and 1 lost prints 75.0% and 25.0%.
        double receivedPercent = (received/(received+lost))*100;
        double lostPercent = (lost/(received+lost))*100;

        System.out.println("Timeout per il messaggio "+msg.pdu.requestId);
        System.out.println("Ricevuti "+(int)received+" ("+receivedPercent+"%)"+" persi "+(int)lost+" ("+lostPercent+"%)");
        
    }
    
    @Override
    public final void handleError (int errorStatus,int errorIndex, InetAddress from){
        // An error counts as lost, but no percentages are printed for it.
        lost+=1.0;
        System.out.println("Errore nel messaggio errorStatus "+errorStatus
                           +" errorIndex "+
                           errorIndex
                           );
    }
    
    @Override
    public final void handleResponse(SnmpMessage msg, Peer p){
        received+=1.0;
        double receivedPercent = (received/(received+lost))*100;
        double lostPercent = (lost/(received+lost))*100;
        System.out.println("Ricevuti "+(int)received+" ("+receivedPercent+"%)"+" persi "+(int)lost+" ("+lostPercent+"%)" );
    }
    
    @Override
    public final void begin(){}
    @Override
    public final void setFlag(int flag){}
    @Override
    public final boolean isRepeating(){return false;}
    
    /**
     * Usage: SNMPing host port oid [count]. Sends count GETs (4 if not given),
     * one a second, and prints the answers and losses so far after each.
     */
    public static void main(String[] args) throws Exception {
        SNMPing ping = new SNMPing();
        Session session = new Session(new Peer(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), ping);
        session.addHandler(ping);
        // A count of zero or less sends nothing, and the wait loop below then exits at once.
        int count = args.length > 3 ? Integer.parseInt(args[3]) : 4;
        for (int i = 0; i < count; i++) {
            Vector<OID> oids = new Vector<OID>();
            oids.addElement(new OID(args[2]));
            session.getAsync(oids);
            Thread.sleep(1000);
        }
        while (ping.received + ping.lost < count) {
            Thread.sleep(100);
        }
        session.close();
    }
}
