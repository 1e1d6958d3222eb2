/*
 * Main window for managing a list of Talbeno cards: it finds cards by a CommThread broadcast or by
 * manual entry, checks each one over SNMP, and sends a firmware file to the checked ones. The
 * device list lives in the TalbenoTableModel of the static table. The button handlers, the SNMP
 * callbacks and the static mark methods all read and change that list, and saveDevices writes its
 * IPs after most changes. queryDevice starts an asynchronous SNMP get whose reply is handled in
 * handleResponse; handleTimeout and handleError fall back to a direct CommThread request and a
 * reachability check. setProgress and setStatus let the upload code update a card's row while a
 * transfer runs.
 */
package talbeno;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.Session;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import org.evridex.EvridexListen;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.IOUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TalbenoManager200 extends JFrame implements IdleSnmpListener, SnmpRespHandler, TalbenoManager {

    /**
     * Firmware image loaded by the Upgrade handler. Each card's upload gets its own
     * ByteArrayInputStream over firmwareBytes, and firmwareBytes.length is passed as the size.
     */
    static ByteArrayInputStream uploadStream = null;
    static byte[] firmwareBytes = null;

    /**
     * Bare name of the chosen firmware file, with no folder, used as the remote file name in every
     * upload; the full path is kept in filePathField.
     */
    String fileName = "";

    /**
     * Set while a Browse run is active so a second click doesn't start a parallel run; the worker
     * thread clears it when it finishes.
     */
    boolean busy = false;

    /**
     * Folder of the last chosen firmware file. saveDevices writes it first, and TalbenoStarter
     * restores it and uses it as the TFTP server root.
     */
    static String lastDirectory = "";

    @Override
    public final boolean isRepeating() {
        return false;
    }

    @Override
    public final void setFlag(int i) {
    }

    @Override
    public final void end() {
    }

    /**
     * Matches the reply to rows by the sender's IP and fills mac, version and name from the reply
     * values, taken by position in the order queryDevice requested them. getBytes(ISO_8859_1)
     * turns each char 0–255 back into one byte of the same value, so binary MAC octets come
     * through intact. A row whose model text equals the fixed model string is removed after the
     * loop ends, so the Vector isn't changed while it is being iterated.
     */
    @Override
    public final void handleResponse(SnmpMessage message, Peer peer) {

        String ip = peer.address.getHostAddress();
        Talbeno toRemove = null;

        for (Talbeno dev : ((TalbenoTableModel) table.getModel()).devices) {
            if (dev.ip.equals(ip)) {
                byte[] bytes = ((String) message.pdu.varBinds.elementAt(0).value.data).getBytes(StandardCharsets.ISO_8859_1);
                // Six bytes are treated as raw MAC octets. Any other length is treated as text:
                // under 29 bytes it is kept whole; otherwise the characters at 2–3, 7–8, 12–13,
                // 17–18, 22–23 and 27–28 (two from each 5-byte step) are joined with dashes.
                if (bytes.length == 6) {
                    // Six raw bytes: format them as a dash-separated hex MAC address
                    String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
                    StringBuffer buffer = new StringBuffer(bytes.length << 1);
                    for (int k = 0; k < 6; k++) {
                        // The & 0xf drops the sign bits that >> copies in for negative bytes. Byte
                        // 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xf is 10, giving "a"; then -93 &
                        // 0xf is 3, so the pair is "a3".
                        buffer.append(hexDigits[(bytes[k] >> 4) & 0xf]);
                        buffer.append(hexDigits[bytes[k] & 0xf]);
                        if (k != 5) {
                            buffer.append('-');
                        }
                    }
                    dev.mac = buffer.toString();
                } else {
                    // Textual form: pick out the digit pairs
                    dev.mac = bytes.length < 29 ? new String(bytes) : "" + (char) bytes[2] + (char) bytes[3] + "-" + (char) bytes[7] + (char) bytes[8] + "-" + (char) bytes[12] + (char) bytes[13] + "-" + (char) bytes[17] + (char) bytes[18] + "-" + (char) bytes[22] + (char) bytes[23] + "-" + (char) bytes[27] + (char) bytes[28];
                }
                // Index 1 is compared as the model text, index 2 becomes the version and index 3
                // the name.
                String model = ((String) message.pdu.varBinds.elementAt(1).value.data).trim();
                dev.name = ((String) message.pdu.varBinds.elementAt(3).value.data).trim();
                dev.version = ((String) message.pdu.varBinds.elementAt(2).value.data).trim();
                // Any reply at all marks the card reachable (2).
                dev.status = 2;
                // If several rows share this IP and model, only the last one is remembered and
                // removed.
                if (model.equals("TalbeNo 100 plus")) {
                    toRemove = dev;
                }
            }
        }

        if (toRemove != null) {
            ((TalbenoTableModel) table.getModel()).devices.remove(toRemove);
            saveDevices();
        }
        table.repaint();
    }

    /**
     * Fallback when the SNMP query fails. It sends a CommThread request straight to the address,
     * reads one response, waits 900 ms and then inspects the first browse entry. If that entry has
     * a name and the expected info prefix, the version and name are taken from it and the ARP
     * table supplies MACs. Otherwise InetAddress.isReachable, with a 3000 ms limit, sets status to
     * 2 or 1. Any exception leaves statuses as they were, and the table is still repainted.
     */
    @Override
    public final void handleTimeout(SnmpMessage message, InetAddress address) {
        new CommThread();
        try {
            // Clearing the old browse data first keeps browseEntries[0] from holding a card found
            // earlier.
            CommThread.resetBrowseData();
            CommThread.sendRequest(CommThread.socket, (short) 16, address.getHostAddress(), 0xffff);
            CommThread.receiveResponse(CommThread.socket);
            Thread.sleep(900);
            Vector devices = ((TalbenoTableModel) table.getModel()).devices;
            for (Iterator it = devices.iterator(); it.hasNext();) {
                Talbeno dev = (Talbeno) it.next();
                if (dev.ip.equals(address.getHostAddress())) {
                    if (CommThread.browseEntries[0].name.length() > 0 && CommThread.browseEntries[0].info.startsWith("TalbeNo 100 plus")) {
                        // substring(26) skips the 25-character prefix that Browse checks, plus one
                        // more separator character, before the version text.
                        dev.version = CommThread.browseEntries[0].info.substring(26);
                        dev.name = CommThread.browseEntries[0].name;
                        dev.status = 2;
                        refreshMacAddresses();
                    } else {
                        // The card doesn't answer SNMP or browse requests, so a plain reachability
                        // probe decides between reachable (2) and unreachable (1).
                        if (address.isReachable(3000)) {
                            dev.status = 2;
                        } else {
                            dev.status = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        table.repaint();
    }

    /**
     * Errors are handled like timeouts. handleTimeout never reads its message argument, so passing
     * null is harmless.
     */
    @Override
    public final void handleError(int i, int i2, InetAddress ia) {
        handleTimeout(null, ia);
    }

    @Override
    public final void reset() {
    }

    /** Shows the state of a TFTP transfer in the card's row. */
    public final void setStatus(String status, InetAddress address) {
        // markFinished sets every row with this IP to 100% and shows the given text.
        markFinished(0, status, address.getHostAddress());
    }

    /**
     * Called repeatedly during a transfer. markInProgress adds a new row if the address isn't
     * listed yet.
     */
    public final void setProgress(int progress, InetAddress address) {
        markInProgress(progress, address.getHostAddress());
    }

    /**
     * Builds the window on the Swing event thread. TalbenoStarter also restores the saved devices
     * and starts the TFTP listener.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new TalbenoStarter());
    }

    /* Creates new form TalbenoManager */
    public TalbenoManager200() {
        // Components are created first because the listeners and the layout below refer to these
        // fields.
        browseButton = new JButton();
        addButton = new JButton();
        deleteButton = new JButton();
        loadFirmwareButton = new JButton();
        filePathField = new JTextField();
        upgradeButton = new JButton();
        tableScroll = new JScrollPane();
        table = new JTable();
        sshButton = new JButton();
        pingButton = new JButton();
        progressBar = new JProgressBar();
        loadListButton = new JButton();
        fwPasswordLabel = new JLabel();
        adminPasswordLabel = new JLabel();
        fwPasswordField = new JPasswordField();
        adminPasswordField = new JPasswordField();
        httpsButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        browseButton.setText("Browse");
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                new CommThread();
                // busy is checked and set on the event thread, before the worker starts, so
                // overlapping clicks are ignored.
                if (!busy) {
                    busy = true;
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    Thread thread = new Thread(new Runnable() {

                        public void run() {
                            progressBar.setVisible(true);
                            CommThread.resetBrowseData();
                            HashMap devices = new HashMap();
                            // Ten broadcast rounds move the bar in 10% steps (10, 20 … 100).
                            // Results are keyed by IP, so a card that answers in several rounds
                            // appears once, with the data from the last round that saw it.
                            for (int i = 0; i < 10; i++) {
                                progressBar.setValue((i + 1) * 10);
                                CommThread.broadcastRequest();
                                try {
                                    for (int j = 0; j < CommThread.browseCount; j++) {
                                        // Only entries with a name and the full application prefix
                                        // are kept, and each one is stored as reachable. A failure
                                        // here is printed, and the round continues with the drain
                                        // below.
                                        if (CommThread.browseEntries[j].name.length() > 0 && CommThread.browseEntries[j].info.startsWith("TalbeNo 100 plus - AppVer")) {
                                            Talbeno dev = new Talbeno();
                                            dev.ip = CommThread.browseEntries[j].ipAddress;
                                            dev.version = CommThread.browseEntries[j].info.substring(26);
                                            dev.name = CommThread.browseEntries[j].name;
                                            dev.status = 2;
                                            devices.put(dev.ip, dev);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    boolean last = false;
                                    // Reads responses until receiveResponse returns nonzero, which
                                    // ends this round.
                                    while (last == false) {
                                        int ret = CommThread.receiveResponse(CommThread.socket);
                                        if (ret != 0) {
                                            last = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Add to the device collection
                            Collection newCol = devices.values();
                            // Existing rows that hold a discovered IP are collected and removed
                            // only after all additions. The discovered entry then replaces them
                            // without the list being changed while the inner loop iterates it.
                            Vector removeCol = new Vector();
                            for (Iterator it = newCol.iterator(); it.hasNext();) {
                                Talbeno dev = (Talbeno) it.next();
                                for (Iterator itraw = ((TalbenoTableModel) table.getModel()).devices.iterator(); itraw.hasNext();) {
                                    Talbeno devraw = (Talbeno) itraw.next();
                                    if (devraw.ip.equals(dev.ip)) {
                                        removeCol.add(devraw);
                                    }
                                }
                                ((TalbenoTableModel) table.getModel()).devices.add(dev);
                            }
                            for (Iterator it = removeCol.iterator(); it.hasNext();) {
                                Talbeno dev = (Talbeno) it.next();
                                ((TalbenoTableModel) table.getModel()).devices.remove(dev);

                            }

                            // Browse entries don't set mac, so the local ARP table is read to fill
                            // it. After that, the list is saved and the UI is returned to idle.
                            refreshMacAddresses();
                            saveDevices();
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            progressBar.setVisible(false);
                            progressBar.setValue(0);
                            busy = false;
                            // Rebuilds the table's columns from the model after the list has
                            // changed, as the other list-changing handlers also do.
                            table.createDefaultColumnsFromModel();
                        }
                    });
                    thread.start();
                }
            }
        });

        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String ip = JOptionPane.showInputDialog(TalbenoManager200.this, "Please insert the Talbeno IP address or hostname", "Talbeno", JOptionPane.QUESTION_MESSAGE);
                // A null result means the dialog was cancelled, so nothing is added.
                if (ip == null) {
                    return;
                }
                Talbeno dev = new Talbeno();
                dev.ip = ip;
                ((TalbenoTableModel) table.getModel()).devices.add(dev);
                saveDevices();
                table.createDefaultColumnsFromModel();

                // The new row starts with no MAC, name or version. The asynchronous SNMP query
                // fills them in, or a failed query sets the status to 1.
                queryDevice(dev);
            }
        });

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    ((TalbenoTableModel) table.getModel()).devices.remove(table.getSelectedRow());
                    saveDevices();
                    table.createDefaultColumnsFromModel();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(TalbenoManager200.this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        loadFirmwareButton.setText("Load firmware");
        loadFirmwareButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The chooser opens in the folder of the previous choice.
                JFileChooser fileChooser = new JFileChooser(lastDirectory);
                fileChooser.setFileFilter(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        // Directories are accepted so the user can navigate; files are accepted
                        // only if their name has the firmware prefix.
                        if (pathname.isDirectory() || pathname.getName().startsWith("fw202_")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public String getDescription() {
                        return "Talbeno upgrade file";
                    }
                });
                int result = fileChooser.showOpenDialog(TalbenoManager200.this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // Only the bare name is kept, for the remote file name; Upgrade reads the full
                    // path back from the field.
                    fileName = file.getName();
                    filePathField.setText(file.getAbsolutePath());
                    upgradeButton.setEnabled(true);
                    lastDirectory = file.getParent();
                    // Points the TFTP server at the firmware's folder and saves, so the next start
                    // serves from the same folder.
                    EvridexListen.directory = lastDirectory;
                    saveDevices();
                }
            }
        });

        filePathField.setEditable(false);

        upgradeButton.setText("Upgrade");
        upgradeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (JOptionPane.showConfirmDialog(TalbenoManager200.this, "Are you sure to perform upgrade on the selected devices?", "Confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    String adminPassword = new String(adminPasswordField.getPassword());
                    String fwPassword = new String(fwPasswordField.getPassword());

                    // Empty password fields fall back to fixed default values.
                    if (adminPassword.length() == 0) {
                        adminPassword = "admin";
                    }

                    if (fwPassword.length() == 0) {
                        fwPassword = "fwupgrade";
                    }

                    try {
                        // Reads the whole file into memory once. If the read fails, the error is
                        // logged and the handler returns before any card is contacted.
                        FileInputStream fis = new FileInputStream(filePathField.getText());
                        firmwareBytes = IOUtils.toByteArray(fis);
                        uploadStream = new ByteArrayInputStream(firmwareBytes);
                        // Reading uploadStream to the end and then calling reset() puts it back at
                        // offset 0, because a ByteArrayInputStream's mark starts at 0.
                        while (uploadStream.available() > 0) {
                            uploadStream.read();
                        }
                        uploadStream.reset();
                    } catch (Exception ex) {
                        Logger.getLogger(FTPClientExample.class.getName()).log(Level.SEVERE, null, ex);
                        return; // no firmware read: nothing is uploaded
                    }

                    // Avvio le richieste in un thread separato
                    final String finFwPassword = fwPassword;
                    final String finAdminPassword = adminPassword;
                    // Cards are handled one after another on a worker thread, so the window stays
                    // responsive. The manager is passed to each upload so it can report progress.
                    Thread firmwareThread = new Thread(new Runnable() {

                        public void run() {
                            Vector<Talbeno> devices = ((TalbenoTableModel) table.getModel()).devices;
                            for (Iterator it = devices.iterator(); it.hasNext();) {
                                Talbeno dev = (Talbeno) it.next();
                                // Only rows with the selected flag set and status 2 are upgraded;
                                // the table's row selection plays no part here.
                                if (dev.selected) {

                                    if (dev.status == 2) { // 2 ==> reachable
                                        // Each upload gets a fresh stream over the same bytes,
                                        // starting at offset 0. After the upload call returns, an
                                        // SSH connection is opened with the admin password.
                                        FTPClientExample.upload(dev.ip, 0, "fwupgrade", finFwPassword, fileName, new ByteArrayInputStream(firmwareBytes), TalbenoManager200.this, firmwareBytes.length);
                                        SSH.connect(dev.ip, finAdminPassword);
                                    }
                                }
                            }
                        }
                    });
                    firmwareThread.start();
                }
            }
        });

        // Placeholder model used only until the constructor installs TalbenoTableModel below.
        table.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{

        }));
        tableScroll.setViewportView(table);

        sshButton.setText("SSH");
        sshButton.setEnabled(false);
        sshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    Talbeno dev = ((TalbenoTableModel) table.getModel()).devices.elementAt(table.getSelectedRow());
                    Runtime rt = Runtime.getRuntime();
                    // Opens a Windows command shell that starts telnet to the selected row's IP.
                    // With no row selected, elementAt(-1) throws and the warning is shown.
                    rt.exec("cmd /c start telnet " + dev.ip);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(TalbenoManager200.this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        pingButton.setText("Ping");
        pingButton.setEnabled(false);
        pingButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    // Prints the table scaled to page width, with the current date as the header
                    // and the page number filling {0} in the footer; print errors are ignored.
                    table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(new Date() + ""), new MessageFormat("Upgrade report page {0}"));
                } catch (Exception e) {
                }
            }
        });

        loadListButton.setText("Load list");
        loadListButton.addActionListener(new ActionListener() {

            // Lets the user pick a comma-separated device list and appends its devices.
            // Exceptions, including those thrown by loadDevices on short lines, are printed.
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser chooser = new JFileChooser();
                    ExampleFileFilter filter = new ExampleFileFilter();
                    filter.addExtension("tree");
                    filter.setDescription("PowerNETGuard device list");
                    chooser.setFileFilter(filter);
                    int returnVal = chooser.showOpenDialog(TalbenoManager200.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        loadDevices(chooser.getSelectedFile().getAbsolutePath());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        fwPasswordLabel.setText("fwupgrade password");

        adminPasswordLabel.setText("admin pasword");

        httpsButton.setText("HTTPS");
        httpsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    Talbeno dev = ((TalbenoTableModel) table.getModel()).devices.get(table.getSelectedRow());
                    Desktop.getDesktop().browse(URI.create("https://" + dev.ip));
                } catch (IOException ex) {
                    Logger.getLogger(TalbenoManager200.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Buttons form the top row, the table fills the middle, and below it come the admin
        // password row, the firmware password row, and the firmware row with the progress bar at
        // the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(tableScroll, GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE).add(layout.createSequentialGroup().add(browseButton).addPreferredGap(LayoutStyle.RELATED).add(addButton).addPreferredGap(LayoutStyle.RELATED).add(deleteButton).addPreferredGap(LayoutStyle.RELATED).add(loadListButton).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(httpsButton).addPreferredGap(LayoutStyle.RELATED).add(pingButton).addPreferredGap(LayoutStyle.RELATED).add(sshButton)).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING, false).add(fwPasswordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(adminPasswordLabel).add(loadFirmwareButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(6, 6, 6).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(filePathField).add(GroupLayout.LEADING, fwPasswordField, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE).add(GroupLayout.LEADING, adminPasswordField)).addPreferredGap(LayoutStyle.RELATED).add(upgradeButton).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(browseButton).add(addButton).add(deleteButton).add(sshButton).add(pingButton).add(loadListButton).add(httpsButton)).addPreferredGap(LayoutStyle.RELATED).add(tableScroll, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(adminPasswordLabel).add(adminPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(fwPasswordLabel).add(fwPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.TRAILING).add(layout.createParallelGroup(GroupLayout.BASELINE).add(loadFirmwareButton).add(filePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(upgradeButton)).add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        pack();

        // Set the frame title
        setTitle("Talbeno Manager 200 1.1");
        // The window icon is loaded from the classpath next to this class.
        java.awt.Image image = new ImageIcon(TalbenoManager200.class.getResource("image/cpu.png")).getImage();
        this.setIconImage(image);

        // The real model replaces the placeholder here. Every other method casts table.getModel()
        // to TalbenoTableModel, so this must happen before any of them runs. Devices the new model
        // already holds are queried straight away.
        TalbenoTableModel currentModel = new TalbenoTableModel();
        table.setModel(currentModel);
        for (Talbeno dev : currentModel.devices) {
            queryDevice(dev);
        }
        // Cells whose column class is JProgressBar are drawn by BarRenderer.
        table.setDefaultRenderer(JProgressBar.class, new BarRenderer());
        // Single selection matches the handlers, which act only on getSelectedRow().
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The bar is shown only during Browse, and Upgrade stays disabled until a firmware file is
        // chosen.
        progressBar.setVisible(false);
        upgradeButton.setEnabled(false);

        Framer.place(this, 850, 600);
    }

    /**
     * Parses a comma-separated device list: the first line is a header, and each later line holds
     * ID, name, IP, nine ignored fields, latitude and longitude. Each byte becomes the char of the
     * same code. StringTokenizer merges consecutive commas, so an empty field shifts every later
     * field left. A line with fewer than three fields throws out of this method, and rows added
     * before it stay in the list.
     */
    private void loadDevices(String filePath) throws IOException {
        FileInputStream fis = new FileInputStream(filePath);
        String document = "";
        int ch = fis.read();
        while (ch != -1) {
            document = document + ((char) ch);
            ch = fis.read();
        }
        fis.close();
        StringTokenizer st = new StringTokenizer(document, "\n");
        st.nextToken(); // Skip header

        Vector<Talbeno> devices = new Vector<Talbeno>();

        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            StringTokenizer st1 = new StringTokenizer(line, ",");

            st1.nextToken(); // Skip ID
            String name = st1.nextToken();
            String ip = st1.nextToken();
            // Lines whose IP field is "dummy" are skipped.
            if (!ip.equals("dummy")) {
                Talbeno dev = null;

                String latitude = null;
                String longitude = null;

                try {
                    // Skip the unused columns
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    st1.nextToken();
                    latitude = st1.nextToken();
                    longitude = st1.nextToken();

                    dev = new Talbeno();
                    dev.ip = ip;
                    dev.name = name;
                    dev.latitude = latitude;
                    dev.longitude = longitude;
                    ((TalbenoTableModel) table.getModel()).devices.add(dev);
                    queryDevice(dev);
                } catch (Exception ex) {
                    // A line too short to reach longitude is dropped, and nothing from it is
                    // added.
                    continue;
                }
            }
        }
        table.createDefaultColumnsFromModel();
    }

    /**
     * Writes lastDirectory, then the row count, then each device IP. TalbenoStarter reads them
     * back in exactly this order and reads as many IPs as the count says, so the count must equal
     * the number of IPs written. Names, versions and coordinates aren't saved. If the folder under
     * ALLUSERSPROFILE doesn't exist, FileOutputStream throws FileNotFoundException and nothing is
     * saved.
     */
    static void saveDevices() {
        try {
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(System.getenv("ALLUSERSPROFILE") + "/Talbeno Manager/Talbeno.xml")));
            encoder.writeObject(lastDirectory);
            encoder.writeObject(table.getModel().getRowCount());
            for (Talbeno row : ((TalbenoTableModel) table.getModel()).devices) {
                encoder.writeObject(row.ip);
            }
            encoder.close();
        } catch (FileNotFoundException f) {
        }
    }

    /**
     * Starts an asynchronous SNMP get and returns at once. The reply is handled by handleResponse
     * on this manager, and a failed query by handleTimeout or handleError.
     */
    public final void queryDevice(Talbeno talbeno) {
        try {

            // SNMP agent port 161. getByName may do a DNS lookup, and a name that can't be
            // resolved lands in the catch, which marks the card unreachable (1).
            Peer peer = new Peer(InetAddress.getByName(talbeno.ip), 161);
            // Retry profile for the request
            peer.timeouts = new int[]{500, 500, 500};

            Session session = new Session(peer, this);
            session.addHandler(this);

            // Query the device MAC address
            Vector<OID> query = new Vector<OID>();
            // Order matters: handleResponse reads the reply by index, with 0 as the MAC bytes, 1
            // as the model text, 2 as the version and 3 as the name.
            query.addElement(new OID("1.3.6.1.2.1.2.2.1.6.1"));

            // Now query the device for some additional info
            query.addElement(new OID("1.3.6.1.2.1.1.1.0"));
            query.addElement(new OID("1.3.6.1.2.1.33.1.1.4.0"));
            query.addElement(new OID("1.3.6.1.2.1.33.1.1.3.0"));

            // Query the snmp agent on the net
            session.getAsync(query);
        } catch (Exception e) {
            talbeno.status = 1;
        }

    }

    /**
     * Runs arp -a and maps each IP to its physical address. After 500 ms, only the output already
     * buffered is read. The delimiter splits at whitespace runs that contain two adjacent spaces,
     * so text with single spaces stays in one token. Four header tokens are skipped, and the rest
     * is read in triples: IP, address, type. Devices missing from the map get a null mac. Any
     * exception, such as a missing token at the end, skips the update entirely.
     */
    public static void refreshMacAddresses() {
        try {
            Runtime rt = Runtime.getRuntime();
            Process pro = rt.exec("arp -a");
            InputStream in = pro.getInputStream();
            Thread.sleep(500);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            String output = new String(buf);

            Scanner scan = new Scanner(output).useDelimiter("\\s*  \\s*");

            scan.next();
            scan.next();
            scan.next();
            scan.next();
            HashMap<String, String> map = new HashMap<String, String>();
            while (scan.hasNext()) {
                map.put(scan.next(), scan.next());
                scan.next();
            }
            Vector<Talbeno> devices = ((TalbenoTableModel) table.getModel()).devices;
            for (Iterator it = devices.iterator(); it.hasNext();) {
                Talbeno dev = (Talbeno) it.next();
                dev.mac = map.get(dev.ip);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets every row with this IP to 100% and shows the given text.
     */
    public static void markFinished(int err, String message, String ip) {
        for (Talbeno dev : ((TalbenoTableModel) table.getModel()).devices) {
            if (dev.ip.equals(ip)) {
                dev.progress = 100;
                dev.statusMessage = message;
            }
        }
        table.repaint();
    }

    /**
     * Updates every row with this IP. If none exists, a new row is added so a transfer from an
     * unlisted address still shows, and columns are rebuilt only in that case.
     */
    public static void markInProgress(int progress, String ip) {
        boolean found = false;
        for (Talbeno dev : ((TalbenoTableModel) table.getModel()).devices) {
            if (dev.ip.equals(ip)) {
                dev.progress = progress;
                dev.statusMessage = "In progress";
                found = true;
            }
        }
        if (!found) {
            Talbeno dev = new Talbeno();
            dev.ip = ip;
            dev.progress = progress;
            dev.statusMessage = "In progress";
            ((TalbenoTableModel) table.getModel()).devices.add(dev);
            table.createDefaultColumnsFromModel();
        }
        table.repaint();
    }
    private JButton browseButton;
    private JButton addButton;
    private JButton deleteButton;
    private JButton loadFirmwareButton;
    private JButton upgradeButton;
    private JButton sshButton;
    private JButton pingButton;
    private JButton loadListButton;
    private JButton httpsButton;
    private JLabel fwPasswordLabel;
    private JLabel adminPasswordLabel;
    private JPasswordField fwPasswordField;
    private JPasswordField adminPasswordField;
    JProgressBar progressBar;
    private JScrollPane tableScroll;
    /**
     * Static so that the static helpers and TalbenoStarter can reach the device list; only one
     * manager window's table is reachable this way.
     */
    static JTable table;
    private JTextField filePathField;
}
