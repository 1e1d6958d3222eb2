package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.StandardPane2;
import com.galberio.server.web.BaseServer;
import com.galberio.util.UpsApp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * One SnmpTreeNode represents either a device
 * or an empty dummy node, also referred to as
 * group.
 */

public 
class SnmpTreeNode extends DefaultMutableTreeNode
{
  public boolean active = false;

  // Icons for all states
  private static ImageIcon blankIcon;
  private static ImageIcon bigNormalIcon;
  private static ImageIcon bigWarningIcon;
  private static ImageIcon bigEmergencyIcon;
  private static ImageIcon unknownIcon;
  static ImageIcon commLostIcon;
  private static ImageIcon normalIcon;
  static ImageIcon warningIcon;
  static ImageIcon emergencyIcon;
  public static ImageIcon redMarkIcon;
  public static ImageIcon blueMarkIcon;
  public static ImageIcon yellowMarkIcon;
  private static ImageIcon infoIcon;
  private static ImageIcon irmsBlankIcon;
  private static ImageIcon irmsNormalIcon;
  private static ImageIcon irmsWarningIcon;
  private static ImageIcon irmsEmergencyIcon;
  private static ImageIcon unknownSmallIcon;
  private static ImageIcon commLostSmallIcon;
  private static ImageIcon normalSmallIcon;
  private static ImageIcon warningSmallIcon;
  private static ImageIcon emergencySmallIcon;
  public static ImageIcon worldIcon;
  public static ImageIcon folderIcon;

  public String text;
  public String host;
  public int port;
  private int index;
  public int level;
  public boolean enabled;
  public int mapX;
  public int mapY;
  public String imagePath;
  public ImageIcon currentIcon;
  public ImageIcon currentSmallIcon;

  public int status = 0;
  private InetAddress address;
  public String model;
  public String firmware;
  public String location;
  public String contact;
  public String description;
  public String notes;
  public int inputVoltage;
  public int outputVoltage;
  public int batteryCharge;
  public int minutesLeft;
  public int batteryLevel;
  public float temperature;
  public int secondsOnBattery;
  public float inputFrequency;
  public int[] phaseVoltages = new int[3];
  public float[] phaseCurrents = new float[3];
  public int batteryVoltage;
  public float outputFrequency;
  public int outputVoltageA;
  public int outputVoltageB;
  public int outputVoltageC;
  public int loadA;
  public int loadB;
  public int loadC;
  public float bypassFrequency;
  public int bypassVoltageA;
  public int bypassVoltageB;
  public int bypassVoltageC;
  public int chargeLevel;
  public int delayTime;
  public int shutdownDelay;
  public int testInterval;
  public int alarmLevel;
  public StandardPane2.Type paneType;
  public int mode;
  public int subMode;
  public boolean[] alarms = new boolean[25];
  public Date lastUpdate;
  public TimeSeries inputVoltageSeriesA;
  public TimeSeries inputVoltageSeriesB;
  public TimeSeries inputVoltageSeriesC;
  public TimeSeries inputFrequencySeries;
  public TimeSeries outputVoltageSeriesA;
  public TimeSeries outputVoltageSeriesB;
  public TimeSeries outputVoltageSeriesC;
  public TimeSeries outputFrequencySeries;
  public TimeSeries bypassVoltageSeriesA;
  public TimeSeries bypassVoltageSeriesB;
  public TimeSeries bypassVoltageSeriesC;
  public TimeSeries bypassFrequencySeries;
  public TimeSeries loadSeriesA;
  public TimeSeries loadSeriesB;
  public TimeSeries loadSeriesC;
  public TimeSeries batteryVoltageSeries;
  public TimeSeries lineASeries;
  public TimeSeries lineBSeries;
  public TimeSeries[] lineSeries = new TimeSeries[8];
  public int deviceType;
  public String readCommunity = "public";
  public String writeCommunity = "private";
  public SnmpMonitorable monitor;
  /** Set when a walk of the node's agent has been answered to its end. */
  public boolean initialized = false;
  /** Minutes of the recording started from the graphs. */
  public int recordLength;

