/*
 * Edits a list of address strings in a modal dialog: an address from the text field is checked by
 * resolving it, then appended, and the selected entry can be removed. The vector passed to the
 * constructor is changed in place, so the caller sees every add and delete through its own
 * reference once the dialog is hidden. Each change is followed by building a new list over the
 * same vector, so the shown rows match its contents.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AclDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JPanel listPanel = new JPanel();
    private Border border;
    private TitledBorder titledBorder;
    private JList addressList;
    private JButton addButton = new JButton();
    private JTextField addressField = new JTextField();
    private JButton deleteButton = new JButton();
    private JButton okButton = new JButton();
    private JScrollPane scrollPane;
    private Vector<String> addresses;
    private ResourceBundle bundle;

    /**
     * The dialog is always created modal, and all components are placed with absolute bounds on a
     * null layout; any exception while building it, such as a missing bundle key, is printed and
     * leaves the dialog partly built.
     */
    public AclDialog(Frame owner, String title, boolean modal, Vector<String> addresses) {
        super(owner, title, true);
        this.addresses = addresses;
        try {
            bundle = ResourceBundle.getBundle("i18n/ups");
            border = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
            titledBorder = new TitledBorder(border,bundle.getString("Manager"));
            mainPanel.setLayout(null);
            listPanel.setBorder(titledBorder);
            listPanel.setBounds(new Rectangle(10, 16, 450, 279));
            listPanel.setLayout(null);
            addButton.setText(bundle.getString("Add"));
            addButton.setBounds(new Rectangle(11, 305, 102, 25));
            addButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    addAddress();
                }
            });
            // Pre-filled with the loopback address, so pressing Add at once appends it.
            addressField.setText("127.0.0.1");
            addressField.setBounds(new Rectangle(126, 308, 136, 21));
            deleteButton.setText(bundle.getString("Delete"));
            deleteButton.setBounds(new Rectangle(10, 338, 102, 25));
            deleteButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    deleteAddress();
                }
            });
            okButton.setText(bundle.getString("OK"));
            okButton.setBounds(new Rectangle(279, 308, 179, 55));
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    closeDialog();
                }
            });
            // The list reads the shared vector directly; it is not told when the vector changes,
            // which is why the add and delete methods replace it.
            addressList = new JList(addresses);
            scrollPane = new JScrollPane(addressList);
            scrollPane.setBounds(new Rectangle(9, 17, 432, 255));
            scrollPane.getViewport().setView(addressList);
            getContentPane().add(mainPanel);
            mainPanel.add(listPanel, null);
            listPanel.add(scrollPane, null);
            mainPanel.add(addButton, null);
            mainPanel.add(deleteButton, null);
            mainPanel.add(addressField, null);
            mainPanel.add(okButton, null);
            this.pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts the field text only if InetAddress.getByName succeeds, so a resolvable host name is
     * stored as typed, not as its numeric address, and resolving can wait on a name lookup.
     * Duplicates are not checked, so adding the same text twice gives two entries.
     */
    final void addAddress() {
        try {
            InetAddress.getByName(addressField.getText());
            addresses.addElement(addressField.getText());
            addressList = new JList(addresses);
            scrollPane.getViewport().setView(addressList);
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(this, bundle.getString("wrongip"), "Upsetup", JOptionPane.ERROR_MESSAGE);
        }

    }

    final void deleteAddress() {
        // With no row selected the index is -1; the error dialog is shown instead of removing
        // anything.
        if (addressList.getSelectedIndex() == -1) {
            JOptionPane.showMessageDialog(this, bundle.getString("selectaman"), "Upsetup", JOptionPane.ERROR_MESSAGE);
        } else {
            addresses.removeElementAt(addressList.getSelectedIndex());
            addressList = new JList(addresses);
            scrollPane.getViewport().setView(addressList);
        }

    }

    /**
     * Only hides the dialog; the vector keeps its edits, and for a modal dialog this returns
     * control to the code that showed it.
     */
    final void closeDialog() {
        this.setVisible(false);
    }
}
