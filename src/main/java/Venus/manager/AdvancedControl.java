/*
 * A dialog of three buttons that send power commands to a UPS through the UPSnmp passed in, or
 * send a Wake-on-LAN packet. Shutdown and startup each ask for confirmation, then for a number
 * that goes to upsSnmp. Wake On Lan asks for a MAC address and sends to the broadcast address read
 * from jupsmon.ini. Any exception inside a handler shows the same advance3 error message and
 * leaves the dialog open.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;
import com.galberio.util.WakeOnLan;
import com.wws.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AdvancedControl extends JDialog {
  
  public AdvancedControl(final UPSnmp upsSnmp) {
    setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advancedcontrol"));
    
    // One 100dlu column, so the appended buttons stack one per row.
    FormLayout formLayout = new FormLayout("100dlu");
    DefaultFormBuilder formBuilder = new DefaultFormBuilder(formLayout);
    
    formBuilder.setDefaultDialogBorder();
    
    JButton jButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Shutdown"));
    jButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent) {
            try {
              // Declining the confirmation returns before any number is asked for.
              if (JOptionPane.showConfirmDialog(AdvancedControl.this,
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;
              // Cancelling this prompt passes null to parseInt, whose exception reaches the catch
              // below and shows the error dialog; entering 60 calls shutdown(60).
              int i = Integer.parseInt(JOptionPane.showInputDialog(AdvancedControl.this,
                                                                   ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuad"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE));
              upsSnmp.shutdown(i);
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(AdvancedControl.this,
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            }
          }
        });
    formBuilder.append(jButton);

    jButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance5"));
    jButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent) {
            try {
              if (JOptionPane.showConfirmDialog(AdvancedControl.this,
                    ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;
              int i = Integer.parseInt(JOptionPane.showInputDialog(AdvancedControl.this,
                                                                   ResourceBundle.getBundle("i18n/ManagerBundle").getString("suad"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE));
              // Same flow as Shutdown, but with the suad prompt and startup in place of shutdown.
              upsSnmp.startup(i);
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(AdvancedControl.this,
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            }
          }
        });
    formBuilder.append(jButton);

    jButton = new JButton("Wake On Lan");
    jButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent) {
            try {
              String s = JOptionPane.showInputDialog(AdvancedControl.this,
                                                     ResourceBundle.getBundle("i18n/ManagerBundle").getString("macaddress"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE);
              // The broadcast address is a setting ([Network] WOLbroadcast in jupsmon.ini).
              String address = new ConfigFile("jupsmon.ini").getValue("Network", "WOLbroadcast");
              // An empty setting falls back to the limited broadcast address; any exception from
              // reading the file or sending shows the error dialog.
              WakeOnLan.send(address.length() == 0 ? "255.255.255.255" : address, s);
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(AdvancedControl.this,
                  ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            }
          }
        });
    formBuilder.append(jButton);

    getContentPane().add(formBuilder.getPanel());

    Framer.frame(this, 240, 150);
  }
}
