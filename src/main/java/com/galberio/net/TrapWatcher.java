package com.galberio.net;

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
    
}
