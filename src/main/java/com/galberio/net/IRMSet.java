package com.galberio.net;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

/**
 * Prints each SNMP outcome to standard output and keeps no state between messages.
 */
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
       
        // Only the first varbind is printed; a response with no varbinds throws
        // ArrayIndexOutOfBoundsException here.
        System.out.println(msg.pdu.getVarBinds()[0].value.content);
    }
    
    @Override
    public final void begin(){}
    @Override
    public final void setFlag(int flag){}
    @Override
    public final boolean isRepeating(){return false;}
}
