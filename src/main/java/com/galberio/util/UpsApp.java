/*
 * Provides a common Swing frame base that loads and saves user interface preferences through a
 * ConfigFile, reads system, network and licence flags into fields, and maps a model type to
 * images, names and support addresses. loadCommonSettings reads the look and feel, theme, icon
 * theme, locale, tree and delays, then applies the look and feel at once. addLookAndFeelMenu calls
 * equals on lookAndFeel, so lookAndFeel must be assigned first, for example by loadCommonSettings.
 * Many fields are static, so every frame built on this class shares modelType, the network flags
 * and the licence data, while lookAndFeel, theme, delay and defaultTree belong to each instance.
 * saveCommonSettings writes back the Java common keys that loadCommonSettings reads, except
 * brushMetal.
 */
package com.galberio.util;

import Venus.UPSnmp;

import com.galberio.graph.UPSConf;
import com.wws.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;

/**
 * Abstract common base frame for the UPS applications.
 */
public abstract class UpsApp extends JFrame {
    /**
     * UI Look&Feel.
     */
    public String lookAndFeel;

    /**
     * Default monitored tree.
     */
    public String defaultTree;

    /**
     * Current model type of the monitored UPSes.
     */
    public static int modelType;

    /**
     * The current Icon Theme.
     */
    public static String iconTheme = "clip";

    /**
     * Theme if Substance Look&Feel used.
     */
    private String theme = "";

    /**
     * Enabled logged events.
     */
    public static boolean eventLogEnabled;

    /**
     * Enabled logged data.
     */
    public static boolean dataLogEnabled;

    /**
     * Key code; when valid it selects the model type.
     */
    public static String keyCode;

    /**
     * serial number for extended functions
     */
    public String serialNumber;

    /**
     * licence number for extended functions
     */
    public static String licenceNumber;

    /**
     * License key of the manager.
     */
    public static String licenseKey;

    /**
     * License number of the registration.
     */
    public static String licenseNumber;

    /**
     * Servers enabled in the [Network] settings.
     */
    public static boolean serverEnabled, udpEnabled, httpEnabled, wapEnabled, snmpEnabled;

    /**
     * Delay read from the System settings.
     */
    public int delay;

    /**
     * Delay used in secure SNMP mode.
     */
    public static int secureSnmpDelay;

    /**
     * Flag for secure SNMP polling.
     */
    public static boolean secureSnmp;

    /**
     * Set to 5 when loading the system settings fails.
     */
    public int fallbackLevel;

    public static String reserved;

    /**
     * Set true if device actions are enabled.
     */
    public boolean deviceActionsEnabled;

    /**
     * Set true if a lost communication raises an alarm.
     */
    public boolean lostCommAlarmEnabled;

    /**
     * Constructor for UpsApp.
     */
    public UpsApp(String title) {
        super(title);
        // This value stays in use until loadCommonSettings reads the System delay, and it is also
        // the value restored when that read fails.
        delay = 3; // default delay
        try {
            // On macOS the Java runtime reads this property to show JMenuBar menus in the screen
            // menu bar, so it is set before any subclass builds menus. The empty catch ignores a
            // refusal to set system properties, so the constructor does not fail at this step.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        } catch (Exception e) {
        }
    }

