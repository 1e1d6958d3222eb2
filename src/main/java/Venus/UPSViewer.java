/*
 * A desktop viewer that watches one UPS unit over UDP and sends it commands from menus. Each
 * constructor loads two ini files into the inherited UpsApp settings and builds the window, with
 * its menus and its Standard and Scheme tabs. It then creates a UdpLegacyClient that is handed the
 * Standard pane. main starts that client on its own thread through startClient, and closing the
 * window stops its polling. The Commands menu turns dialog input into client calls, and the inner
 * ChooseUPS and RemoteIPConf dialogs either edit the client's host, port and unit id or broadcast
 * a network configuration.
 */
package Venus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;
import com.galberio.graph.DataLogView;
import com.galberio.graph.SchemePane;
import com.galberio.graph.StandardPane;
import com.galberio.graph.StandardPane2;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.util.UpsApp;
import com.wws.util.ConfigFile;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class UPSViewer extends UpsApp {

  /**
   * Every menu action and both inner dialogs share this client. It is assigned only in the
   * constructors, after buildMenuBar, so later changes to its target go through its setters rather
   * than by replacing it.
   */
  UdpLegacyClient udpClient;

  /**
   * Created inside buildMenuBar rather than in a constructor, and then passed to the client, so
   * buildMenuBar must run before the client is built.
   */
  private StandardPane standardPane;
  /**
   * Assigned inside the same expression that builds standardPane, so the Scheme tab and the
   * Standard pane share one SchemePane instance.
   */
  private SchemePane schemePane;
  
  UPSViewer() {
    super("Ups Viewer with Java(TM) technology!");
    
    try {
      // If the first file throws, the second is never loaded; construction goes on with whatever
      // settings were read before the failure.
      loadCommonSettings(new ConfigFile("jupsmon.ini"));
      loadSystemSettings(new ConfigFile("upsmon.ini"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    buildMenuBar();   
    
    // This fallback is kept only if the local host lookup below throws.
    String localhost = "127.0.0.1";
    
    try {
      // The client therefore starts out aimed at this machine's own address rather than the
      // loopback literal.
      localhost = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Port 33000 and unit 1 are the starting target, and ChooseUPS can change all three later;
    // delay is inherited from UpsApp.
    udpClient = new UdpLegacyClient(localhost, 33000, 1, standardPane, delay);
  }
  
  UPSViewer(int unitID) {
    super("Ups Viewer with Java(TM) technology!");
    try {
      loadCommonSettings(new ConfigFile("jupsmon.ini"));
      loadSystemSettings(new ConfigFile("upsmon.ini"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    buildMenuBar();
    String localhost = "127.0.0.1";
    try {
      localhost = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Same target as the no-argument constructor except for the unit id; for example, argument 3
    // watches unit 3 on this machine's port 33000.
    udpClient = new UdpLegacyClient(localhost, 33000, unitID, standardPane,
        delay);
  }
     
  /**
   * Builds the menus and also the rest of the window: the tabs, the frame size and the close
   * handling, and then it shows the frame.
   */
  private void buildMenuBar() {

    JMenuBar menuBar = new JMenuBar();

    JMenu tempMenu = new JMenu("View");

    menuBar.add(tempMenu);
    JMenuItem tempItem = new JMenuItem("Change UPS");
    tempMenu.add(tempItem);
    
    tempItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        showChooseUps();
      }
    });

    tempMenu.addSeparator();
    JMenuItem mi = new JMenuItem("Data Log");
    tempMenu.add(mi);
    mi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        // Each click creates a new DataLogView owned by this frame.
        new DataLogView(UPSViewer.this, true).setVisible(true);
      }
    });
   
    tempMenu = new JMenu("Commands");
    menuBar.add(tempMenu);
    tempItem = new JMenuItem("Shutdown");
    tempMenu.add(tempItem);
    
    tempItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        promptShutdown();
      }
    });

    tempItem = new JMenuItem("Shutdown & restart");
    tempMenu.add(tempItem);
    tempItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        promptShutdownRestart();
      }
    });

    tempItem = new JMenuItem("Battery test");
    tempMenu.add(tempItem);
    tempItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        promptBatteryTest();
      }
    });
    
    tempItem = new JMenuItem("Change IP");
    tempMenu.add(tempItem);
    tempItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        // RemoteIPConf is modal, so setVisible blocks here until the dialog is closed.
        RemoteIPConf conf = new RemoteIPConf(UPSViewer.this);
        conf.setVisible(true);
      }
    });
    setJMenuBar(menuBar);
    // The pane gets the fixed MONOMONO type from StandardPane2 together with the inherited
    // modelType.
    standardPane = new StandardPane(StandardPane2.Type.MONOMONO, modelType, schemePane = new SchemePane());
    JTabbedPane tabbedpane = new JTabbedPane(JTabbedPane.TOP);
    getContentPane().add(tabbedpane);
    tabbedpane.addTab("Standard", standardPane);
    tabbedpane.addTab("Scheme", schemePane);
    Framer.frame(this, 600, 460);
    // udpClient is read only when the window closes, by which time the constructor has assigned
    // it.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent windowEvent) {
        udpClient.stopPolling();
      }
    });
    // The frame becomes visible here, inside the constructor, before main calls startClient.
    setVisible(true);
  }     

  /**
   * Asks for a delay in seconds, using text from the i18n/ups bundle. A cancelled or non-numeric
   * entry makes parseInt throw, so nothing is sent.
   */
  final void promptShutdown() {
    String seconds = JOptionPane.showInputDialog(this, ResourceBundle.getBundle("i18n/ups")
                                           .getString("howmanysec"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
    udpClient.sendFlag(Integer.parseInt(seconds), true);
  }

  /**
   * Two prompts, howmanysec then howmanymin; the two numbers go to sendTimedCommand in that order.
   */
  final void promptShutdownRestart() {
    String seconds = JOptionPane.showInputDialog(this, ResourceBundle.getBundle("i18n/ups")
                                           .getString("howmanysec"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
    String minutes = JOptionPane.showInputDialog(this, ResourceBundle.getBundle("i18n/ups")
                                            .getString("howmanymin"), "UPSViewer", JOptionPane.QUESTION_MESSAGE);
    // Both entries are parsed before anything is sent, so a bad value in either prompt sends
    // nothing; for example, 30 then 5 calls sendTimedCommand(30, 5).
    udpClient.sendTimedCommand(Integer.parseInt(seconds), Integer.parseInt(minutes));
  }

  final void promptBatteryTest() {
    int answer = JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("i18n/ups")
                                          .getString("test"), "UPSViewer", JOptionPane.OK_CANCEL_OPTION);
    // Only an OK answer sends request code 5; Cancel or closing the dialog sends nothing.
    if (answer == JOptionPane.OK_OPTION) {
      udpClient.sendRequest(5);
    }
  }

  final void startClient() {
    // Each call starts another thread on the same client; main calls this once, after the window
    // is built.
    Thread thread = new Thread(udpClient);
    thread.start();
  }

  /**
   * Watches the unit given as first argument (1 by default).
   */
  public static void main(String[] args) {
    // A non-numeric first argument throws before any window is created, because parseInt runs
    // before the constructor.
    new UPSViewer(args.length > 0 ? Integer.parseInt(args[0]) : 1).startClient();
  }

  final void showChooseUps() {
    // ChooseUPS is modal, so this returns only after Enter or one of its buttons hides the dialog.
    ChooseUPS chooseUPS = new ChooseUPS(this);
    chooseUPS.setVisible(true);
  }

  /**
   * A modal dialog that edits the shared client's host, port and unit id, prefilled with the
   * client's current values.
   */
  class ChooseUPS extends JDialog {

    JTextField ipField;
    JTextField portField;
    JTextField deviceField;

    ChooseUPS(UPSViewer viewer) {
      super(viewer, "Choose the UPS", true);
      Framer.frame(this, 250, 90);
      getContentPane().setLayout(new FlowLayout());
      getContentPane().add(new JLabel("IP"));
      ipField = new JTextField(udpClient.getHost());
      getContentPane().add(ipField);
      // Only keyTyped acts: Enter in the IP field applies all three fields, as OK does. portField
      // and deviceField are assigned further down, which works because this listener runs only
      // after construction.
      ipField.addKeyListener(new KeyListener() {
        public void keyPressed(KeyEvent ke) {
        }

        public void keyReleased(KeyEvent ke) {
        }

        public void keyTyped(KeyEvent ke) {
          if (ke.getKeyChar() == '\n') {
            udpClient.setHost(ipField.getText());
            // This parse runs after setHost, so a non-numeric port leaves the new host applied
            // while the port and unit id stay unchanged.
            udpClient.setPort(Integer.parseInt(portField.getText()));
            udpClient.setUnitId(Integer.parseInt(deviceField.getText()));
            ChooseUPS.this.setVisible(false);
          }
        }
      });
      getContentPane().add(new JLabel("Port"));
      portField = new JTextField(String.valueOf(udpClient.getPort()));
      getContentPane().add(portField);
      getContentPane().add(new JLabel("Device"));
      deviceField = new JTextField(String.valueOf(udpClient.getUnitId()));
      getContentPane().add(deviceField);
      JButton browseButton = new JButton("Browse");
      getContentPane().add(browseButton);
      // Browse applies port and unit id but leaves the host alone, then opens a socket and calls
      // discover. The poll loop takes the new host, port and unit id at its next request.
      browseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          // A bad port or unit id throws here, before the dialog hides or discovery starts.
          udpClient.setPort(Integer.parseInt(portField.getText()));
          udpClient.setUnitId(Integer.parseInt(deviceField.getText()));
          ChooseUPS.this.setVisible(false);
          udpClient.openSocket();
          udpClient.discover();
        }
      });
      JButton okButton = new JButton("OK");
      getContentPane().add(okButton);
      okButton.addActionListener(new ActionListener() {
      
        public void actionPerformed(ActionEvent actionEvent) {
        
          // Same order as the Enter handler: the host is set first, so a non-numeric port changes
          // only the host and leaves the dialog open.
          udpClient.setHost(ipField.getText());
          udpClient.setPort(Integer.parseInt(portField.getText()));
          udpClient.setUnitId(Integer.parseInt(deviceField.getText()));
          ChooseUPS.this.setVisible(false);
        }
      });
    }
  }

  /**
   * A modal dialog that packs an IP address, a MAC address and a netmask into one byte array for
   * broadcastSettings, then opens a telnet window.
   */
  class RemoteIPConf extends JDialog {

    /**
     * The first three MAC parts are prefilled and disabled below; the last three must be typed as
     * hex.
     */
    JTextField macFields[] = { 
      new JTextField("00"), new JTextField("60"), new JTextField("35"), new JTextField(), new JTextField(), 
      new JTextField()
    };

    /**
     * Four decimal parts, read in order; netmaskFields below work the same way.
     */
    JTextField ipFields[] = {
      new JTextField(), new JTextField(), new JTextField(), new JTextField()
    };

    JTextField netmaskFields[] = {
      new JTextField(), new JTextField(), new JTextField(), new JTextField()
    };

    private JButton configureButton;

    RemoteIPConf(UPSViewer viewer) {
      super(viewer, "Remote IP Configure", true);
      configureButton = new JButton("Configure");
      // prefilled MAC address parts are fixed
      for (JTextField field : macFields) {
        // The check goes by text rather than by index, so any field created with text is locked.
        if (!field.getText().equals("")) {
          field.setEnabled(false);
        }
      }

      setLayout(new FlowLayout());
      configureButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          // 4 IP bytes, 6 MAC bytes (hex), 4 netmask bytes
          byte config[] = new byte[14];
          int j = 0;
          for (JTextField field : ipFields) {
            // The cast keeps the low 8 bits, so 192 is stored as -64 (0xC0). An empty or
            // non-numeric part throws here, and nothing is broadcast.
            config[j++] = (byte) Integer.parseInt(field.getText());
          }

          for (JTextField field : macFields) {
            // Parsed in base 16, so "ff" gives 255, which is stored as -1.
            config[j++] = (byte) Integer.parseInt(field.getText(), 16);
          }

          for (JTextField field : netmaskFields) {
            config[j++] = (byte) Integer.parseInt(field.getText());
          }

          // The bytes go out in the order IP 0-3, MAC 4-9, netmask 10-13.
          udpClient.broadcastSettings(config);
          
          try {
            // Starts telnet through the Windows command shell, aimed at the host in system
            // property viewer.telnet or at a built-in default, not at the address typed above. A
            // launch failure only prints a stack trace.
            Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "telnet", System.getProperty("viewer.telnet", "10.1.10.16")});
          } catch(IOException ioe) {
            ioe.printStackTrace();
          }
        }
      });
            
      // With each appended label and field separated by a gap column, the 23 columns hold exactly
      // the MAC label, six fields and five dashes.
      FormLayout macLayout = new FormLayout("50dlu, 5dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu,1dlu,2dlu,1dlu,13dlu");
      DefaultFormBuilder macBuilder = new DefaultFormBuilder(macLayout);
      
      macBuilder.setDefaultDialogBorder();
      macBuilder.append("MAC Address", macFields[0]);
      macBuilder.append("-", macFields[1]);
      macBuilder.append("-", macFields[2]);
      macBuilder.append("-", macFields[3]);
      macBuilder.append("-", macFields[4]);
      macBuilder.append("-", macFields[5]);
      // The four IP pairs fill all 15 columns, so the netmask appends wrap onto a second row,
      // aligned under the IP parts.
      FormLayout ipLayout = new FormLayout("50dlu, 5dlu,20dlu,2dlu,2dlu,2dlu,20dlu,2dlu,2dlu,2dlu,20dlu,2dlu,2dlu,2dlu,20dlu");
      DefaultFormBuilder ipBuilder = new DefaultFormBuilder(ipLayout);
      ipBuilder.append("IP Address", ipFields[0]);
      ipBuilder.append(".", ipFields[1]);
      ipBuilder.append(".", ipFields[2]);
      ipBuilder.append(".", ipFields[3]);
      ipBuilder.append("Netmask", netmaskFields[0]);
      ipBuilder.append(".", netmaskFields[1]);
      ipBuilder.append(".", netmaskFields[2]);
      ipBuilder.append(".", netmaskFields[3]);
 
      // The dialog's FlowLayout places the MAC panel, the IP panel and the button left to right,
      // wrapping as the width allows.
      getContentPane().add(macBuilder.getPanel());
      getContentPane().add(ipBuilder.getPanel());
      getContentPane().add(configureButton);
      Framer.frame(this, 350, 170);
    }
  }

}
