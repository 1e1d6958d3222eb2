package com.galberio.graph;

import Venus.UPSnmp;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.awt.Framer;
import com.galberio.swing.SplashC;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.jdic.desktop.Desktop;

public class AboutWindow extends JFrame {
    private JLabel licenseIconLabel;
    private JLabel infoLabel;
    private ImageIcon ultimateIcon   = new ImageIcon(UPSnmp.class.getResource("img/ultimate.png"));
    private ImageIcon unlimitedIcon  = new ImageIcon(UPSnmp.class.getResource("img/unlimited.png"));
    private ImageIcon enterpriseIcon = new ImageIcon(UPSnmp.class.getResource("img/enterprise.png"));
    private ImageIcon premiumIcon    = new ImageIcon(UPSnmp.class.getResource("img/premium.png"));
    private ImageIcon starterIcon    = new ImageIcon(UPSnmp.class.getResource("img/starter.png"));
    private String version;
    private int nodeCount;
    private UpsApp app;

    public AboutWindow(int iContext, UpsApp app, String version, int nodeCount) {
        this.app = app;
        this.version = version;
        this.nodeCount = nodeCount;
        infoLabel = new JLabel();
        final AboutWindow window = this;
        SplashC splashScreen = new SplashC(UPSnmp.class.getResource("img/splashupsnmp.png"), UPSnmp.class.getResource(UpsApp.getImagePath()), 169, 88);
        licenseIconLabel = new JLabel();
        updateLicenseIcon();
        licenseIconLabel.setBounds(282, 30, 88, 88);
        getContentPane().setLayout(null);
        setTitle(ResourceBundle.getBundle("i18n/ups").getString("About"));
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                window.setVisible(false);
            }
        });
        getContentPane().add(infoLabel);
        infoLabel.setBounds(70, 130, 300, 210);
        infoLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        JButton registerButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("insertcode"));
        registerButton.setBounds(220, 370, 150, 20);
        getContentPane().add(registerButton);
        registerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new RegistrationDialog2(window, app, true);
                infoLabel.setText(buildAboutText());
                updateLicenseIcon();
            }
        });
        JButton requestButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("requestlicense"));
        requestButton.setBounds(30, 370, 150, 20);
        getContentPane().add(requestButton);
        requestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    org.jdesktop.jdic.desktop.Message m = new org.jdesktop.jdic.desktop.Message();
                    Vector<String> attachments = new Vector<String>();
                    String txt = System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/Registration.der";
                    attachments.add(txt);
                    m.setAttachments(attachments);
                    attachments.setElementAt(UpsApp.getSupportEmail(),0);
                    m.setToAddrs(attachments);
                    m.setSubject("PowerNETGuard license");
                    m.setBody("Request for a PowerNETGuard Premium license");
                    Desktop.mail(m);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        getContentPane().add(splashScreen);
        getContentPane().add(licenseIconLabel);
        splashScreen.setBounds(30, 30, 169, 88);
        infoLabel.setBackground(getContentPane().getBackground());
        pack();
        infoLabel.setText(buildAboutText());
        System.out.println(describeSystem());
        Framer.center(this, 400, 440);
    }

    private void updateLicenseIcon() {
        switch (UserAdmin.getLicenseLevel()) {
            case 100:
                licenseIconLabel.setIcon(ultimateIcon);
                break;
            case 70:
                licenseIconLabel.setIcon(unlimitedIcon);
                break;
            case 50:
                licenseIconLabel.setIcon(enterpriseIcon);
                break;
            case 10:
                licenseIconLabel.setIcon(premiumIcon);
                break;
            case 0:
                licenseIconLabel.setIcon(starterIcon);
                break;
        }
    }

    private String buildAboutText() {
        String reserved = UpsApp.reserved;
        return "<html>PowerNETGuard " + version +
                "<br>Copyright " + '\u00A9' + " 2002-2011 " + UpsApp.getCompanyName() +
                "<br>" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("about1") +
                "<br>" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("about2") +
                " " + PremiumLicense.getLicenseText() + "<br>" +
                ResourceBundle.getBundle("i18n/ManagerBundle").getString("about3") +
                " " + nodeCount + "<br>" + "Java VM " + System.getProperty("java.version") + "<br>" +
                (PremiumLicense.getExpiration() == java.lang.Long.MAX_VALUE ?
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("about4") :
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("about5") + " " +
                        DateFormat.getDateInstance(DateFormat.LONG).format(new Date(PremiumLicense.getExpiration()))) +
                ".<BR><br>" + "Licensed to" + "<br>" + "<p align=center>" +
                "<b>" + UserAdmin.getLicensedUser() + "<br>" + "" + '\u0009' + UserAdmin.getLicensedOrganization() + "" +
                "</html>";
    }

    private static String describeSystem() {
        String s = "U";
        for (Object property : System.getProperties().keySet()) {
            String key = (String) property;
            s += key + " : " + System.getProperty(key) + '\n';
        }
        return s;
    }
}
