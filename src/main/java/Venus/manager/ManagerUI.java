package Venus.manager;

import Io.IRMSComponent;
import Io.IRMSNMPManager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.ColorRenderer;
import com.galberio.graph.DetailPane;
import com.galberio.graph.EventLogView;
import com.galberio.graph.EventLogView2;
import com.galberio.graph.LabelRenderer;
import com.galberio.graph.MapPane;
import com.galberio.graph.StandardPane2;
import com.galberio.graph.UPSConf;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PopUpMessage;
import com.galberio.swing.ProgressGlassPane;
import com.galberio.swing.UserAdmin;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;
import com.wws.util.ConfigFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.jfree.data.time.Second;

public class ManagerUI extends UpsApp implements ManagerGui {

    private ControlPane controlPane;
    UPSnmp snmp;
    public AutoScrollingJTree tree;
    JButton deleteButton;
    private boolean modified;
    TreePath selectedPath;
    public static UserDisplayedTree userTree = new UserDisplayedTree();
    private SnmpTableModel tableModel;
    JPopupMenu nodePopup, folderPopup;
    private JTabbedPane tabbedPane;
    private StandardPane2 standardPane;
    private DetailPane detailPane;
    private IRMSStandardPane irmsPane;
    private SensorPane sensorPane;
    MapPane mapPane;
    GraphPane graphPane;
    private JScrollPane upsScroll;
    private JScrollPane logScroll;
    private JToolBar toolBar;
    private JTable table;
    private JTextArea logArea;
    public static EventLogView2 eventLogView;
    private Vector<String> recentNames = new Vector<String>();
    public JComboBox addressBox;
    private MessageDialog messageDialog;
    DBManutenzPanel maintenancePanel;
    CommPanel commPanel;
    boolean suppressSelection = false;
    boolean busy = false;
    public boolean keepBusy = false;
    public int progress = 0;
    public static int pendingCount = 0;
    private LockableUI lockUI = new MyLayerUI();
    private MouseAdapter treeMouseAdapter;
    private float[] outputCurrents = new float[3];
    private int[] inputVoltages = new int[3];
    static JWindow alertWindow = new JWindow();
    static int alertCountdown = 500;
    private static Thread alertThread;
    private static ProgressGlassPane alertGlassPane;
    private static int appMode;
    public static boolean trialMode;

    public static LoginUser loginUser;

    public ManagerUI() {
        super("");
        try {
            ConfigFile cfg = new ConfigFile("jupsmon.ini");
            loadCommonSettings(cfg);
            modelType = UPSConf.typeFromChar((licenseKey = UserAdmin.readLicenseKey()).charAt(0));
            try {
                //Componenti di GUI creati da codice
                addressBox = new JComboBox(recentNames);
                JButton newButton = new JButton();
                deleteButton = new JButton();
                JButton newFolderButton = new JButton();
                JButton openButton = new JButton();
                JButton saveButton = new JButton();
                JButton editButton = new JButton();
                JButton logoutButton = new JButton();
                JScrollPane treeScroll = new JScrollPane();
                nodePopup = new JPopupMenu();
                folderPopup = new JPopupMenu();
                JMenuItem saveItem = new JMenuItem();
                JMenuItem exitItem = new JMenuItem();
                JMenuBar jMenuBar1 = new JMenuBar();
                JMenu fileMenu = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle").getString("file"));
                this.tabbedPane = new JTabbedPane();
                this.standardPane = new StandardPane2();
                this.detailPane = new DetailPane();
                this.irmsPane = new IRMSStandardPane();
                this.sensorPane = new SensorPane();
                this.mapPane = new MapPane();
                this.upsScroll = new JScrollPane();
                this.logScroll = new JScrollPane();
                this.toolBar = new JToolBar();
                this.table = new JTable(tableModel);
                this.table.getTableHeader().setReorderingAllowed(true);
                this.table.getTableHeader().setResizingAllowed(true);
                this.table.setRowHeight(40);
                newButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/newups.png")));
                newButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        addNewUps(null);
                    }
                });

                newButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newsnmpobject"));
                newButton.setMnemonic(KeyEvent.VK_C);
                deleteButton.setEnabled(false);
                deleteButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/deleteups.png")));
                deleteButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        deleteNode(null);
                    }
                });

                deleteButton.setToolTipText(ResourceBundle.getBundle("i18n/ups").getString("Delete"));
                deleteButton.setMnemonic(KeyEvent.VK_D);
                newFolderButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/newfolder.png")));
                newFolderButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        newFolder(getSelectedNode());
                    }
                });

                newFolderButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"));
                newFolderButton.setMnemonic(KeyEvent.VK_F);
                openButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/openicon.png")));
                openButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            if (modified) {
                                if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"), ResourceBundle.getBundle("i18n/ups").getString("Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                    saveTreeFile();
                                }
                            }
                            JFileChooser fc = new JFileChooser();
                            ExampleFileFilter filter = new ExampleFileFilter();
                            filter.addExtension("tree");
                            filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
                            fc.setFileFilter(filter);
                            fc.setCurrentDirectory(new File(defaultTree).getParentFile());
                            int result = fc.showOpenDialog(ManagerUI.this);
                            if (result == JFileChooser.APPROVE_OPTION) {
                                openTreeFile(fc.getSelectedFile().getAbsolutePath());
                                applyLoginUser(loginUser);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                openButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
                openButton.setMnemonic(KeyEvent.VK_O);
                saveButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/saveicon.png")));
                saveButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        saveTreeFile();
                    }
                });
                saveButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("salva"));
                saveButton.setMnemonic(KeyEvent.VK_S);
                editButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/edit.png")));
                editButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        Framer.center(controlPane, 260, 190);
                        controlPane.setVisible(true);
                    }
                });
                editButton.setToolTipText(ResourceBundle.getBundle("i18n/ups").getString("edit"));
                editButton.setMnemonic(KeyEvent.VK_T);
                JButton advancedButton = new JButton();
                advancedButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/advanced.png")));
                advancedButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!loginUser.canAdvanced) {
                            showNotAllowed();
                            return;
                        }
                        if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                            return;
                        }
                        new AdvancedControl(snmp).setVisible(true);
                    }
                });
                advancedButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advancedcontrol"));
                advancedButton.setMnemonic(KeyEvent.VK_N);
                toolBar.add(newFolderButton);
                toolBar.add(newButton);
                toolBar.add(deleteButton);
                toolBar.addSeparator();
                toolBar.add(openButton);
                toolBar.add(saveButton);
                toolBar.add(editButton);
                toolBar.add(advancedButton);
                toolBar.addSeparator();
                JButton datalogButton = new JButton(new ImageIcon(UPSnmp.class.getResource("img/datalog.png")));
                datalogButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("vieweventlog"));
                datalogButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JDialog d = new JDialog(ManagerUI.this);
                        d.add(logScroll);
                        d.setSize(800, 600);
                        d.setLocationRelativeTo(null);
                        d.setVisible(true);
                    }
                });
                toolBar.add(datalogButton);
                JButton playButton = new JButton(new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/Play24.png")));
                playButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("play"));
                playButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!loginUser.canViewLog) {
                            showNotAllowed();
                            return;
                        }
                        JFileChooser fc = new JFileChooser();
                        ExampleFileFilter filter = new ExampleFileFilter();
                        filter.addExtension("log");
                        filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
                        fc.setFileFilter(filter);
                        int result = fc.showOpenDialog(ManagerUI.this);
                        if (result == JFileChooser.APPROVE_OPTION) {
                            snmp.playLog(fc.getSelectedFile());
                        }
                    }
                });
                toolBar.add(playButton);
                logoutButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/chiudi.png")));
                logoutButton.setToolTipText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("userlogout"));

                logoutButton.setMnemonic(KeyEvent.VK_Q);
                logoutButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        applyLoginUser(UserAdmin.defaultUser);
                        Thread t = new Thread(new Runnable() {

                            public void run() {
                                if (snmp != null) {
                                    snmp.setPolling(true, delay);
                                }
                            }
                        });
                        t.start();
                    }
                });
                JPanel spacePanel = new JPanel();
                toolBar.add(spacePanel);
                addressBox.setEditable(true);
                spacePanel.add(addressBox);
                AwesomeBar.addSearchBar(spacePanel, this);
                addressBox.setBounds(10, 10, 300, 20);
                toolBar.addSeparator();
                toolBar.add(logoutButton);
                toolBar.setName("PowerNETGuard");
                addressBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        StringTokenizer st = new StringTokenizer((String) addressBox.getSelectedItem(), ":/");
                        String lastPredecessor = st.nextToken();
                        SnmpTreeNode root = (SnmpTreeNode) userTree.getShownModel().getRoot(), predecessor = null;
                        while (st.hasMoreTokens() && root != null) {
                            predecessor = root;
                            lastPredecessor = st.nextToken();
                            root = root.findChild(lastPredecessor);
                        }
                        if (root != null) {
                            mapPane.setCurrentFolder(root, mapPane.treeModel);
                            selectAddress((String) addressBox.getSelectedItem());
                            tree.getSelectionModel().setSelectionPath(root.getTreePath());
                            updateTabs(root);
                            if (snmp != null) {
                                snmp.setPolling(true, delay);
                            }
                        } else {
                            mapPane.setCurrentFolder(predecessor, mapPane.treeModel);
                            snmp.setPolling(false, delay);
                            Vector<SnmpTreeNode> realChildren = predecessor.getRealChildren();
                            for (SnmpTreeNode child : realChildren) {
                                if (child.getName().equals(lastPredecessor)) {
                                    mapPane.setSelected(child);
                                    startBusy();
                                    snmp.requestNode(child, true);
                                    return;
                                }
                            }
                        }
                    }
                });
                setIconImage(Toolkit.getDefaultToolkit().getImage(
                        UPSnmp.class.getResource("img/UPSnmp.gif")));
                JMenuItem logoutMenuItem = new JMenuItem();
                logoutMenuItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("userlogout"));
                logoutMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        applyLoginUser(UserAdmin.defaultUser);
                        Thread t = new Thread(new Runnable() {

                            public void run() {
                                if (snmp != null) {
                                    snmp.setPolling(true, delay);
                                }
                            }
                        });
                        t.start();
                    }
                });
                logoutMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_L, InputEvent.ALT_MASK));
                fileMenu.add(logoutMenuItem);
                fileMenu.addSeparator();
                JMenuItem eventLogItem = new JMenuItem();
                eventLogItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("vieweventlog"));
                eventLogItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!loginUser.canViewLog) {
                            JOptionPane.showMessageDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        EventLogView v = new EventLogView("PowerNETGuard", ManagerUI.this, logArea);
                        v.setVisible(true);
                    }
                });
                eventLogItem.setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_V, InputEvent.ALT_MASK));
                fileMenu.add(eventLogItem);
                fileMenu.addSeparator();
                JMenuItem openItem = new JMenuItem();
                openItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
                openItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            if (modified) {
                                if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"), ResourceBundle.getBundle("i18n/ups").getString("Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                    saveTreeFile();
                                }
                            }
                            JFileChooser fc = new JFileChooser();
                            ExampleFileFilter filter = new ExampleFileFilter();
                            filter.addExtension("tree");
                            filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
                            fc.setFileFilter(filter);
                            fc.setCurrentDirectory(new File(defaultTree).getParentFile());
                            int result = fc.showOpenDialog(ManagerUI.this);
                            if (result == JFileChooser.APPROVE_OPTION) {
                                openTreeFile(fc.getSelectedFile().getAbsolutePath());
                                applyLoginUser(loginUser);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK));
                saveItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("salva"));
                saveItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        saveTreeFile();
                    }
                });
                saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK));
                exitItem.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"));
                exitItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!loginUser.canConfigure) {
                            showNotAllowed();
                            return;
                        }
                        if (modified) {
                            if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"), ResourceBundle.getBundle("i18n/ups").getString("Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                saveTreeFile();
                            }
                        }
                        if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escisure"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            snmp.shutdown(false, null, 0, true);
                            System.exit(0);
                        }
                    }
                });
                exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
                jMenuBar1.add(fileMenu);
                folderPopup.add("");
                folderPopup.addSeparator();
                nodePopup.add("");
                nodePopup.addSeparator();
                JMenu connectMenu = new JMenu("Connect with...");
                JMenuItem telnetItem = new JMenuItem("Telnet");
                connectMenu.add(telnetItem);
                telnetItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            Runtime.getRuntime().exec(new String[]{"3rdparty/putty", "-telnet", String.valueOf(getSelectedNode().host)});
                        } catch (IOException ex) {
                            Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                JMenuItem sshItem = new JMenuItem("SSH");
                connectMenu.add(sshItem);
                sshItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            Runtime.getRuntime().exec(new String[]{"3rdparty/putty", "-ssh", String.valueOf(getSelectedNode().host)});
                        } catch (IOException ex) {
                            Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                JMenuItem httpItem = new JMenuItem("HTTP");
                connectMenu.add(httpItem);
                httpItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            if (System.getProperty("os.name").startsWith("Windows")) {
                                Runtime.getRuntime().exec(new String[]{"explorer", "http://" + getSelectedNode().host});
                            } else if (System.getProperty("os.name").startsWith("Mac")) {
                                Runtime.getRuntime().exec(new String[]{"/Applications/Safari.app/Contents/MacOS/Safari", "http://" + getSelectedNode().host});
                            } else {
                                Runtime.getRuntime().exec(new String[]{"firefox", "http://" + getSelectedNode().host});
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                nodePopup.add(connectMenu);
                JMenuItem deletePopupItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5"));
                nodePopup.add(deletePopupItem);
                deletePopupItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        deleteNode(null);
                    }
                });
                nodePopup.addSeparator();
                JMenuItem propertiesPopupItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("properties"));
                nodePopup.add(propertiesPopupItem);
                propertiesPopupItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        PropertyDialog pd = new PropertyDialog(ManagerUI.this, true);
                        pd.setNode(getSelectedNode());
                        pd.setLocationRelativeTo(null);
                        pd.setVisible(true);
                    }
                });
                JMenuItem newFolderMenuItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder"));
                folderPopup.add(newFolderMenuItem);
                newFolderMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        newFolder(getSelectedNode());
                    }
                });
                JMenuItem newMenuItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("new"));
                folderPopup.add(newMenuItem);
                newMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        addNewUps(null);
                    }
                });
                JMenuItem renameMenuItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rename"));
                folderPopup.add(renameMenuItem);
                renameMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        tree.startEditingAtPath(selectedPath);
                    }
                });
                JMenuItem deleteFolderMenuItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5"));
                folderPopup.add(deleteFolderMenuItem);
                deleteFolderMenuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        deleteNode(null);
                    }
                });
                fileMenu.add(openItem);
                fileMenu.add(saveItem);
                fileMenu.addSeparator();
                fileMenu.add(exitItem);
                jMenuBar1.add(fileMenu);
                JMenuItem preferencesItem = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("preferences..."));
                JMenu options = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle").getString("options"));
                options.add(preferencesItem);
                preferencesItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (!loginUser.canConfigure) {
                            showNotAllowed();
                            return;
                        }
                        JPrefDialog d = new JPrefDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("preferences"));
                        Vector prefPanels = new Vector();
                        prefPanels.add(new PrefService());
                        prefPanels.add(new PrefLang());
                        if (loginUser.canManageUsers) {
                            prefPanels.add(new PrefUsers());
                        }
                        prefPanels.add(new PrefAutoWalk());
                        prefPanels.add(new PrefSSNMP());
                        prefPanels.add(new PrefWEB());
                        prefPanels.add(new PrefAlarms(snmp.alarmConfig));
                        prefPanels.add(new PrefEmail(snmp.alarmConfig));
                        prefPanels.add(new PrefSMS(snmp.alarmConfig));
                        prefPanels.add(new PrefScript(snmp.alarmConfig));
                        prefPanels.add(new PrefSound(snmp.alarmConfig));
                        prefPanels.add(new PrefLog(snmp.alarmConfig));
                        d.buildContent(prefPanels);
                        d.applyAll();
                        Framer.center(d, 700, 550);
                        d.setVisible(true);
                    }
                });
                preferencesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));
                jMenuBar1.add(options);
                JMenu helpMenu = new JMenu(ResourceBundle.getBundle("i18n/ManagerBundle").getString("help"));
                JMenuItem aboutItem = new JMenuItem(ResourceBundle.getBundle("i18n/ups").getString("About"));
                aboutItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        int numOfCommodities = 0;
                        Enumeration e1 = ((SnmpTreeNode) userTree.getShownModel().getRoot()).preorderEnumeration();
                        while (e1.hasMoreElements()) {
                            if (!((SnmpTreeNode) e1.nextElement()).isDummy()) {
                                numOfCommodities++;
                            }
                        }
                        new AboutWindow(modelType, ManagerUI.this, "5.0.0", numOfCommodities).setVisible(true);
                    }
                });
                aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK));
                helpMenu.add(aboutItem);
                jMenuBar1.add(helpMenu);
                this.setJMenuBar(jMenuBar1);
                tree = new AutoScrollingJTree(new SnmpTreeNode("Network:", "", "dummy", 0, 0, null, null, 0, 0, "", "", 1));
                tree.setEditable(true);
                userTree.setShownModel((DefaultTreeModel) tree.getModel());
                new TreeDragSource(tree, DnDConstants.ACTION_COPY_OR_MOVE);
                new TreeDropTarget(tree, this);
                tree.addMouseListener(treeMouseAdapter = new MouseAdapter() {

                    @Override
                    public void mousePressed(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            mouseReleased(e);
                        }
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        if (suppressSelection) {
                            return;
                        }
                        if (e.isPopupTrigger()) {
                            selectedPath = tree.getPathForLocation(e.getX(), e.getY());
                            tree.getSelectionModel().setSelectionPath(selectedPath);
                            SnmpTreeNode selN = (SnmpTreeNode) selectedPath.getLastPathComponent();
                            mapPane.setCurrentFolder(selN, mapPane.treeModel);
                            if (selN != null) {
                                if (selN.isDummy()) { //Folder
                                    deleteButton.setEnabled(true);
                                    folderPopup.show(e.getComponent(), e.getX(), e.getY());
                                } else { //UPS
                                    nodePopup.show(e.getComponent(), e.getX(), e.getY());
                                }
                            } else {
                                deleteButton.setEnabled(false);
                            }
                        } else {
                            selectedPath = tree.getPathForLocation(e.getX(), e.getY());
                            if (selectedPath == null) {
                                deleteButton.setEnabled(false);
                                return;
                            }
                            final SnmpTreeNode selN = (SnmpTreeNode) selectedPath.getLastPathComponent();
                            mapPane.setCurrentFolder(selN, mapPane.treeModel);
                            updateTabs(selN);
                            if (!selN.isDummy()) {
                                Thread t = new Thread(new Runnable() {

                                    public void run() {
                                        if (selN.initialized) {
                                            startBusy();
                                        }
                                        if (snmp != null) {
                                            snmp.requestNode(selN, true);
                                        }
                                    }
                                });

                                t.start();
                            }
                            deleteButton.setEnabled(true);
                        }
                    }
                });


                tabbedPane.addChangeListener(new ChangeListener() {

                    public void stateChanged(ChangeEvent evt) {
                        if (tabbedPane.getSelectedComponent() instanceof SensorPane) {
                            snmp.poller.enableFastPolling();
                        } else if (snmp != null) {
                            snmp.poller.disableFastPolling();
                        }
                    }
                });
                this.logArea = new JTextArea();
                this.logArea.setBackground(Color.black);
                this.logArea.setForeground(Color.green);
                this.logArea.setSelectedTextColor(Color.black);
                this.logArea.setSelectionColor(Color.green);

                this.logScroll.getViewport().add(eventLogView = new EventLogView2());
                this.getContentPane().add(this.toolBar, BorderLayout.NORTH);

                JXLayer<JComponent> components = new JXLayer<JComponent>(this.tabbedPane, lockUI);
                JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, treeScroll, components);
                splitPane.setOneTouchExpandable(true);

                this.getContentPane().add(splitPane, BorderLayout.CENTER);
                commPanel = new CommPanel(this);
                this.getContentPane().add(commPanel, BorderLayout.SOUTH);
                commPanel.setVisible(false);

                this.maintenancePanel = new DBManutenzPanel();
                this.graphPane = new GraphPane();

                treeScroll.getViewport().add(tree, null);
                this.tree.setCellRenderer(new TreeCellRend());
                this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                this.table.setDefaultRenderer(Color.class, new ColorRenderer());
                this.table.setDefaultRenderer(String.class, new LabelRenderer());
                try {
                    loadTreeFile(defaultTree);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                this.mapPane.setCurrentFolder((SnmpTreeNode) userTree.getShownModel().getRoot(), userTree.getShownModel());
                this.recentNames.add(((SnmpTreeNode) userTree.getShownModel().getRoot()).getName());
                addressBox.setSelectedItem(((SnmpTreeNode) userTree.getShownModel().getRoot()).getName());
                addressBox.setPreferredSize(new Dimension(300, addressBox.getHeight()));
                this.updateTabs((SnmpTreeNode) userTree.getShownModel().getRoot());
                this.maintenancePanel.loadData();
                messageDialog = new MessageDialog(this, "PowerNETGuard Messenger", appMode == 1);
                if (appMode == 0) {
                    alertWindow.add(new JLabel(new ImageIcon(UPSnmp.class.getResource("img/alert.PNG"))));
                    alertGlassPane = new ProgressGlassPane(alertWindow.getRootPane());
                    alertGlassPane.setColors(new Color(96, 12, 12), new Color(255, 64, 64), new Color(255, 128, 96));
                    alertWindow.setGlassPane(alertGlassPane);
                    alertGlassPane.setVisible(true);
                    if (alertThread == null) {
                        // Hides the alert window once the countdown runs out
                        alertThread = new Thread(new ThreadGroup("graph"), new Runnable() {

                            public void run() {
                                while (true) {
                                    try {
                                        Thread.sleep(10);
                                        if (--alertCountdown < 0) {
                                            alertCountdown = 0;
                                            alertWindow.setVisible(false);
                                        }
                                    } catch (InterruptedException ex) {
                                        break;
                                    }
                                }
                            }
                        });
                        alertThread.start();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    if (!loginUser.canConfigure) {
                        showNotAllowed();
                        return;
                    }
                    if (modified) {
                        if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escimodified"), ResourceBundle.getBundle("i18n/ups").getString("Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            saveTreeFile();
                        }
                    }
                    if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("escisure"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        snmp.shutdown(false, null, 0, true);
                        System.exit(0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateViewForNode(SnmpTreeNode node) {
        sensorPane.setThresholds(node.thresholds);
        if (node.isExtended()) {
            tabbedPane.setEnabledAt(1, true);
            graphPane.setControlsEnabled(false);
            tabbedPane.setComponentAt(0, standardPane);
        } else if (node.deviceType == 11) {
            tabbedPane.setEnabledAt(1, false);
            graphPane.setControlsEnabled(true);
            irmsPane.lock();
            tabbedPane.setComponentAt(0, irmsPane);
        }
    }

    private void showNotAllowed() throws HeadlessException {
        JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
    }

    private void loadTreeFile(String file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        String content = new String(fis.readAllBytes(), "UTF-8");
        fis.close();
        log2(file);
        String imagePath;
        Vector<Object> parsedNodes;
        if (content.startsWith("<?xml version=\"0.4.5_marcon\" encoding=\"utf-8\" ?>\n")) {
            String contentWithNoHeader = content.replace("<?xml version=\"0.4.5_marcon\" encoding=\"utf-8\" ?>\n", "");
            StringTokenizer st = new StringTokenizer(contentWithNoHeader, "\n");
            imagePath = st.nextToken();
            parsedNodes = parseNodeLines(st, true);
        } else {
            StringTokenizer st = new StringTokenizer(content, "\n");
            imagePath = st.nextToken();
            parsedNodes = parseNodeLines(st, false);
        }
        SnmpTreeNode newRoot = buildTree(parsedNodes, imagePath);
        userTree.getShownModel().setRoot(newRoot);
        setTitle("PowerNETGuard 5.0.0 - " + file);
    }

    public final void openTreeFile(String file) throws IOException {
        loadTreeFile(file);
        updateTabs((SnmpTreeNode) userTree.getShownModel().getRoot());
        clearModified();
        defaultTree = file;
        ConfigFile cfg = new ConfigFile("jupsmon.ini");
        saveCommonSettings(cfg);
        cfg.save("jupsmon.ini", " Java section");
    }

    /*
     * Restituisce un Vector contenente una sequenza di elementi a coppie.
     */
    private Vector<Object> parseNodeLines(StringTokenizer st, boolean xml) {
        Vector<Object> parsedNodes = new Vector<Object>();
        boolean oldFile = false;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            Iterator<String> fields = Arrays.asList(line.split(xml ? "\u0002" : ",", -1)).iterator(); //Separatori di versioni diverse
            String spaces = fields.next(), name = fields.next();
            String text = "";
            String host = fields.next();
            int port = 161;
            int index = 162;
            String imagePath = null;
            int mapX = 0, mapY = 0;
            String readCommunity = "public", writeCommunity = "private";
            int deviceType = 10;
            if (host.equals("dummy")) {
                deviceType = 0;
            }
            try {
                port = Integer.parseInt(fields.next());
                index = Integer.parseInt(fields.next());
                imagePath = fields.next();
                mapX = Integer.parseInt(fields.next());
                mapY = Integer.parseInt(fields.next());
                fields.next();
                fields.next();
                fields.next();
                fields.next();
                readCommunity = fields.next();
                writeCommunity = fields.next();
                deviceType = Integer.parseInt(fields.next());
                text = fields.next();
            } catch (Exception e) { //Versione obsoleta
                String[] warnings = {"The UPS archive is updated from an older version.", "Please check for changes and save it."};
                if (!oldFile) {
                    JOptionPane.showMessageDialog(ManagerUI.this, warnings, "PowerNETGuard", JOptionPane.INFORMATION_MESSAGE);
                }
                oldFile = true;
            }
            parsedNodes.add(new Integer(spaces.length()));
            parsedNodes.add(new SnmpTreeNode(name, text, host, port, index, null, imagePath, mapX, mapY, readCommunity, writeCommunity, deviceType));
        }
        return parsedNodes;
    }

    private SnmpTreeNode buildTree(Vector<Object> names, String imagePath) {
        SnmpTreeNode newRoot = new SnmpTreeNode("Network:", "", "dummy", 0, 0, null, imagePath, 0, 0, "", "", 1);
        newRoot = attachChildNodes(newRoot, 0, null, 0, names);

        //La lettura avviene solo se ci sono meno ups di quelli specificati
        int numOfCommodities = 0;
        Enumeration e1 = newRoot.preorderEnumeration();
        while (e1.hasMoreElements()) {
            if (!((SnmpTreeNode) e1.nextElement()).isDummy()) {
                numOfCommodities++;
            }
        }
        String key = licenseKey;
        if (numOfCommodities <= PremiumLicense.maxDevices()) {
            return newRoot;
        }
        JOptionPane.showMessageDialog(
                ManagerUI.this,
                ResourceBundle.getBundle("i18n/ManagerBundle").getString("licensefull"),
                "PowerNETGuard",
                JOptionPane.ERROR_MESSAGE);
        return new SnmpTreeNode("Network:", "", "dummy", 0, 0, null, imagePath, 0, 0, "", "", 1);

    }

    private SnmpTreeNode attachChildNodes(SnmpTreeNode currentNode, int maxLevel, SnmpTreeNode nextNode, int nextLevel, Vector<Object> upsNodes) {
        while (!upsNodes.isEmpty()) {
            if (nextNode == null) {
                nextLevel = ((Integer) upsNodes.elementAt(0)).intValue();
                nextNode = (SnmpTreeNode) upsNodes.elementAt(1);
            }
            if (nextLevel - 1 == maxLevel) { //Aggiunge un nodo ("figlio")
                if (currentNode == null) { // Ci sono nodi con difetti al livello 0!
                    return null;
                }
                currentNode.add(nextNode);
                upsNodes.remove(0);
                upsNodes.remove(0);
                nextNode = attachChildNodes(nextNode, nextLevel, null, 0, upsNodes);

            } else if (nextLevel <= maxLevel) {
                int numOfBacks = maxLevel - nextLevel + 1;
                SnmpTreeNode aNewNode = currentNode;
                for (int i = 0; i < numOfBacks; i++) {
                    aNewNode = (SnmpTreeNode) aNewNode.getParent();
                }
                attachChildNodes(aNewNode, nextLevel - 1, nextNode, nextLevel, upsNodes);
            }
        }
        return currentNode;
    }

    private void saveTreeFile() {
        if (!loginUser.canEdit) {
            showNotAllowed();
            return;
        }
        try {
            SnmpTreeNode root = (SnmpTreeNode) userTree.getShownModel().getRoot();
            if (root == null) {
                return;
            }
            JFileChooser fc = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("tree");
            filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree"));
            fc.setFileFilter(filter);
            fc.setCurrentDirectory(new File(defaultTree).getParentFile());
            int result = fc.showSaveDialog(ManagerUI.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                String selectedFile = fc.getSelectedFile().getAbsolutePath();
                if (!selectedFile.endsWith(".tree")) {
                    selectedFile += ".tree";
                }
                FileOutputStream fos = new FileOutputStream(selectedFile);
                fos.write("<?xml version=\"0.4.5_marcon\" encoding=\"utf-8\" ?>\n".getBytes("UTF-8")); //Header
                fos.write((root.imagePath + "\n").getBytes("UTF-8"));
                writeNodeLines(root, fos);
                fos.close();
                defaultTree = selectedFile;
                ConfigFile cfg = new ConfigFile("jupsmon.ini");
                saveCommonSettings(cfg);
                cfg.save("jupsmon.ini", " Java section");
                clearModified();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        maintenancePanel.storeData();
    }

    @Override
    public final void applyLoginUser(LoginUser user) {
        loginUser = user;
        tree.setEditable(user.canEdit);
        Enumeration e1 = ((SnmpTreeNode) userTree.getShownModel().getRoot()).preorderEnumeration();
        while (e1.hasMoreElements()) {
            SnmpTreeNode aNode = (SnmpTreeNode) e1.nextElement();
            if (aNode.getName().equals(user.rootFolder)) {
                System.out.println("Il nodo " + aNode + " e' la nuova root");
                DefaultTreeModel model = new DefaultTreeModel(aNode);
                userTree.setRootModel(model);
                tree.setModel(model);
                refreshTreeSelection();
            }
        }
    }

    public final void refreshTreeSelection() {
        suppressSelection = false;
        MouseEvent me = new MouseEvent(tree, 0, 0L, 0, 5, 5, 1, false);
        treeMouseAdapter.mouseReleased(me);
    }

    private void writeNodeLines(SnmpTreeNode root, FileOutputStream fos) throws IOException {
        try {
            Enumeration children = root.children();
            while (children.hasMoreElements()) {
                SnmpTreeNode aNode = (SnmpTreeNode) children.nextElement();
                String spaces = "";
                for (int i = 0; i < aNode.getLevel(); ++i) {
                    spaces += '.';
                }
                fos.write((spaces + "\u0002" + aNode.serialize() + "\n").getBytes("UTF-8"));
                if (!aNode.isLeaf()) {
                    writeNodeLines(aNode, fos);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex; // the save is not marked done
        }
    }

    public final void refreshLeafNodes(boolean checkTrapsToo) {
        final SnmpTreeNode root = (SnmpTreeNode) userTree.getShownModel().getRoot();
        final Vector<SnmpTreeNode> leafs = new Vector<SnmpTreeNode>();
        if (root.getChildCount() != 0) {
            SnmpTreeNode firstLeaf = (SnmpTreeNode) root.getFirstLeaf();
            while (firstLeaf != null) {
                if (root.isNodeDescendant(firstLeaf) && !firstLeaf.isDummy()) {
                    leafs.add(firstLeaf);
                }
                firstLeaf = (SnmpTreeNode) firstLeaf.getNextLeaf();
            }
        }
        Thread t = new Thread(new Runnable() {

            public void run() {
                for (SnmpTreeNode node : leafs) {
                    snmp.refreshNode(node, true);
                }
            }
        });
        t.start();
    }

    public final void deleteNode(SnmpTreeNode selN) {
        if (loginUser.canEdit) {
            if (selN == null) {
                selN = getSelectedNode();
            }
            if (selN == null) {
                JOptionPane.showMessageDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("errnothing"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            } else if (selN != userTree.getShownModel().getRoot()) {
                if (JOptionPane.showConfirmDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("suretodelete"), ResourceBundle.getBundle("i18n/ups").getString("Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                userTree.getRootModel().removeNodeFromParent(
                        selN);
                selectedPath = null;
                maintenancePanel.removeNode(selN);
                markModified();
            }
        } else {
            showNotAllowed();
        }
    }

    public final void addNewUps(MapPane mapPane) {
        int numOfCommodities = 0;
        Enumeration e1 = ((SnmpTreeNode) userTree.getShownModel().getRoot()).preorderEnumeration();
        while (e1.hasMoreElements()) {
            if (!((SnmpTreeNode) e1.nextElement()).isDummy()) {
                numOfCommodities++;
            }
        }
        String key = licenseKey;
        if (numOfCommodities >= PremiumLicense.maxDevices()) {
            JOptionPane.showMessageDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("licensefull"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (loginUser.canEdit) {
            NewUps n;
            if (mapPane == null) {
                n = new NewUps(this);
            } else {
                n = new NewUps(mapPane);
            }
            Framer.center(n, 370, 420);
            n.setVisible(true);
        } else {
            showNotAllowed();
        }
    }

    public final void insertNode(SnmpTreeNode aNode) {
        SnmpTreeNode selected = getSelectedNode(), parent;
        int index;
        if (selected != null) {
            if (selected.isDummy()) {
                parent = selected;
                index = 0;
            } else {
                parent = (SnmpTreeNode) selected.getParent();
                index = parent.getIndex(selected);
            }
            if (parent == null) {
                parent = (SnmpTreeNode) userTree.getRootModel().getRoot(); //Se e' ancora vuoto
            }
        } else {
            parent = (SnmpTreeNode) userTree.getRootModel().getRoot();
            index = userTree.getRootModel().getChildCount(parent);
        }
        userTree.getRootModel().insertNodeInto(
                aNode, parent, index);
        markModified();
    }

    final void markModified() {
        if (!modified) {
            setTitle(getTitle() + " *");
        }
        modified = true;
    }

    private void clearModified() {
        if (modified && getTitle().endsWith(" *")) {
            setTitle(getTitle().substring(0, getTitle().length() - 2));
        }
        modified = false;
    }

    protected final SnmpTreeNode getSelectedNode() {
        if (selectedPath != null) {
            return (SnmpTreeNode) selectedPath.getLastPathComponent();
        }
        return null;
    }

    public final void newFolder(SnmpTreeNode selN) {
        if (!loginUser.canEdit) {
            showNotAllowed();
            return;
        }
        SnmpTreeNode parent = selN;
        int index;
        if (selN != null) {
            if (parent.isDummy()) {
                index = 0;
            } else {
                parent = (SnmpTreeNode) selN.getParent();
                index = parent.getIndex(selN);
            }
            if (parent == null) {
                parent = (SnmpTreeNode) userTree.getRootModel().getRoot(); //Se e' ancora vuoto
            }
        } else {
            parent = (SnmpTreeNode) userTree.getRootModel().getRoot();
            index = userTree.getRootModel().getChildCount(parent);
        }
        String folderName = ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder");
        SnmpTreeNode newFolder = new SnmpTreeNode(
                folderName, "", "dummy", 0, 0, null, " ", 0, 0, "public", "private", 0);
        userTree.getRootModel().insertNodeInto(
                newFolder, parent, index);
        markModified();
        tree.startEditingAtPath(newFolder.getTreePath());
    }

    public final void setSnmp(UPSnmp snmp) {
        this.snmp = snmp;
        controlPane = new ControlPane(snmp);
        mapPane.setSnmp(snmp);
        graphPane.setSnmp(snmp);
        eventLogView.setLog(UPSnmp.eventLog);
    }

    @Override
    public final UPSnmp getSnmp() {
        return snmp;
    }

    @Override
    public final void log2(String msg) {
        try {
            if (logArea.getLineCount() > 200) {
                logArea.replaceRange("", 0, logArea.getLineEndOffset(logArea.getLineCount() - 150));
            }
        } catch (BadLocationException ex) {
        }
        logArea.append(msg + "\n");
        System.out.println("LOG: " + msg);
    }

    @Override
    public final void repaintView() {
        repaint();
    }

    @Override
    public final void setSensorValues(int[] values) {
        sensorPane.setSensor(3, 0, false, values[0], values[1]);
        sensorPane.setSensor(3, 1, false, values[2], values[3]);
        sensorPane.setSensor(4, 2, false, values[4], 0.0F);
        sensorPane.setSensor(4, 3, false, values[5], 0.0F);
        sensorPane.setSensor(4, 4, false, values[6], 0.0F);
        sensorPane.setSensor(4, 5, false, values[7], 0.0F);
    }

    @Override
    public final void setSensorConfig(int[] types, int[] values) {
        // Maps the reported sensor types onto the six display slots
        int[] slots = new int[6];
        int slot = 0;
        for (int t = 0; t < types.length; t++) {
            switch (types[t]) {
                case 8:
                    if (slots[slot] == 1) {
                        slot++;
                    }
                    slots[slot] = 1;
                    break;
                case 9:
                    slots[slot] = 3;
                    slot++;
                    break;
                case 12:
                    slots[slot] = 4;
                    slot++;
                    t++;
                    break;
                default:
                    break;
            }
        }
        int v = 0;
        for (int s = 0; s < slots.length; s++) {
            switch (slots[s]) {
                case 0:
                    sensorPane.setSensor(-1, s, false, 0, 0.0F);
                    break;
                case 1:
                    sensorPane.setSensor(0, s, values[v] == -1, 0, values[v] / 10.0F);
                    v++;
                    break;
                case 3:
                    sensorPane.setSensor(1, s, values[v] == -1, values[v + 1], values[v] / 10.0F);
                    v++;
                    v++;
                    break;
                case 4:
                    sensorPane.setSensor(2, s, values[v] == -1, values[v + 1] << 1 | values[v + 2], values[v] / 10.0F);
                    v++;
                    v++;
                    v++;
                    break;
                default:
                    break;
            }
        }
        System.out.println("*********");
        for (int s = 0; s < slots.length; s++) {
            System.out.print(slots[s]);
        }
        System.out.println("");
        for (int s = 0; s < values.length; s++) {
            System.out.print(values[s] + " ");
        }
    }

    public final void startBusy() {
        lockUI.setLocked(true);
        tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        busy = true;
        keepBusy = false;
        progress = 0;
        commPanel.setVisible(true);
        Thread t = new Thread(new Runnable() {

            public void run() {
                while (busy) {
                    commPanel.setProgress(progress);
                    commPanel.setStatusText(getSelectedNode() + "... " + progress + "%");
                    repaint();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ManagerUI.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        t.start();
    }

    public final void stopBusy() {
        lockUI.setLocked(false);
        tabbedPane.setCursor(Cursor.getDefaultCursor());
        if (!keepBusy) {
            busy = false;
            commPanel.setVisible(false);
        }
    }

    private void updateTabs(SnmpTreeNode node) {
        if (node.isDummy()) {
            Vector<SnmpTreeNode> leafs = new Vector<SnmpTreeNode>();
            SnmpTreeNode firstLeaf = (SnmpTreeNode) node.getFirstLeaf();
            while (firstLeaf != null) {
                if (node.isNodeDescendant(firstLeaf) && !firstLeaf.isDummy()) {
                    leafs.add(firstLeaf);
                }
                firstLeaf = (SnmpTreeNode) firstLeaf.getNextLeaf();
            }
            tableModel = new SnmpTableModel(leafs, this);
            table.setModel(tableModel);
            table.getColumnModel().getColumn(0).setPreferredWidth(80);
            table.getColumnModel().getColumn(1).setPreferredWidth(10);
            table.getColumnModel().getColumn(2).setPreferredWidth(10);
            table.getColumnModel().getColumn(3).setPreferredWidth(100);
            table.getColumnModel().getColumn(4).setPreferredWidth(10);
            maintenancePanel.showFolder(node);
            tabbedPane.removeAll();
            tabbedPane.add(upsScroll, ResourceBundle.getBundle("i18n/ManagerBundle").getString("Ups"));
            upsScroll.getViewport().add(
                    table, null);
            tabbedPane.add(mapPane, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/map.png")));
            tabbedPane.add(maintenancePanel, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/manutenzione.png")));
        } else {
            tabbedPane.removeAll();
            tabbedPane.add(standardPane, new ImageIcon(UPSnmp.class.getResource("img/standard.png")));
            tabbedPane.add(detailPane, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/scheme.png")));
            tabbedPane.add(sensorPane, new ImageIcon(UPSnmp.class.getResource("img/sensor.png")));
            tabbedPane.add(graphPane, new ImageIcon(UPSnmp.class.getResource("img/" + iconTheme + "/grafici.png")));
            updateViewForNode(node);
            tableModel.fireTableStructureChanged(); //Aggiorna
        }
    }

    public static Vector<SnmpTreeNode> getAllLeafNodes() {
        Vector<SnmpTreeNode> names = new Vector<SnmpTreeNode>();
        SnmpTreeNode root = (SnmpTreeNode) userTree.getShownModel().getRoot();
        SnmpTreeNode firstLeaf = (SnmpTreeNode) root.getFirstLeaf();
        while (firstLeaf != null) {
            names.add(firstLeaf);
            firstLeaf = (SnmpTreeNode) firstLeaf.getNextLeaf();
        }
        return names;
    }

    public static Vector<SnmpTreeNode> findNodesByName(String addr) {
        Vector<SnmpTreeNode> found = new Vector<SnmpTreeNode>();
        for (SnmpTreeNode node : getAllLeafNodes()) {
            if (node.matchesAddress(addr)) {
                found.add(node);
            }
        }
        return found;
    }

    @Override
    public final Vector<SnmpTreeNode> findNodesByAddress(InetAddress addr) {
        Vector<SnmpTreeNode> found = new Vector<SnmpTreeNode>();
        for (SnmpTreeNode node : getAllLeafNodes()) {
            if (node.isSameAddress(addr)) {
                found.add(node);
            }
        }
        return found;
    }

    @Override
    public final Vector<SnmpTreeNode> findNodesByAddressAndPort(InetAddress addr, int port) {
        Vector<SnmpTreeNode> upsNames = new Vector<SnmpTreeNode>();
        SnmpTreeNode root = (SnmpTreeNode) userTree.getShownModel().getRoot();
        SnmpTreeNode firstLeaf = (SnmpTreeNode) root.getFirstLeaf();
        while (firstLeaf != null) {
            upsNames.add(firstLeaf);
            firstLeaf = (SnmpTreeNode) firstLeaf.getNextLeaf();
        }
        Enumeration<SnmpTreeNode> locals = upsNames.elements();
        Vector<SnmpTreeNode> found = new Vector<SnmpTreeNode>();
        while (locals.hasMoreElements()) {
            SnmpTreeNode node = locals.nextElement();
            if (node.isSameAddress(addr) && node.port == port) {
                found.add(node);
            }
        }
        return found;
    }

    public static SnmpTreeNode[] getAllLeafArray() {
        Vector<SnmpTreeNode> names = getAllLeafNodes();
        SnmpTreeNode[] nodes = new SnmpTreeNode[names.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = names.elementAt(i);
        }
        return nodes;
    }

    @Override
    public final SnmpMonitorable getMonitor() {
        return snmp.poller.getActiveMonitorable();
    }

    @Override
    public final void setSeriesVisible(boolean[] alarms) {
        standardPane.setSeriesVisible(alarms);
        detailPane.setSeriesVisible(alarms);
    }

    @Override
    public final boolean setFlagOn(int index) {
        if (!snmp.currentNode().alarms[index]) {
            snmp.currentNode().alarms[index] = true;
            return true;
        }
        return false;
    }

    @Override
    public final boolean clearFlagIfUnset(boolean[] listedAlarms, int index) {
        if (!listedAlarms[index] && snmp.currentNode().alarms[index]) {
            snmp.currentNode().alarms[index] = false;
            return true;
        }
        return false;
    }

    @Override
    public final void setUpsModel(String text) {
        snmp.currentNode().model = text;
    }

    @Override
    public final void setUpsFirmware(String text) {
        snmp.currentNode().firmware = text;
    }

    @Override
    public final void setUpsLocation(String text) {
        snmp.currentNode().location = text;
    }

    @Override
    public final void setUpsContact(String text) {
        snmp.currentNode().contact = text;
    }

    @Override
    public final void setUpsName(String name) {
        controlPane.setUpsName(name);
        snmp.currentNode().description = name == null ? "" : name;
    }

    @Override
    public final void setUpsAddress(String address) {
        controlPane.setUpsAddress(address);
        snmp.currentNode().notes = address;
    }

    @Override
    public final void setTimeout(int value) {
        snmp.currentNode().inputVoltage = value;
    }

    @Override
    public final void setRetries(int value) {
        snmp.currentNode().outputVoltage = value;
    }

    @Override
    public final void setBatteryCharge(int value) {
        standardPane.setBatteryCharge(value);
        detailPane.setBatteryCharge(value);
        snmp.currentNode().batteryCharge = value;
    }

    @Override
    public final void setMinutesLeft(int value) {
        standardPane.setMinutesLeft(value);
        detailPane.setMinutesLeft(value);
        snmp.currentNode().minutesLeft = value;
    }

    @Override
    public final void setBatteryVoltage(int value) {
        if (value == 0) {
            standardPane.setBatteryVoltage((float) 0);
            detailPane.setBatteryVoltage(0);
        } else {
            standardPane.setBatteryVoltage(value / 10f);
            detailPane.setBatteryVoltage(value / 10);
        }
        snmp.currentNode().batteryLevel = value;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().batteryVoltageSeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().batteryVoltageSeries.delete(0, 0);
                } else if (snmp.currentNode().batteryVoltageSeries.getItemCount() > 10000) {
                    snmp.currentNode().batteryVoltageSeries.delete(0, 0);
                }
                snmp.currentNode().batteryVoltageSeries.add(new Second(new Date()), new Float(value / 10f));
                snmp.logValue(0, new Date(), value);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setTemperature(float value) {
        if (value == 0) {
            detailPane.setTemperature(0f);
        } else {
            detailPane.setTemperature(value / 10f);
        }
        snmp.currentNode().temperature = value;
    }

    @Override
    public final void setSecondsOnBattery(int value) {
        detailPane.setSecondsOnBattery(value);
        snmp.currentNode().secondsOnBattery = value;
    }

    @Override
    public final void setInputFrequency(float value) {
        if (value == 0) {
            detailPane.setInputFrequency(0f);
        } else {
            detailPane.setInputFrequency(value / 10f);
        }
        snmp.currentNode().inputFrequency = value;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().inputFrequencySeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().inputFrequencySeries.delete(0, 0);
                } else if (snmp.currentNode().inputFrequencySeries.getItemCount() > 10000) {
                    snmp.currentNode().inputFrequencySeries.delete(0, 0);
                }
                snmp.currentNode().inputFrequencySeries.add(new Second(new Date()), new Float(value / 10f));
                snmp.logValue(1, new Date(), (long) value);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setOutputCurrent(float value, int line) {
        outputCurrents[line] = value;
        detailPane.setOutputCurrents(outputCurrents[0], outputCurrents[1], outputCurrents[2]);
        snmp.currentNode().phaseCurrents[line] = value;
    }

    @Override
    public final void setInputVoltage(int value, int line) {
        inputVoltages[line] = value;
        standardPane.setInputVoltages(inputVoltages[0], inputVoltages[1], inputVoltages[2]);
        detailPane.setInputVoltages(inputVoltages[0], inputVoltages[1], inputVoltages[2]);
        snmp.currentNode().phaseVoltages[line] = value;
        try {
            if (UPSnmp.isRecording()) {
                if (line == 0) {
                    snmp.currentNode().inputVoltageSeriesA.add(new Second(new Date()), new Integer(value));
                    snmp.logValue(2, new Date(), value);
                }
                if (snmp.currentNode().paneType != StandardPane2.Type.MONOMONO) {
                    if (line == 1) {
                        snmp.currentNode().inputVoltageSeriesB.add(new Second(new Date()), new Integer(value));
                        snmp.logValue(3, new Date(), value);
                    }
                    if (line == 2) {
                        snmp.currentNode().inputVoltageSeriesC.add(new Second(new Date()), new Integer(value));
                        snmp.logValue(4, new Date(), value);
                    }
                }
                if (snmp.currentNode().inputVoltageSeriesA.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().inputVoltageSeriesA.delete(0, 0);
                } else if (snmp.currentNode().inputVoltageSeriesA.getItemCount() > 10000) {
                    snmp.currentNode().inputVoltageSeriesA.delete(0, 0);
                }
                if (snmp.currentNode().inputVoltageSeriesB.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().inputVoltageSeriesB.delete(0, 0);
                } else if (snmp.currentNode().inputVoltageSeriesB.getItemCount() > 10000) {
                    snmp.currentNode().inputVoltageSeriesB.delete(0, 0);
                }
                if (snmp.currentNode().inputVoltageSeriesC.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().inputVoltageSeriesC.delete(0, 0);
                } else if (snmp.currentNode().inputVoltageSeriesC.getItemCount() > 10000) {
                    snmp.currentNode().inputVoltageSeriesC.delete(0, 0);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setStatusText(String text) {
        snmp.currentNode().location = text;
        irmsPane.statusLabel.setText(snmp.currentNode().location);
        irmsPane.component.statusText = text;
        irmsPane.component.online = text != null;
    }

    @Override
    public final void setAlarmLevel(int value) {
        snmp.currentNode().rackAlarmLevel = value;
        IRMSNMPManager.applyAlarmLevel(irmsPane.component, value);
    }

    @Override
    public final void setBankCurrent(int index, int value) {
        irmsPane.upperFields[index].setText((value / 10f) + " A");
        irmsPane.lowerFields[index].setText((value * 10 / IRMSComponent.ratedCurrents[index]) + " %");
        irmsPane.component.banks[index].current = value / 10f;
        snmp.currentNode().channelValues[index] = value;
    }

    @Override
    public final void setBankSwitch(int index, int value) {
        irmsPane.component.banks[index].state = IRMSNMPManager.mergeChargeState(value, irmsPane.component.banks[index].state);
        snmp.currentNode().channelStates[index] = irmsPane.component.banks[index].state;
    }

    @Override
    public final void setBankGroup(int index, int value) {
        irmsPane.component.banks[index].state = IRMSNMPManager.mergeLoadState(value,
                irmsPane.component.banks[index].state);
        snmp.currentNode().channelStates[index] = irmsPane.component.banks[index].state;
    }

    @Override
    public final void setBankLabel(int index, String text) {
        snmp.currentNode().channelNames[index] = text;
        irmsPane.component.banks[index].label = text;
    }

    @Override
    public final void setLineVoltage(int voltage, int line, boolean analog) {
        snmp.currentNode().phaseVoltages[line] = voltage;
        irmsPane.lineVoltageFields[line].setText(voltage + " V");
        if (line == 0) {
            irmsPane.component.voltageA = voltage;
        } else {
            irmsPane.component.voltageB = voltage;
        }
        if (!analog) {
            return;
        }
        if (UPSnmp.isRecording()) {
            if (line == 0) {
                snmp.currentNode().lineASeries.add(new Second(new Date()), new Integer(voltage));
                snmp.logValue(2, new Date(), voltage);
            }
            if (line == 1) {
                snmp.currentNode().lineBSeries.add(new Second(new Date()), new Integer(voltage));
                snmp.logValue(3, new Date(), voltage);
            }
            if (snmp.currentNode().lineASeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                snmp.currentNode().lineASeries.delete(0, 0);
            } else if (snmp.currentNode().lineASeries.getItemCount() > 10000) {
                snmp.currentNode().lineASeries.delete(0, 0);
            }
            if (snmp.currentNode().lineBSeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                snmp.currentNode().lineBSeries.delete(0, 0);
            } else if (snmp.currentNode().lineBSeries.getItemCount() > 10000) {
                snmp.currentNode().lineBSeries.delete(0, 0);
            }
        }
    }

    @Override
    public final void setSensorMode(int code) {
        snmp.currentNode().batteryVoltage = code;
    }

    @Override
    public final void setOutputFrequency(float value) {
        if (value == 0) {
            standardPane.setOutputFrequency(0f);
            detailPane.setOutputFrequency(0f);
        } else {
            standardPane.setOutputFrequency(value / 10f);
            detailPane.setOutputFrequency(value / 10f);
        }
        snmp.currentNode().outputFrequency = value;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().outputFrequencySeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().outputFrequencySeries.delete(0, 0);
                } else if (snmp.currentNode().outputFrequencySeries.getItemCount() > 10000) {
                    snmp.currentNode().outputFrequencySeries.delete(0, 0);
                }
                snmp.currentNode().outputFrequencySeries.add(new Second(new Date()), new Float(value / 10f));
                snmp.logValue(5, new Date(), (long) value);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setTimeLeft(int days, int hours, int minutes) {
        detailPane.setTimeLeft(days, hours, minutes);
    }

    @Override
    public final void setOutputVoltages(int first, int second, int third) {
        standardPane.setOutputVoltages(first, second, third);
        detailPane.setOutputVoltages(first, second, third);
        snmp.currentNode().outputVoltageA = first;
        snmp.currentNode().outputVoltageB = second;
        snmp.currentNode().outputVoltageC = third;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().outputVoltageSeriesA.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().outputVoltageSeriesA.delete(0, 0);
                } else if (snmp.currentNode().outputVoltageSeriesA.getItemCount() > 10000) {
                    snmp.currentNode().outputVoltageSeriesA.delete(0, 0);
                }
                if (snmp.currentNode().outputVoltageSeriesB.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().outputVoltageSeriesB.delete(0, 0);
                } else if (snmp.currentNode().outputVoltageSeriesB.getItemCount() > 10000) {
                    snmp.currentNode().outputVoltageSeriesB.delete(0, 0);
                }
                if (snmp.currentNode().outputVoltageSeriesC.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().outputVoltageSeriesC.delete(0, 0);
                } else if (snmp.currentNode().outputVoltageSeriesC.getItemCount() > 10000) {
                    snmp.currentNode().outputVoltageSeriesC.delete(0, 0);
                }
                snmp.currentNode().outputVoltageSeriesA.add(new Second(new Date()), new Integer(first));
                snmp.logValue(6, new Date(), first);
                if (snmp.currentNode().paneType == StandardPane2.Type.TRITRI) {
                    snmp.currentNode().outputVoltageSeriesB.add(new Second(new Date()), new Integer(second));
                    snmp.logValue(7, new Date(), second);
                    snmp.currentNode().outputVoltageSeriesC.add(new Second(new Date()), new Integer(third));
                    snmp.logValue(8, new Date(), third);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setLoads(int firstData, int secondData, int thirdData) {
        standardPane.setLoads(firstData, secondData, thirdData);
        detailPane.setLoads(firstData, secondData, thirdData);
        snmp.currentNode().loadA = firstData;
        snmp.currentNode().loadB = secondData;
        snmp.currentNode().loadC = thirdData;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().loadSeriesA.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().loadSeriesA.delete(0, 0);
                } else if (snmp.currentNode().loadSeriesA.getItemCount() > 10000) {
                    snmp.currentNode().loadSeriesA.delete(0, 0);
                }
                if (snmp.currentNode().loadSeriesB.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().loadSeriesB.delete(0, 0);
                } else if (snmp.currentNode().loadSeriesB.getItemCount() > 10000) {
                    snmp.currentNode().loadSeriesB.delete(0, 0);
                }
                if (snmp.currentNode().loadSeriesC.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().loadSeriesC.delete(0, 0);
                } else if (snmp.currentNode().loadSeriesC.getItemCount() > 10000) {
                    snmp.currentNode().loadSeriesC.delete(0, 0);
                }
                snmp.currentNode().loadSeriesA.add(new Second(new Date()), new Integer(firstData));
                snmp.logValue(9, new Date(), firstData);
                if (snmp.currentNode().paneType == StandardPane2.Type.TRITRI) {
                    snmp.currentNode().loadSeriesB.add(new Second(new Date()), new Integer(secondData));
                    snmp.logValue(10, new Date(), secondData);
                    snmp.currentNode().loadSeriesC.add(new Second(new Date()), new Integer(thirdData));
                    snmp.logValue(11, new Date(), thirdData);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setBankLoadSeries(int value, int index) {
        if (UPSnmp.isRecording()) {
            snmp.currentNode().lineSeries[index].add(new Second(new Date()), new Integer(
                    value));
            snmp.logValue(16 + index, new Date(), value);
            if (snmp.currentNode().lineSeries[index].getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                snmp.currentNode().lineSeries[index].delete(0, 0);
            } else if (snmp.currentNode().lineSeries[index].getItemCount() > 10000) {
                snmp.currentNode().lineSeries[index].delete(0, 0);
            }
        }
    }

    @Override
    public final void setChargeLevel(int value) {
        controlPane.setChargeLevel(value);
        snmp.currentNode().chargeLevel = value;
    }

    @Override
    public final void setDelayTime(int value) {
        controlPane.setDelayTime(value);
        snmp.currentNode().delayTime = value;
    }

    @Override
    public final void setShutdownDelay(int value) {
        controlPane.setShutdownDelay(value);
        snmp.currentNode().shutdownDelay = value;
    }

    @Override
    public final void setTestInterval(int value) {
        controlPane.setTestInterval(value);
        snmp.currentNode().testInterval = value;
    }

    @Override
    public final void setUpsAlarmLevel(int value) {
        controlPane.setAlarmLevel(value);
        snmp.currentNode().alarmLevel = value;
    }

    @Override
    public final void onBatteryTrap(String header, Number autonomyLeft, Number duration) {
        UPSnmp.logEvent(header, "Trap: On Battery (for " + duration + " sec.) remaining autonomy: " + autonomyLeft + " min.");
        snmp.notifyTrap(findNodesByName(header).firstElement());
        repaint();
    }

    @Override
    public final void onTestCompleted() {
    }

    public static void setAppMode(int mode) {
        ManagerUI.appMode = mode;
    }

    public final void showMessage(String type, String message) {
        if (appMode == 5) {
            PopUpMessage.show(null, type + ": " + message);
        } else if (appMode == 0) {
            Framer.center(ManagerUI.alertWindow, 800, 600);
            ManagerUI.alertGlassPane.setMessage(message);
            ManagerUI.alertCountdown = 500;
            ManagerUI.alertWindow.setVisible(true);
        } else {
            Vector<String> m = new Vector<String>();
            m.add(type);
            m.add(new Date().toString());
            m.add(message);
            messageDialog.addMessage(m);
        }
        repaint();
    }

    @Override
    public final void onAlarmAdded(String header) {
        UPSnmp.logEvent(
                header,
                ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + header + ":\n"
                + ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmadded"));
        snmp.notifyTrap(findNodesByName(header).firstElement());
        repaint();
    }

    @Override
    public final void onAlarmRemoved(String header) {
        snmp.notifyTrap(findNodesByName(header).firstElement());
        repaint();
    }

    @Override
    public final void setDisplayType(StandardPane2.Type newType) {
        standardPane.setDisplayType(newType);
        snmp.currentNode().paneType = newType;
        snmp.currentNode().updateGui(this, false);
    }

    @Override
    public final void setBypassVoltages(int phaseA, int phaseB, int phaseC) {
        standardPane.setBypassVoltages(phaseA, phaseB, phaseC);
        detailPane.setBypassVoltages(phaseA, phaseB, phaseC);
        snmp.currentNode().bypassVoltageA = phaseA;
        snmp.currentNode().bypassVoltageB = phaseB;
        snmp.currentNode().bypassVoltageC = phaseC;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().bypassVoltageSeriesA.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().bypassVoltageSeriesA.delete(0, 0);
                } else if (snmp.currentNode().bypassVoltageSeriesA.getItemCount() > 10000) {
                    snmp.currentNode().bypassVoltageSeriesA.delete(0, 0);
                }
                if (snmp.currentNode().bypassVoltageSeriesB.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().bypassVoltageSeriesB.delete(0, 0);
                } else if (snmp.currentNode().bypassVoltageSeriesB.getItemCount() > 10000) {
                    snmp.currentNode().bypassVoltageSeriesB.delete(0, 0);
                }
                if (snmp.currentNode().bypassVoltageSeriesC.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().bypassVoltageSeriesC.delete(0, 0);
                } else if (snmp.currentNode().bypassVoltageSeriesC.getItemCount() > 10000) {
                    snmp.currentNode().bypassVoltageSeriesC.delete(0, 0);
                }
                snmp.currentNode().bypassVoltageSeriesA.add(new Second(new Date()), new Integer(phaseA));
                snmp.logValue(12, new Date(), phaseA);
                if (snmp.currentNode().paneType != StandardPane2.Type.MONOMONO) {
                    snmp.currentNode().bypassVoltageSeriesB.add(new Second(new Date()), new Integer(phaseB));
                    snmp.logValue(13, new Date(), phaseB);
                    snmp.currentNode().bypassVoltageSeriesC.add(new Second(new Date()), new Integer(phaseC));
                    snmp.logValue(14, new Date(), phaseC);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setBypassFrequency(float value) {
        if (value == 0) {
            standardPane.setBypassFrequency(0f);
            detailPane.setBypassFrequency(0f);
        } else {
            standardPane.setBypassFrequency(value / 10f);
            detailPane.setBypassFrequency(value / 10f);
        }
        snmp.currentNode().bypassFrequency = value;
        try {
            if (UPSnmp.isRecording()) {
                if (snmp.currentNode().bypassFrequencySeries.getItemCount() > graphPane.rangeSlider.getValue() && graphPane.fixedRangeButton.isSelected()) {
                    snmp.currentNode().bypassFrequencySeries.delete(0, 0);
                } else if (snmp.currentNode().bypassFrequencySeries.getItemCount() > 10000) {
                    snmp.currentNode().bypassFrequencySeries.delete(0, 0);
                }
                snmp.currentNode().bypassFrequencySeries.add(new Second(new Date()), new Float(value / 10f));
                snmp.logValue(15, new Date(), (long) value);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void setStatusCode(int code) {
        snmp.currentNode().mode = code;
    }

    @Override
    public final void setSensorCount(int mode) {
        snmp.currentNode().subMode = mode;
    }

    @Override
    public final void refreshView() {
        repaint();
    }

    @Override
    public final void resetCounters() {
        snmp.currentNode().setActive(false);
        repaint();
    }

    public final void refreshPanes() {
        standardPane.reset();
        irmsPane.reset();
    }

    @Override
    public final void onNodeSelected(SnmpTreeNode node) {
        selectAddress(node.getPathString());
        updateGraphs();
    }

    public final void selectAddress(String path) {
        recentNames.remove(path);
        recentNames.insertElementAt(path, 0);
        addressBox.getModel().setSelectedItem(path);
    }

    @Override
    public final void updateGraphs() {
        graphPane.refreshCharts();
    }

    @Override
    public final IRMSComponent getIrmsComponent() {
        return irmsPane.component;
    }

    @Override
    public final SnmpTreeNode getUpsNode() {
        return snmp.currentNode();
    }

    public static SnmpTreeNode getRootNode() {
        return (SnmpTreeNode) userTree.getRootModel().getRoot();
    }

    public final ArrayList<SnmpTreeNode> collectNodes(SnmpTreeNode node, ArrayList<SnmpTreeNode> l) {
        if (node == null) {
            node = (SnmpTreeNode) userTree.getShownModel().getRoot();
            l = new ArrayList<SnmpTreeNode>();
        }
        l.add(node);
        SnmpTreeNode[] ch = node.getDummyChildren();
        for (SnmpTreeNode n : ch) {
            collectNodes(n, l);
        }
        return l;
    }

    public static DefaultTreeModel getTreeModel() {
        return userTree.getShownModel();
    }

    class MyLayerUI extends LockableUI {

        @Override
        protected void paintLayer(Graphics2D g2, JXLayer<? extends JComponent> l) {
            g2.setFont(g2.getFont().deriveFont(12.0f));
            if (!busy) {
                super.paintLayer(g2, l);
            }
        }
    }
}