    /**
     * Checks whether the specified look and feel is supported or not.
     */
    private static boolean isLookAndFeelSupported(String className) {
        try {
            // Loading the class by name means a look and feel missing from the classpath only
            // disables its menu item. A missing class, a class that is not a LookAndFeel
            // (ClassCastException) or one that cannot be instantiated ends in the catch and gives
            // false; otherwise the look and feel's own isSupportedLookAndFeel decides.
            final Class clazz = Class.forName(className);
            final LookAndFeel laf = (LookAndFeel) clazz.newInstance();
            return laf.isSupportedLookAndFeel();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save common config keys and groups.
     */
    protected final void saveCommonSettings(ConfigFile ini) {
        // The static iconTheme is written from this instance, so the value saved is whatever any
        // frame last loaded.
        ini.setValue("Java common", "Look&Feel", lookAndFeel);
        ini.setValue("Java common", "Icontheme", iconTheme);
        ini.setValue("Java common", "Theme", theme);
        // Stored as language and country joined by a comma, for example "it,IT", or "it," when the
        // default locale has no country; loadCommonSettings splits this by fixed positions.
        ini.setValue("Java common", "Locale", Locale.getDefault().getLanguage() + ","
                + Locale.getDefault().getCountry());
        ini.setValue("Java common", "defaulttree", defaultTree);
    }

    /**
     * Load common config keys and groups.
     */
    protected final void loadCommonSettings(ConfigFile ini) {
        iconTheme = ini.getValue("Java common", "Icontheme");
        lookAndFeel = ini.getValue("Java common", "Look&Feel");
        // Optional brushed metal look on Mac
        if ((ini.getValue("Java common", "brushMetal")).equals("1"))
            System.setProperty("apple.awt.brushMetalLook", "true");
        // The theme must be read before applyLookAndFeel below, because that method builds the
        // Substance theme name from it.
        theme = ini.getValue("Java common", "Theme");
        applyLookAndFeel();
        final String localeStr = ini.getValue("Java common", "Locale");
        // Characters 0 to 1 are the language and 3 to 4 the country, skipping the comma: "it,IT"
        // gives new Locale("it", "IT"), while "it," is shorter than 5 and gives an empty country.
        // An empty value leaves the JVM default locale as it was. A non-empty value shorter than
        // two characters makes substring throw, and nothing in this method catches that.
        if (!localeStr.equals(""))
            Locale.setDefault(new Locale(localeStr.substring(0, 2),
                    localeStr.length() >= 5 ? localeStr.substring(3, 5) : ""));

        defaultTree = ini.getValue("Java common", "defaulttree");
        // True only for the exact string "1"; any other value turns secure polling off.
        secureSnmp = (ini.getValue("Network", "SecureSNMP").equals("1"));
        try {
            // Both numbers share one try, so one bad value resets both: SecureSNMPDelay "10" with
            // delay "abc" ends with secureSnmpDelay 30 and delay 3. A bad SecureSNMPDelay also
            // skips reading the System delay.
            secureSnmpDelay = Integer.parseInt(ini.getValue("Network",
                    "SecureSNMPDelay"));
            delay = Integer.parseInt(ini.getValue("System", "delay"));
        } catch (Exception e) {
            secureSnmpDelay = 30;
            delay = 3;
        }
    }

    /**
     * Load System and Network configuration
     */
    protected void loadSystemSettings(ConfigFile ini) {
        try {
            // System group
            ini.getValue("System", "Name");
            ini.getValue("System", "Location");
            ini.getValue("System", "Contact");

            // Each boolean flag in this method is true only for the exact string "1"; values such
            // as "true", "yes" or "01" give false.
            eventLogEnabled = ini.getValue("System", "EventLog").equals("1");
            dataLogEnabled = ini.getValue("System", "DataLog").equals("1");

            ini.getValue("System", "SaveFiles");

            keyCode = ini.getValue("System", "KeyCode");

            // A valid key sets modelType from its suffix through UPSConf. Otherwise modelType
            // keeps its current value, 0 unless setModelType or an earlier load changed it, and
            // the getters below then take their default branch.
            if (UPSConf.isValidKey(keyCode)) {
                System.out.println("Valid keycode found.");
                modelType = UPSConf.typeFromSuffix(keyCode);
            } else {
                System.out.println("Missing or invalid keycode, need to be manually inserted.");
            }

            serialNumber = ini.getValue("System", "SerialNumber");
            licenceNumber = ini.getValue("System", "LicenceNumber");

            System.out.println("Validating license data...");
            // The outcome only chooses which message is printed; this method changes no field on
            // either branch.
            if (FullCode.verifyCode(serialNumber, licenceNumber)) {
                System.out.println("Valid license, extra options enabled.");
            } else {
                System.out.println("Missing or invalid license, extra options disabled.");
            }

            // These flags are static, so the last frame to load its settings sets them for all
            // frames.
            serverEnabled = ini.getValue("Network", "Server").equals("1");
            udpEnabled = ini.getValue("Network", "UDP").equals("1");
            httpEnabled = ini.getValue("Network", "HTTP").equals("1");
            wapEnabled = ini.getValue("Network", "WAP").equals("1");
            snmpEnabled = ini.getValue("Network", "SNMP").equals("1");

            deviceActionsEnabled  = ini.getValue("System", "DeviceActions").equals("1");
            lostCommAlarmEnabled = ini.getValue("System", "LostCommRaiseAlarm").equals("1");
        } catch (Exception ex) {
            // Any exception stops reading at that point. Fields assigned before the failure keep
            // their new values, later fields keep their previous values, and fallbackLevel becomes
            // 5.
            ex.printStackTrace();
            fallbackLevel = 5;
            return;
        }
    }

    /**
     * Apply selected Look and feel.
     */
    public final void applyLookAndFeel() {
        try {
            // The Substance theme is chosen by class name before the look and feel is installed.
            // The name is "org.jvnet.substance.theme.Substance" + theme + "Theme": "Steel Blue"
            // loses its first space and gives SubstanceSteelBlueTheme, while a name with no space
            // is only trimmed. Only the first space is removed, so a name with three words keeps
            // its second space.
            if (lookAndFeel.equals("org.jvnet.substance.SubstanceLookAndFeel")) {
                if (theme.indexOf(' ') == -1)
                    SubstanceLookAndFeel.setCurrentTheme("org.jvnet.substance.theme."
                            + "Substance" + theme.trim() + "Theme");
                else
                    SubstanceLookAndFeel.setCurrentTheme("org.jvnet.substance.theme."
                            + "Substance" + theme.substring(0,theme.indexOf(' ')) 
                            + theme.substring(theme.indexOf(' ')+1)
                            + "Theme");
            }

            try {
                // An unknown or unsupported class name makes this call throw; the inner catch
                // stops that failure here, so the refresh below still runs.
                UIManager.setLookAndFeel(lookAndFeel);
            } catch (final Exception e) {
                UIManager.getSystemLookAndFeelClassName();
            }

            // The refresh is queued on the event dispatch thread so this frame's existing
            // components pick up the new UI delegates. It runs later, even when this method is
            // called from a menu listener.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SwingUtilities.updateComponentTreeUI(UpsApp.this);
                }
            });
        } catch (final Exception e) {
            // Reached, for example, when lookAndFeel or theme is null, because equals and indexOf
            // are called on them.
            e.printStackTrace();
        }
    }

    /**
     * Add the Look&Feel menu to a menubar.
     */
    public final void addLookAndFeelMenu(final JMenuBar menubar) {
        // The group keeps at most one item selected. An item starts selected only when its class
        // name equals lookAndFeel, and no item names the Substance class, so none starts selected
        // while Substance is in use.
        final ButtonGroup l_f_group = new ButtonGroup();
        final JMenu lfMenu = new JMenu("Look&Feel");

        final JRadioButtonMenuItem windows_MI = new JRadioButtonMenuItem(
                "Windows");
        lfMenu.add(windows_MI);
        // Each listener follows the same pattern: store the class name in lookAndFeel, then
        // reapply it to this frame. The choice reaches the config file only when
        // saveCommonSettings is called later.
        windows_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.sun.java.swing.plaf.windows."
                                + "WindowsLookAndFeel";
                applyLookAndFeel();
            }
        });
        windows_MI.setSelected(lookAndFeel.equals("com.sun.java.swing.plaf."
                + "windows.WindowsLookAndFeel"));
        // An unsupported or absent look and feel stays listed but greyed out, so the menu always
        // holds the same eleven items in the same order.
        windows_MI.setEnabled(isLookAndFeelSupported("com.sun.java.swing.plaf."
                + "windows.WindowsLookAndFeel"));
        l_f_group.add(windows_MI);

        final JRadioButtonMenuItem metal_MI = new JRadioButtonMenuItem("Metal");
        lfMenu.add(metal_MI);
        metal_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
                applyLookAndFeel();
            }
        });
        metal_MI.setSelected(lookAndFeel
                .equals("javax.swing.plaf.metal.MetalLookAndFeel"));
        metal_MI.setEnabled(isLookAndFeelSupported("javax.swing.plaf.metal."
                + "MetalLookAndFeel"));
        l_f_group.add(metal_MI);

        final JRadioButtonMenuItem motif_MI = new JRadioButtonMenuItem(
                "CDE/Motif");
        lfMenu.add(motif_MI);
        motif_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                applyLookAndFeel();
            }
        });
        motif_MI.setSelected(lookAndFeel
                .equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
        motif_MI.setEnabled(isLookAndFeelSupported("com.sun.java.swing.plaf."
                + "motif.MotifLookAndFeel"));
        l_f_group.add(motif_MI);

        final JRadioButtonMenuItem aqua_MI = new JRadioButtonMenuItem(
                "Mac/Aqua");
        lfMenu.add(aqua_MI);
        aqua_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "apple.laf.AquaLookAndFeel";
                applyLookAndFeel();
            }
        });
        aqua_MI.setSelected(lookAndFeel.equals("apple.laf.AquaLookAndFeel"));
        aqua_MI.setEnabled(isLookAndFeelSupported("apple.laf.AquaLookAndFeel"));
        l_f_group.add(aqua_MI);

        final JRadioButtonMenuItem office2003_MI = new JRadioButtonMenuItem(
                "Office 2003");
        lfMenu.add(office2003_MI);
        office2003_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "org.fife.plaf.Office2003.Office2003LookAndFeel";
                applyLookAndFeel();
            }
        });
        office2003_MI
                .setSelected(lookAndFeel
                        .equals("org.fife.plaf.Office2003.Office2003LookAndFeel"));
        office2003_MI
                .setEnabled(isLookAndFeelSupported("org.fife.plaf.Office2003."
                        + "Office2003LookAndFeel"));
        l_f_group.add(office2003_MI);

        final JRadioButtonMenuItem liquid_MI = new JRadioButtonMenuItem(
                "Liquid");
        lfMenu.add(liquid_MI);
        liquid_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.birosoft.liquid.LiquidLookAndFeel";
                applyLookAndFeel();
            }
        });
        liquid_MI.setSelected(lookAndFeel
                .equals("com.birosoft.liquid.LiquidLookAndFeel"));
        liquid_MI.setEnabled(isLookAndFeelSupported("com.birosoft.liquid."
                + "LiquidLookAndFeel"));
        l_f_group.add(liquid_MI);

        final JRadioButtonMenuItem kunststoff_MI = new JRadioButtonMenuItem(
                "Kunststoff");
        lfMenu.add(kunststoff_MI);
        kunststoff_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.incors.plaf.kunststoff."
                                + "KunststoffLookAndFeel";
                applyLookAndFeel();
            }
        });
        kunststoff_MI
                .setSelected(lookAndFeel
                        .equals("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        kunststoff_MI
                .setEnabled(isLookAndFeelSupported("com.incors.plaf.kunststoff."
                        + "KunststoffLookAndFeel"));
        l_f_group.add(kunststoff_MI);

        final JRadioButtonMenuItem extWindows_MI = new JRadioButtonMenuItem(
                "ExtWindows");
        lfMenu.add(extWindows_MI);
        extWindows_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.jgoodies.plaf.windows."
                                + "ExtWindowsLookAndFeel";
                applyLookAndFeel();
            }
        });
        extWindows_MI
                .setSelected(lookAndFeel
                        .equals("com.jgoodies.plaf.windows.ExtWindowsLookAndFeel"));
        extWindows_MI
                .setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.windows."
                        + "ExtWindowsLookAndFeel"));
        l_f_group.add(extWindows_MI);

        final JRadioButtonMenuItem plastic_MI = new JRadioButtonMenuItem(
                "Plastic");
        lfMenu.add(plastic_MI);
        plastic_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.jgoodies.plaf.plastic."
                                + "PlasticLookAndFeel";
                applyLookAndFeel();
            }
        });
        plastic_MI
                .setSelected(lookAndFeel
                        .equals("com.jgoodies.plaf.plastic.PlasticLookAndFeel"));
        plastic_MI
                .setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic."
                        + "PlasticLookAndFeel"));
        l_f_group.add(plastic_MI);

        final JRadioButtonMenuItem plastic3D_MI = new JRadioButtonMenuItem(
                "Plastic 3D");
        lfMenu.add(plastic3D_MI);
        plastic3D_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.jgoodies.plaf.plastic."
                                + "Plastic3DLookAndFeel";
                applyLookAndFeel();
            }
        });
        plastic3D_MI
                .setSelected(lookAndFeel
                        .equals("com.jgoodies.plaf.plastic.Plastic3DLookAndFeel"));
        plastic3D_MI
                .setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic."
                        + "Plastic3DLookAndFeel"));
        l_f_group.add(plastic3D_MI);

        final JRadioButtonMenuItem plasticXP_MI = new JRadioButtonMenuItem(
                "Plastic XP");
        lfMenu.add(plasticXP_MI);
        plasticXP_MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookAndFeel = "com.jgoodies.plaf.plastic."
                                + "PlasticXPLookAndFeel";
                applyLookAndFeel();
            }
        });
        plasticXP_MI
                .setSelected(lookAndFeel
                        .equals("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel"));
        plasticXP_MI
                .setEnabled(isLookAndFeelSupported("com.jgoodies.plaf.plastic."
                        + "PlasticXPLookAndFeel"));
        l_f_group.add(plasticXP_MI);

        // The menu is appended after any menus already in the bar.
        menubar.add(lfMenu);
    }

    /**
     * Because modelType is static, this changes the image path, name and address returned by the
     * getters below for every frame.
     */
    public static void setModelType(int type) {
        modelType = type;
    }

    /**
     * Returns the image path for the current model type.
     */
    public static String getImagePath() {
        String modelImage;
        // Model types 1 and 3 have their own image; every other value, including 0, uses the basic
        // image. The returned path is relative, matching the resource names getModelIcon loads.
        switch (modelType) {
        case 1:
            modelImage = "img/rielloups.png";
            break;
        case 3:
            modelImage = "img/aros.gif";
            break;
        default:
            modelImage = "img/basic.gif";
            break;
        }
        return modelImage;
    }

    public static String getCompanyName() {
        String companyName;
        // Only types 1 and 3 have a name; other types get an empty string, not null.
        switch (modelType) {
        case 1:
            companyName = "First Vendor Inc.";
            break;
        case 3:
            companyName = "Second Vendor Inc.";
            break;
        default:
            companyName = "";
            break;
        }
        return companyName;
    }

    public static String getSupportEmail() {
        String supportEmail;
        // Unlike the company name, the address is never empty: types without their own address
        // fall back to a general support address.
        switch (modelType) {
        case 1:
            supportEmail = "support@first-vendor.example";
            break;
        case 3:
            supportEmail = "support@second-vendor.example";
            break;
        default:
            supportEmail = "support@vendor-help.example";
            break;
        }
        return supportEmail;
    }

    /**
     * Returns the icon for the given model type.
     */
    public static ImageIcon getModelIcon(int modelType) {
        ImageIcon icon;
        // The parameter shadows the static modelType, so this looks up the given type rather than
        // the current one. Class.getResource resolves each path relative to the package of UPSnmp.
        switch (modelType) {
        case 1:
            icon = new ImageIcon(UPSnmp.class.getResource("img/rielloups.png"));
            break;
        case 3:
            icon = new ImageIcon(UPSnmp.class.getResource("img/aros.gif"));
            break;
        default:
            icon = new ImageIcon(UPSnmp.class.getResource("img/basic.gif"));
            break;
        }
        return icon;
    }
}