  // iRmsBox
  public int rackAlarmLevel;
  public int[] channelValues = new int[8];
  public int[] channelStates = new int[8];
  public String[] channelNames = new String[8];

  boolean alarmFlagA = false;
  boolean alarmFlagB = false;
  boolean alarmFlagC = false;
  boolean alarmFlagD = false;
  boolean alarmFlagE = false;

  public int[][] thresholds = new int[6][3];


  public 
  SnmpTreeNode(
    final Object userObject, 
    final String text, 
    final String host,
    final int port,
    final int index, 
    InetAddress address,
    final String imagePath,
    final int mapX,
    final int mapY,
    final String readCommunity,
    final String writeCommunity, 
    final int deviceType)
  {
    super(userObject);

    String t = text;
    if(t.length() == 0) t = " ";
    this.text = t.replace("_newline_", "\n");
    this.host = host;
    this.port = port;
    this.index = index;

    if(address == null && !host.equals("dummy")) try
    {
      address = InetAddress.getByName(host);
    }
    catch(final UnknownHostException e)
    {
      e.printStackTrace();
    }

    this.address = address;

    if(imagePath != null)
      this.imagePath = imagePath;

    this.mapX = mapX;
    this.mapY = mapY;
    this.readCommunity = readCommunity;
    this.writeCommunity = writeCommunity;
    this.deviceType = deviceType;
    monitor = new SnmpMonitorable(this);

    if(normalIcon == null)
      SnmpTreeNode.loadIcons();

    updateIcons();

    inputVoltageSeriesA = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    inputVoltageSeriesB = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"), "", "", Second.class);
    inputVoltageSeriesC = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"), "", "", Second.class);
    inputFrequencySeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    outputVoltageSeriesA = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    outputVoltageSeriesB = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"), "", "", Second.class);
    outputVoltageSeriesC = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"), "", "", Second.class);
    outputFrequencySeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    bypassVoltageSeriesA = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    bypassVoltageSeriesB = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"), "", "", Second.class);
    bypassVoltageSeriesC = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"), "", "", Second.class);
    bypassFrequencySeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    loadSeriesA = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"), "", "", Second.class);
    loadSeriesB = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"), "", "", Second.class);
    loadSeriesC = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"), "", "", Second.class);
    batteryVoltageSeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"), "", "", Second.class);
    lineASeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"), "", "", Second.class);
    lineBSeries = new TimeSeries(
      ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"), "", "", Second.class);
    for(int i = 0; i < lineSeries.length; i++)
      lineSeries[i] = new TimeSeries(
        ResourceBundle.getBundle("i18n/ManagerBundle").getString("line" + (i + 1)), "", "", Second.class);
  } // SnmpTreeNode()


  public final void setLevel(final int value)
  {
    if(value < 0)
      level = 0;
    else
      level = value;
  }


  public final String getName()
  {
    return getUserObject().toString();
  }


  public final void setName(final String name)
  {
    setUserObject(name);
  }


  public final void setText(final String text)
  {
    String t = text;
    if(t.length() == 0) t = " ";
    this.text = t.replace("_newline_", "\n");
  }


  public final String getHost()
  {
    return host;
  }


  public final boolean isExtended()
  {
    if(deviceType != 10 && deviceType != 12)
      return false;

    return true;
  } // isExtended()


  /** The node is read through the standard UPS MIB (the polling the scheduler sends it). */
  public final boolean usesStandardMib()
  {
    return isExtended();
  }


  public final String serialize()
  {
    final StringBuffer sb = new StringBuffer();
    sb.append(getUserObject().toString());
    sb.append('\u0002');
    sb.append(host);
    sb.append('\u0002');
    sb.append(port);
    sb.append('\u0002');
    sb.append(index);
    sb.append('\u0002');
    sb.append(imagePath);
    sb.append('\u0002');
    sb.append(mapX);
    sb.append('\u0002');
    sb.append(mapY);
    sb.append('\u0002');
    sb.append('0');
    sb.append('\u0002');
    sb.append('0');
    sb.append('\u0002');
    sb.append('0');
    sb.append('\u0002');
    sb.append('0');
    sb.append('\u0002');
    sb.append(readCommunity);
    sb.append('\u0002');
    sb.append(writeCommunity);
    sb.append('\u0002');
    sb.append(deviceType);
    sb.append('\u0002');
    sb.append(text.replace("\n", "_newline_"));
    
    return sb.toString();
  } // serialize()
  

  public final SnmpTreeNode[] getDummyChildren()
  {
    final Vector v = new Vector();
    SnmpTreeNode node;
    final Enumeration children = children();

    while(children.hasMoreElements())
    {
      node = (SnmpTreeNode)children.nextElement();
      if(node.isDummy())
        v.add(node);
    }

    return (SnmpTreeNode[])v.toArray(new SnmpTreeNode[v.size()]);
  }


  public final SnmpTreeNode findChild(final String name)
  {
    final SnmpTreeNode[] children = getDummyChildren();
    SnmpTreeNode child;
    
    for(int i = 0; i < children.length; i++)
    {
      child = children[i];
      if(child.getUserObject().toString().equals(name))
        return children[i];
    }

    return null;
  }


  public final TreePath getTreePath()
  {
    final TreeNode[] path = getPath();
    return new TreePath(path);
  } // getTreePath()


  public final String getPathString()
  {
    final TreeNode[] nodes = getPath();
    String result = "";

    for(int i = 0; i < nodes.length; i++)
    {
      final SnmpTreeNode node = (SnmpTreeNode)nodes[i];
      result += node.getUserObject().toString();
      if(i > 0 && i < nodes.length-1)
        result = result + '/';
    }

    return result;
  }


  public final Vector<SnmpTreeNode> getRealChildren()
  {
    final Vector<SnmpTreeNode> result = new Vector<SnmpTreeNode>();
    final Enumeration children = children();
    SnmpTreeNode node;
    
    while(children.hasMoreElements())
    {
      node = (SnmpTreeNode)children.nextElement();
      if(!node.isDummy())
        result.add(node);
    }

    return result;
  }


  public final String toJsTree(final boolean root)
  {
    String result;
    String hostname = null;
    
    try
    {
      hostname = InetAddress.getLocalHost().getHostName() + ":" + BaseServer.port;
    }
    catch(final UnknownHostException e)
    {
    }
      

    if(root)
    {
      result = "var TREE_NODES = [";
      final Enumeration children = children();

      while(children.hasMoreElements())
        result += ((SnmpTreeNode)children.nextElement()).toJsTree(false);

      return result + "];";
    }
    
    if(deviceType == 0)
      // is a group
    {
      result = "['" + escapeTreeText(getUserObject().toString()) + "',null,null,";
      final Enumeration children = children();

      while(children.hasMoreElements())
        result += ((SnmpTreeNode)children.nextElement()).toJsTree(false);
      
      return result + "],";
    }

    result = "['" + escapeTreeText(getUserObject().toString()) + "','http://" + 
      escapeTreeText(String.valueOf(hostname)) + "/" + escapeTreeText(getPathString()) + "?op=view','display'],";

    return result;
  } // toJsTree()


  public final String toJsTreeWithAlarms(final boolean root)
  {
    String result;

    if(root)
    {
      result = "var TREE_NODES = [";
      final Enumeration children = children();

      while(children.hasMoreElements())
        result += ((SnmpTreeNode)children.nextElement()).toJsTreeWithAlarms(false);

      return result + "];";
    }
    
    if(deviceType == 0)
      // is a group
    {
      result = "['" + 
        (hasCommLost() ? "<img src=\"img/commlost.png\">":
          (hasEmergency() ? "<img src=\"img/emergency.png\">":
            (hasWarning() ? "<img src=\"img/warning.png\">":
              ""
            )
          )
        ) +
        escapeTreeText(getUserObject().toString()) + 
          (hasCommLost() ? " [!!!]":
           (hasEmergency() ? " [X]":
            (hasWarning() ? " [!]":
             ""
            )
           )
          ) + 
        "',null,null,";
      
      final Enumeration children = children();

      while(children.hasMoreElements())
        result += ((SnmpTreeNode)children.nextElement()).toJsTreeWithAlarms(false);
      
      return result + "],";
    }

    result = "['</a><img src=\"img/" + 
      ((status == 0)?"unknown.png":
        ((status == 1)?"normal.png":
          ((status == 2)?"warning.png":
            ((status == 3)?"emergency.png":
              ((status == 9)?"commlost.png":
                ""))))) + "\"><a href=\"http://" + escapeTreeText(address == null ? host : address.getHostAddress()) + "/\">" +
                  escapeTreeText(getUserObject().toString()) + "</a><a>', null, null],";
    
    return result;
  } // toJsTreeWithAlarms()


  private static String escapeTreeText(final String s)
  {
    final StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      final char c = s.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        case '\\': sb.append("\\\\"); break;
        default:
          if(c < 0x20 || c == '\u2028' || c == '\u2029')
            sb.append(String.format("\\u%04x", (int)c));
          else
            sb.append(c);
      }
    }
    return sb.toString();
  }


  public final String getSummaryLines()
  {
    String result = "";

    if(status == 9 || 
       status == 3 || 
       status == 2)
      return getUserObject().toString() + address + "\r\n";
    else
    {
      final Enumeration children = children();
      while(children.hasMoreElements())
      {
        final SnmpTreeNode child = (SnmpTreeNode)children.nextElement();
        result += child.getSummaryLines();
      }
    }
    
    return result;
  } // getSummaryLines()


  public final int countCommLost()
  {
    if(status == 9)
      return 1;
    else
    {
      int count = 0;
      final Enumeration children = children();
      while(children.hasMoreElements())
      {
        final SnmpTreeNode child = (SnmpTreeNode)children.nextElement();
        count += child.countCommLost();
      }
      
      return count;
    }
  } // countCommLost()


  public final int countEmergency()
  {
    if(status == 3)
      return 1;
    else
    {
      int count = 0;
      final Enumeration children = children();
      while(children.hasMoreElements())
      {
        final SnmpTreeNode child = (SnmpTreeNode)children.nextElement();
        count += child.countEmergency();
      }
      
      return count;
    }
  } // countEmergency()


  public final int countWarning()
  {
    if(status == 2)
      return 1;
    else
    {
      int count = 0;
      final Enumeration children = children();
      while(children.hasMoreElements())
      {
        final SnmpTreeNode child = (SnmpTreeNode)children.nextElement();
        count += child.countWarning();
      }
      
      return count;
    }
  } // countWarning()


  public final boolean matchesAddress(final String value)
  {
    InetAddress resolved;
    
    try
    {
      resolved = InetAddress.getByName(value);
      if(!resolved.equals(address))
        return false;
    }
    catch(final UnknownHostException e)
    {
      e.printStackTrace();
      return false;
    }
    
    return true;
  } // matchesAddress()


  public final boolean isSameAddress(InetAddress newAddress)
  {
    if(newAddress.equals(address))
      return true;

    return false;
  }


  public final boolean hasCommLost()
  {
    if(status == 9)
      return true;
    else
    {
      final Enumeration children = children();
      SnmpTreeNode child;
    
      while(children.hasMoreElements())
      {
        child = (SnmpTreeNode)children.nextElement();
        if(child.hasCommLost())
          return true;
      }
    }
    
    return false;
  } // hasCommLost()


  public final boolean hasEmergency()
  {
    if(status == 3)
      return true;
    else
    {
      final Enumeration children = children();
      SnmpTreeNode child;
    
      while(children.hasMoreElements())
      {
        child = (SnmpTreeNode)children.nextElement();
        if(child.hasEmergency())
          return true;
      }
    }
    
    return false;
  } // hasEmergency()


  public final boolean hasWarning()
  {
    if(status == 2)
      return true;
    else
    {
      final Enumeration children = children();
      SnmpTreeNode child;
    
      while(children.hasMoreElements())
      {
        child = (SnmpTreeNode)children.nextElement();
        if(child.hasWarning())
          return true;
      }
    }
    
    return false;
  } // hasWarning()


  public final void refresh()
  {
    updateIcons();
  } // refresh()


  public final void setActive(final boolean active)
  {
    if(this.active && !active)
      UPSnmp.logEvent(this, 63, true);

    if(!this.active && active)
    {
      System.out.println(serialize());
      UPSnmp.logEvent(this, 62, true);
    }

    this.active = active;

    if(active)
      setStatus(9);
    else
    {
      if(status != 2 && status != 3)
        setStatus(1);
    }
  } // setActive()


  public final void setStatus(final int s)
  {
    status = s;
    updateIcons();
  }


  private void updateIcons()
  {
    if(isExtended())
    {
      switch (status)
      {
        case 0:
          currentIcon = blankIcon;
          currentSmallIcon = unknownIcon;
          break;

        case 1:
          currentIcon = bigNormalIcon;
          currentSmallIcon = normalIcon;
          break;

        case 2:
          currentIcon = bigWarningIcon;
          currentSmallIcon = warningIcon;
          break;

        case 3:
          currentIcon = bigEmergencyIcon;
          currentSmallIcon = emergencyIcon;
          break;

        case 9:
          currentIcon = infoIcon;
          currentSmallIcon = commLostIcon;
          break;
      }
    }
    else
    {
      switch (status)
      {
        case 0:
          currentIcon = irmsBlankIcon;
          currentSmallIcon = unknownSmallIcon;
          break;

        case 1:
          currentIcon = irmsNormalIcon;
          currentSmallIcon = normalSmallIcon;
          break;

        case 2:
          currentIcon = irmsWarningIcon;
          currentSmallIcon = warningSmallIcon;
          break;

        case 3:
          currentIcon = irmsEmergencyIcon;
          currentSmallIcon = emergencySmallIcon;
          break;

        case 9:
          currentIcon = infoIcon;
          currentSmallIcon = commLostSmallIcon;
          break;
      }
    }
  } // updateIcons()


  public static void loadIcons()
  {
    try
    {
      blankIcon = loadIcon("UPSblank.png");
      bigNormalIcon = loadIcon("bignormal.png");
      bigWarningIcon = loadIcon("bigwarning.png");
      bigEmergencyIcon = loadIcon("bigemergency.png");
      unknownIcon = loadIcon("unknown.png");
      commLostIcon = loadIcon("commlost.png");
      normalIcon = loadIcon("normal.png");
      warningIcon = loadIcon("warning.png");
      emergencyIcon = loadIcon("emergency.png");
      redMarkIcon = loadIcon("redmark.png");
      blueMarkIcon = loadIcon("bluemark.png");
      yellowMarkIcon = loadIcon("yellowmark.png");
      infoIcon = loadIcon("information.png");
      irmsBlankIcon = loadIcon("IRMSblank.png");
      irmsNormalIcon = loadIcon("irmsnormal.png");
      irmsWarningIcon = loadIcon("irmswarning.png");
      irmsEmergencyIcon = loadIcon("irmsemergency.png");
      unknownSmallIcon = loadIcon("unknownS.png");
      commLostSmallIcon = loadIcon("commlostS.png");
      normalSmallIcon = loadIcon("normalS.png");
      warningSmallIcon = loadIcon("warningS.png");
      emergencySmallIcon = loadIcon("emergencyS.png");
      worldIcon = loadIcon("experience/world.png");
      folderIcon = loadIcon("folder.png");
    }
    catch(final Exception e)
    {
      e.printStackTrace();
    }
  } // loadIcons()

  
  private static ImageIcon loadIcon(final String name)
  {
    final String filename = "img/" + name;
    return new ImageIcon(UPSnmp.class.getResource(filename));
  }
  

  public final boolean isDummy()
  {
    if(host.equals("dummy"))
      return true;

    return false;
  }


  public final boolean hasAnyAlarm()
  {
    if(alarms == null) return false;
    for(int i = 0; i < alarms.length; i++)
      if(alarms[i]) return true;
    return false;
  }


  public final boolean hasFlags()
  {
    if(alarmFlagA || alarmFlagB || alarmFlagC || alarmFlagD || alarmFlagE)
      return true;
    return false;
  }


  public final void updateGui(final ManagerGui gui, final boolean all)
  {
    if(deviceType == 10)
    {
      if(all)
      {
        try
        {
          gui.setSeriesVisible(alarms);
        }
        catch(final NullPointerException e)
        {
          setLevel(0);
        }

        gui.setDisplayType(paneType);
      }

      gui.setUpsModel(model);
      gui.setUpsFirmware(firmware);
      gui.setUpsLocation(location);
      gui.setUpsContact(contact);
      gui.setUpsName(description);
      gui.setUpsAddress(notes);
      gui.setTimeout(inputVoltage);
      gui.setRetries(outputVoltage);
      gui.setBatteryCharge(batteryCharge);
      gui.setMinutesLeft(minutesLeft);
      gui.setBatteryVoltage(batteryLevel);
      gui.setTemperature(temperature);
      gui.setSecondsOnBattery(secondsOnBattery);
      gui.setInputFrequency(inputFrequency);
      gui.setOutputCurrent(phaseCurrents[0], 0);
      gui.setOutputCurrent(phaseCurrents[1], 1);
      gui.setOutputCurrent(phaseCurrents[2], 2);
      gui.setInputVoltage(phaseVoltages[0], 0);
      gui.setInputVoltage(phaseVoltages[1], 1);
      gui.setInputVoltage(phaseVoltages[2], 2);
      gui.setSensorMode(batteryVoltage);
      gui.setOutputFrequency(outputFrequency);
      gui.setOutputVoltages(outputVoltageA, outputVoltageB, outputVoltageC);
      gui.setLoads(loadA, loadB, loadC);
      gui.setChargeLevel(chargeLevel);
      gui.setDelayTime(delayTime);
      gui.setShutdownDelay(shutdownDelay);
      gui.setTestInterval(testInterval);
      gui.setUpsAlarmLevel(alarmLevel);
      gui.setBypassVoltages(bypassVoltageA, bypassVoltageB, bypassVoltageC);
      gui.setBypassFrequency(bypassFrequency);
      gui.setStatusCode(mode);
      gui.setSensorCount(subMode);
    } // UPS
    else if(deviceType == 12)
    {
      // nothing to update for this device type
    }
    else // iRMSbox
    {
      gui.setStatusText(location);
      for(int i = 0; i < 8; i++)
      {
        gui.setBankCurrent(i, channelValues[i]);
        gui.getIrmsComponent().banks[i].state = channelStates[i];
        gui.setBankLabel(i, channelNames[i]);
      }

      gui.setAlarmLevel(rackAlarmLevel);
      gui.setLineVoltage(phaseVoltages[0], 0, false);
      gui.setLineVoltage(phaseVoltages[1], 1, false);

      try
      {
        if(location.indexOf("Network card") == -1)
          ((IRMSStandardPane)gui.getIrmsComponent().getParent().getParent()).applyPassword(writeCommunity);
        else
        {
          if(!UpsApp.secureSnmp)
            ((IRMSStandardPane)gui.getIrmsComponent().getParent().getParent()).unlock();
        }
      }
      catch(final NullPointerException e)
      {
        // fail silently
      }
    }
  } // updateGui()


  public final boolean isOkState()
  {
    if(alarms == null) return true;
    if(alarms[11] || alarms[12] || 
       alarms[14] || alarms[15]) return false;
    return true;
  }


  public final boolean hasInputFault()
  {
    if(alarms == null) return false;
    return alarms[2];
  }


  public final boolean hasOutputFault()
  {
    if(alarms == null) return false;
    return alarms[3];
  }


  public final boolean hasBypassAlarm()
  {
    if(alarms == null) return false;
    return alarms[9];
  }


  public final boolean hasOverloadAlarm()
  {
    if(alarms == null) return false;
    return alarms[8];
  }


  public final boolean hasBatteryLowAlarm()
  {
    if(alarms == null) return false;
    return alarms[5];
  }


  public final boolean hasMainsAlarm()
  {
    if(alarms == null) return false;
    if(alarms[1] || alarms[4])
      return true;
    return false;
  }


  public final boolean hasAnyOtherAlarm()
  {
    if(alarms == null) return false;
    if(alarms[6] || 
       alarms[7] || 
       alarms[10] || 
       alarms[13] || 
       alarms[16] || 
       alarms[17] || 
       alarms[18] || 
       alarms[19] || 
       alarms[20])
    {
      return true;
    }
    
    return false;
  }
} // class SnmpTreeNode
