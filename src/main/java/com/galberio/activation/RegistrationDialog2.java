/*
 * Shows a modal form for name, company and license key, and on OK either stores the key and
 * registers the user or shows an error. The OK handler first tests whether the entered key is the
 * built-in trial key, then falls back to PremiumLicense.isValid with the three field values. The
 * Demo button only fills in a fixed key, which then goes through the same check. initComponents
 * builds and packs the layout before the constructor adds listeners and fonts, and the constructor
 * ends by showing the dialog, so control returns to the caller only after the dialog is disposed.
 */
package com.galberio.activation;

import com.galberio.awt.Framer;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class RegistrationDialog2 extends JDialog
{
  private UpsApp app;
  private JButton okButton;
  private JButton demoButton;
  private JLabel nameLabel;
  private JLabel companyLabel;
  private JLabel licenseLabel;
  private JTextField nameField;
  private JTextField companyField;
  private JTextField licenseField;

  public RegistrationDialog2(Frame paramFrame, UpsApp paramUpsApp, boolean paramBoolean)
  {
    super(paramFrame, true);
    this.app = paramUpsApp;
    initComponents();
    // 2 is DISPOSE_ON_CLOSE, so closing the window disposes it without registering anything.
    setDefaultCloseOperation(2);
    this.okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        // Read once and used for both checks and for UpsApp.licenseNumber.
        String str = licenseField.getText();
        // The built-in key is accepted unchecked only when no earlier installation is found
        boolean bool = (str.equals(new String(PremiumLicense.trialKey()))) && 
          (!new File(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/", UserAdmin.userFile).exists()) && 
          (!new File(EventLog.logPath).exists()) && 
          (!new File(System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/Registration.der").exists()) ? 
          true : false;
        // A key that passes the trial test skips full validation; any other key must be accepted
        // by isValid together with the name and company, with the last argument set to true.
        if ((!bool) && 
          (!PremiumLicense.isValid(nameField.getText(), companyField.getText(), str, true)))
        {
          // Message type 0 is an error message; its text comes from the "wronglic" key of the
          // manager bundle.
          JOptionPane.showMessageDialog(RegistrationDialog2.this, 
            ResourceBundle.getBundle("i18n/ManagerBundle").getString("wronglic"), 
            "PowerNETGuard", 0);
        }
        else
        {
          // Both stores happen only for an accepted key, and register receives the raw field
          // texts.
          UpsApp.licenseNumber = str;
          UserAdmin.register(nameField.getText(), companyField.getText(), licenseField.getText());
        }
        // Runs in both branches, so a rejected key also closes the dialog and ends the blocking
        // setVisible call in the constructor.
        dispose();
      }
    });
    this.demoButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent paramActionEvent)
      {
        // Only fills the field; the key is still checked on OK like a typed one.
        licenseField.setText("NW834-S2Z5G-7EG42-DDF89-43UPX");
      }
    });
    this.licenseField.addKeyListener(new TextLicense());
    this.nameField.setFont(new Font("Courier", 0, 15));
    this.companyField.setFont(new Font("Courier", 0, 15));
    this.licenseField.setFont(new Font("Courier", 0, 15));
    // Called with the current preferred size before setVisible, so placement is done before the
    // dialog appears.
    Framer.center(this, getPreferredSize().width, getPreferredSize().height);
    setVisible(true);
  }

  /**
   * Creates the labels, fields and buttons and lays them out; the constructor's listener and font
   * calls depend on these fields, which stay null until this runs.
   */
  private void initComponents()
  {
    this.nameLabel = new JLabel();
    this.companyLabel = new JLabel();
    this.licenseLabel = new JLabel();
    this.nameField = new JTextField();
    this.companyField = new JTextField();
    this.licenseField = new JTextField();
    this.okButton = new JButton();
    this.demoButton = new JButton();

    this.nameLabel.setText("Name");

    this.companyLabel.setText("Company");

    // Only the license label is localized; the other captions are fixed English text.
    ResourceBundle localResourceBundle = ResourceBundle.getBundle("i18n/ManagerBundle");
    this.licenseLabel.setText(localResourceBundle.getString("numlic"));

    this.okButton.setText("OK");

    this.demoButton.setText("Demo");

    GroupLayout localGroupLayout = new GroupLayout(getContentPane());
    getContentPane().setLayout(localGroupLayout);
    // Horizontal: labels in a left column at 133 px that may grow, fields fixed at 189 px (-2 is
    // PREFERRED_SIZE, -1 DEFAULT_SIZE, 32767 unbounded), and a bottom row with Demo on the left
    // and OK pushed right by a gap of at least 226 px.
    localGroupLayout.setHorizontalGroup(
      localGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
       .addGroup(localGroupLayout.createSequentialGroup()
       .addContainerGap()
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
       .addGroup(localGroupLayout.createSequentialGroup()
       .addComponent(this.licenseLabel, -1, 133, 32767)
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
       .addComponent(this.licenseField, -2, 189, -2))
       .addGroup(localGroupLayout.createSequentialGroup()
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
       .addComponent(this.nameLabel, -2, 133, -2)
       .addComponent(this.companyLabel, -1, 133, 32767))
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
       .addComponent(this.companyField, GroupLayout.Alignment.LEADING, -2, 189, -2)
       .addComponent(this.nameField, GroupLayout.Alignment.LEADING, -2, 189, -2)))
       .addGroup(GroupLayout.Alignment.TRAILING, localGroupLayout.createSequentialGroup()
       .addComponent(this.demoButton)
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 226, 32767)
       .addComponent(this.okButton)))
       .addContainerGap()));

    // Vertical: each label sits on its field's baseline, rows are separated by related gaps, and
    // the trailing container gap can grow so extra height collects at the bottom.
    localGroupLayout.setVerticalGroup(
      localGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
       .addGroup(localGroupLayout.createSequentialGroup()
       .addContainerGap()
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
       .addComponent(this.nameLabel)
       .addComponent(this.nameField, -2, -1, -2))
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
       .addComponent(this.companyLabel)
       .addComponent(this.companyField, -2, -1, -2))
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
       .addComponent(this.licenseLabel)
       .addComponent(this.licenseField, -2, -1, -2))
       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
       .addGroup(localGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
       .addComponent(this.okButton)
       .addComponent(this.demoButton))
       .addContainerGap(-1, 32767)));

    // Sizes the dialog to the preferred sizes of this layout.
    pack();
  }
}
