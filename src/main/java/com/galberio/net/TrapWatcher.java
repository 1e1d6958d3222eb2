package com.galberio.net;

import com.galberio.SNMP.SnmpEventReportDispatcher;
import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.SnmpTrapListener;

/**
 * Only announces each trap; its contents are not read.
 */
public class TrapWatcher implements SnmpTrapListener {
    
    @Override
    public final void trapReceived(SnmpPduTrap trap){
        
        System.out.println("Ricevuta trap!");
    }
    
    /**
     * Usage: TrapWatcher [port]. Listens for traps on the UDP port (162 if not
     * given) until stopped.
     */
    public static void main(String[] args){
        SnmpEventReportDispatcher dispatcher = new SnmpEventReportDispatcher(args.length > 0 ? Integer.parseInt(args[0]) : 162);
        dispatcher.addListener(new TrapWatcher());
        new Thread(dispatcher).start();
    }
}
