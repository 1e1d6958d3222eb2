/*
 * Turns incoming SNMP traps into log lines, alarm events and node status changes for the manager
 * window. trapReceived logs the time and then takes one path. The six standard generic traps and
 * two enterprise identifiers only log a message. Three enterprise identifiers get detailed
 * handling keyed on the specific code. Any other trap is logged with its agent and enterprise.
 * Detailed handling looks up the tree node for the agent, updates input, output or sensor alarm
 * state held by the GUI or the node, starts or ends events only when that state changes, and sets
 * the status of matching nodes.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.SnmpTrapListener;
import com.galberio.SNMP.Varbind;
import com.galberio.swing.ActionHandler;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class TrapListener implements SnmpTrapListener
{

  /**
   * GUI that receives every log line and holds the IRMS component whose input and output alarm
   * state the traps update.
   */
  private ManagerGui myGUI;

  public TrapListener(ManagerGui mg)
  {
    myGUI = mg;
  }

  /**
   * Synchronized on this listener, so two traps never interleave their reads and writes of alarm
   * flags and input values. Each branch ends in a return, so at most one handling path runs per
   * trap.
   */
  @Override
  public final synchronized void trapReceived( SnmpPduTrap pdu )
  {
    String enterprise, agent;
    int generic;
    int specific;
    long timestamp;
    
    enterprise = pdu.enterprise.toString();
    // Builds the dotted-quad agent text from the four address entries, e.g. 192, 168, 1, 20 gives
    // 192.168.1.20. This text is logged and also parsed back with InetAddress.getByName for node
    // lookups.
    agent = pdu.agentAddress[0] + "." + pdu.agentAddress[1] + "." + pdu.agentAddress[2] + "." + pdu.agentAddress[3];
    generic = pdu.genericTrap;
    specific = pdu.specificTrap;
    timestamp = pdu.timeStamp;
    
    
    // Visualizza la data
    myGUI.log2(DateFormat.getDateTimeInstance().format( new Date() ) );

    // Generic codes 0 to 5 are the standard SNMP traps. Each logs one localized message with the
    // agent and returns, so the enterprise checks below only see other generic values, such as 6
    // for enterprise-specific traps.
    switch(generic)
    {
      case 0:
        // ColdStart
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap8") + " " + agent);
        return;
      case 1:
        // WarmStart
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap9") + " " + agent);
        return;
      case 2:
        // LinkDown
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap10") + " " + agent);
        return;
      case 3:
        // LinkUp
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap11") + " " + agent);
        return;
      case 4:
        // Authentication Failure
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap12") + " " + agent);
        return;
      case 5:
        // egpNeighborLoss
        myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap13") + " " + agent);
        return;
    }

    // These two identifiers only get a localized notice; no node or GUI state changes.
    if(enterprise.equals("1.3.6.1.4.1.5491") ||
       enterprise.equals("1.3.6.1.4.1.5491.1"))
    {
      myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap14") + " " + agent + ".");
      return;
    }

    // enterprise-specific traps that are handled in detail
    if (enterprise.equals("1.3.6.1.2.1.33.2") ||
       enterprise.equals("1.3.6.1.4.1.5491.8") ||
       enterprise.equals("1.3.6.1.4.1.5491.9") )
    {
      myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap16"));
      myGUI.log2("enterprise:" + enterprise);
      myGUI.log2("agent: " + agent);
      myGUI.log2("generic: " + generic);
      myGUI.log2("specific: " + specific);
      myGUI.log2("timestamp: " + timestamp);
      int status;

      try
      {
        // Device type 11 selects the IRMS path, using the first node whose address matches the
        // agent. If the lookup finds no node it throws, and the catch below sends control on to
        // the switch after it.
        if(getNode(InetAddress.getByName(agent)).deviceType == 11)
        {
          // agent IP address
          InetAddress address = InetAddress.getByName(agent);
          // The third varbind carries a Long with the zero-based input index. It is shown to the
          // user as index+1, so 0 is logged as input 1.
          int index = (int) ((Long)((Varbind)pdu.varbinds.toArray()[2]).value.data).longValue();
    
          switch(specific)
          {
            // IRMS cold start
            case 1:
              myGUI.log2("IRMS cold start");
              break;
            // input is too high
            case 2:
              myGUI.log2(
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23") + " " + (index+1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap24"));
              
              // if there wasn't an alarm before
              if(myGUI.getIrmsComponent().inputs[index].value <= myGUI.getIrmsComponent().inputs[index].threshold)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 25, false);
              }
  
              // Forcing the stored value just above the threshold makes the check above see an
              // alarm already raised, so a repeated trap does not start event 25 again.
              myGUI.getIrmsComponent().inputs[index].value = myGUI.getIrmsComponent().inputs[index].threshold + 0.3f;
              break;
            // input is back in normal parameters
            case 3:
              myGUI.log2(
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23") + " " + (index+1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
              myGUI.repaintView();
              UPSnmp.endEvent(getNode(address), 25);

              // Putting the value just below the threshold clears the input alarm, so the next
              // "too high" trap starts event 25 again. Unlike case 2, event 25 is ended even when
              // no alarm was recorded.
              myGUI.getIrmsComponent().inputs[index].value = myGUI.getIrmsComponent().inputs[index].threshold - 0.1f;
              break;
            // alarm starts
            case 4:
              myGUI.log2(
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26") + " " + (index+1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap27"));
              // outputAlarm holds the one-based index of the output in alarm, or 0 for none. Event
              // 26 starts only when this output is not already the one in alarm.
              if(myGUI.getIrmsComponent().outputAlarm != index+1)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 26, false);
              }
              myGUI.getIrmsComponent().outputAlarm = index+1;
              break;
            // alarm ends
            case 5:
              myGUI.log2(
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26") + " " + (index+1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
              myGUI.repaintView();
              UPSnmp.endEvent(getNode(address), 26);
              myGUI.getIrmsComponent().outputAlarm = 0;
              break;
          }
         
          // Status 3 is used if the IRMS component still reports an alarm after this update,
          // otherwise 1. It is applied to every node with the agent address.
          if (myGUI.getIrmsComponent().hasAlarm() )
            status = 3;
          else
            status = 1;
          setNodeStatus(InetAddress.getByName(agent), status);
          // The popup text is the value of the second varbind.
          UPSnmp.showTrapMessage(agent, ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + agent + ":\n" + ((Varbind)pdu.varbinds.toArray()[1]).value.data);
          return;
        }
        else if(enterprise.equals("1.3.6.1.4.1.5491.9"))
        {
          // sensor Trap
          // agent IP address  
          InetAddress address = InetAddress.getByName(agent);
          // The first varbind is a one-based sensor number, so 2 selects row 1 of thresholds.
          int sensor = pdu.varbinds.firstElement().value.toInt() - 1;
          System.out.println("Sensore "+sensor);
    
          // Each odd code raises one of five alarms, A to E, and the next even code clears it;
          // these map to events 27 to 31. The flags live on the node, not per sensor, so an event
          // starts or ends only when the node-wide flag changes, while thresholds records the
          // affected sensor row.
          switch(specific)
          {
            case 1:
              // if there wasn't an alarm before
              if(getNode(address).alarmFlagA == false)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 27, false);
              }
              getNode(address).alarmFlagA = true;
              // Column 0 keeps alarm A in bit 0x01 and alarm B in bit 0x02. Clearing one of them
              // with &= keeps only the other bit.
              getNode(address).thresholds[sensor][0] |= 0x01;
              break;
            case 2:
              if(getNode(address).alarmFlagA == true)
              {
                myGUI.repaintView();
                UPSnmp.endEvent(getNode(address), 27);
              }
              getNode(address).alarmFlagA = false;
              getNode(address).thresholds[sensor][0] &= 0x02;
              break;
            case 3:
              if(getNode(address).alarmFlagB == false)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 28, false);
              }
              getNode(address).alarmFlagB = true;
              getNode(address).thresholds[sensor][0] |= 0x02;
              break;
            case 4:
              if(getNode(address).alarmFlagB == true)
              {
                myGUI.repaintView();
                UPSnmp.endEvent(getNode(address), 28);
              }
              getNode(address).alarmFlagB = false;
              getNode(address).thresholds[sensor][0] &= 0x01;
              break;
            case 5:
              if(getNode(address).alarmFlagC == false)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 29, false);
              }
              getNode(address).alarmFlagC = true;
              // Column 1 holds alarm C as a plain 0 or 1.
              getNode(address).thresholds[sensor][1] = 1;
              break;
            case 6:
              if(getNode(address).alarmFlagC == true)
              {
                myGUI.repaintView();
                UPSnmp.endEvent(getNode(address), 29);
              }
              getNode(address).alarmFlagC = false;
              getNode(address).thresholds[sensor][1] = 0;
              break;
            case 7:
              if(getNode(address).alarmFlagD == false)
              {
                myGUI.repaintView();
                UPSnmp.startEvent(getNode(address), 30, false);
              }
              getNode(address).alarmFlagD = true;
              // Column 2 uses the same two-bit layout as column 0, with D in 0x01 and E in 0x02.
              getNode(address).thresholds[sensor][2] |= 0x01;
              break;
            case 8:
              if(getNode(address).alarmFlagD == true)
              {
                myGUI.repaintView();
                UPSnmp.endEvent(getNode(address), 30);
              }
              getNode(address).alarmFlagD = false;
              getNode(address).thresholds[sensor][2] &= 0x02;
              break;
            case 9:
                if(getNode(address).alarmFlagE == false)
                {
                  myGUI.repaintView();
                  UPSnmp.startEvent(getNode(address), 31, false);
                }
                getNode(address).alarmFlagE = true;
                getNode(address).thresholds[sensor][2] |= 0x02;
                break;
              case 10:
              if(getNode(address).alarmFlagE == true)
              {
                myGUI.repaintView();
                UPSnmp.endEvent(getNode(address), 31);
              }
              getNode(address).alarmFlagE = false;
              getNode(address).thresholds[sensor][2] &= 0x01;
              break;
          }
         
          // Status 3 is used while any flag is still set on the node, otherwise 1.
          if (getNode(address).hasFlags() )
            status = 3;
          else
            status = 1;
          // The popup's message index pairs each raising code with its clearing code. Code 3 gives
          // 3/2+26 = 27 and code 4 gives 4/2+25 = 27, so both name the same entry, and the
          // clearing one is prefixed with the end-event text.
          setNodeStatus(InetAddress.getByName(agent), status);
        
          // odd codes start an event, even codes end it
          if(specific %2 == 1)
            UPSnmp.showTrapMessage(agent, ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + agent + ":\n" + ActionHandler.eventMessages[specific/2 + 26]);
          else
            UPSnmp.showTrapMessage(agent, ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + agent + ":\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent") + " " + ActionHandler.eventMessages[specific/2 + 25]);
          return;
        }
        else
          {
          // Any other device under these enterprises is only given status 3, then falls through to
          // the switch below.
          setNodeStatus(InetAddress.getByName(agent), 3);
          }
      }
      catch(Exception exception)
        {exception.printStackTrace();
        }

      // This switch is reached for devices that are neither IRMS nor sensor devices, or after an
      // exception above. Codes 1 to 4 go to GUI handlers; other codes leave only the log lines
      // already written.
      switch(specific)
      {

        case 1:
          myGUI.log2("Estimated min. remaining: " + pdu.varbinds.elementAt(2).value.data);
          myGUI.log2("Seconds on battery: " + pdu.varbinds.elementAt(3).value.data);
          // Varbinds 2 and 3 hold the estimated minutes left and the seconds on battery. Both must
          // be Number values, or the cast throws here, outside the try.
          myGUI.onBatteryTrap(agent, (Number) pdu.varbinds.elementAt(2).value.data, (Number) pdu.varbinds.elementAt(3).value.data);
          break;
        case 2:
          myGUI.onTestCompleted();
          break;
        case 3:
          myGUI.onAlarmAdded(agent);
          break;
        case 4:
          myGUI.onAlarmRemoved(agent);
          break;
      }
      return;
    }

    // Any enterprise not matched above is logged with the agent and its enterprise identifier.
    myGUI.log2(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap15") + " " + agent + ", " + enterprise + ".");
    return;
  }

  /**
   * Applies the status to every node whose address matches. The for update runs setStatus after
   * each node is fetched, and an empty result changes nothing.
   */
  private void setNodeStatus(InetAddress address, int status)
  {
    Vector vector = myGUI.findNodesByAddress(address);
    SnmpTreeNode node;
    for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); node.setStatus(status))
      node = (SnmpTreeNode)enumeration.nextElement();

  }

  /**
   * Returns the first node matching the address; each call runs the search again.
   */
  private SnmpTreeNode getNode(InetAddress address)
  {
    return myGUI.findNodesByAddress(address).firstElement();
  }
}
