/*
 * Command-line tool that sends one SNMP SET to the host and port given and prints what comes back.
 * One IRMSet object serves the Session both as its listener and as its registered response
 * handler, so whichever of handleResponse, handleTimeout or handleError the session invokes prints
 * the outcome. main does not wait for any of them: it sleeps a fixed 3.5 seconds and then closes
 * the session.
 */
package com.galberio.net;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;

import java.net.InetAddress;
import java.util.Vector;

public class IRMSet implements  IdleSnmpListener,
                                SnmpRespHandler{
    
    @Override
    public final void end(){}
    
    @Override
    public final void handleTimeout (SnmpMessage msg, InetAddress from){
    
        System.out.println("Timeout per il messaggio "+msg.pdu.requestId);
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
       
        // Only the first varbind of the answer is printed; an answer with no varbinds makes this
        // index throw ArrayIndexOutOfBoundsException.
        System.out.println(msg.pdu.getVarBinds()[0].value.content);
    }
    
    @Override
    public final void begin(){}
    @Override
    public final void setFlag(int flag){}
    @Override
    public final boolean isRepeating(){return false;}
    
    /**
     * Usage: IRMSet host port oid value. Sends one SET with the write community,
     * the value as INTEGER when it is a number, else as OCTET STRING, and prints
     * the first value of the answer.
     */
    public static void main(String[] args) throws Exception {
        IRMSet set = new IRMSet();
        Session session = new Session(new Peer(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), set);
        session.addHandler(set);
        Vector<Varbind> varbinds = new Vector<Varbind>();
        // The numeric test is an optional minus sign followed by digits: "-12" goes as the long
        // -12, while "12.5" or "+3" go as text. A digit string beyond the long range, such as
        // twenty nines, makes Long.parseLong throw.
        varbinds.addElement(new Varbind(new Asn1Value(new OID(args[2])),
                args[3].matches("-?\\d+") ? new Asn1Value(Long.parseLong(args[3])) : new Asn1Value(4, args[3])));
        session.setAsync(varbinds, null);
        Thread.sleep(3500);
        session.close();
    }
}
