/*
 * Modal dialog that edits the saved modem settings: a ModemData is loaded while the dialog is
 * created, its values seed the controls, and OK copies the controls back, shifts the init-string
 * history and saves. Both constructors go through build, which fills the choices, lays out a
 * two-column grid and attaches one of two listener sets; the Frame and Dialog sets behave the
 * same. Picking Nokia phone fixes the init string and locks the field, while any other entry
 * resets it to AT for editing. Cancel or closing the window disposes the dialog without saving.
 */
package com.galberio.comm;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import com.galberio.util.OsType;

/**
 * Modem configuration dialog.
 * <p>
 * The user choices are file saved on finish button pressing.
 * </p>
 */

public class ModemConfigurator extends Dialog {

    /**
     * Field initializers run in order, so data is loaded before init, field1 and field2 read its
     * values; with no usable modem.ser they all start empty.
     */
    ModemData data = new ModemData();
    Choice phone = new Choice();
    Choice port = new Choice();
    /**
     * 24 sets the visible width in columns, not a length limit.
     */
    TextField init = new TextField(data.initString, 24);
    /** The four previous init strings, newest first; selecting one copies it into init. */
    List history = new List(4);
    TextField field1 = new TextField(data.textField1);
    TextField field2 = new TextField(data.textField2);
    Button ok = new Button("OK");
    Button cancel = new Button("Cancel");

    public ModemConfigurator(Frame owner) {
        super(owner, "Modem", true);
        build(new FramePhoneListener(), new FrameCloser(), new FrameHistoryListener(),
                new FrameOkListener(), new FrameCancelListener());
    }

    public ModemConfigurator(Dialog owner) {
        super(owner, "Modem", true);
        build(new DialogPhoneListener(), new DialogCloser(), new DialogHistoryListener(),
                new DialogOkListener(), new DialogCancelListener());
    }

    /**
     * Lays out the fields with the saved choices and attaches one listener set.
     */
    private void build(ItemListener phoneListener, WindowListener closer, ItemListener historyListener,
            ActionListener okListener, ActionListener cancelListener) {
        phone.add("Nokia phone");
        phone.add("Other modem");
        // Choice.select(String) does nothing when no item matches, so an empty saved model leaves
        // the first item selected; a programmatic select fires no item event, so the init field is
        // not locked here.
        phone.select(data.phoneModel);
        // The saved port is selected below only if it is still among the names listed here.
        for (String name : OsType.getSerialPorts()) {
            port.add(name);
        }
        port.select(data.comPort);
        // Entry one is the init string that was current before the last save, entry four the
        // oldest.
        history.add(data.previousInitString1);
        history.add(data.previousInitString2);
        history.add(data.previousInitString3);
        history.add(data.previousInitString4);
        // Zero rows with two columns makes the grid add one row per label and control pair; OK and
        // Cancel share the last row.
        setLayout(new GridLayout(0, 2, 4, 4));
        add(new Label("Phone model"));
        add(phone);
        add(new Label("Port"));
        add(port);
        add(new Label("Init string"));
        add(init);
        add(new Label("Previous init strings"));
        add(history);
        add(new Label("Field 1"));
        add(field1);
        add(new Label("Field 2"));
        add(field2);
        add(ok);
        add(cancel);
        phone.addItemListener(phoneListener);
        history.addItemListener(historyListener);
        ok.addActionListener(okListener);
        cancel.addActionListener(cancelListener);
        addWindowListener(closer);
        pack();
    }

    class FramePhoneListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {

            // Matches the item label text, so renaming the entry added in build also needs a
            // change here and in DialogPhoneListener.
            if(e.getItem().equals("Nokia phone")) {
                init.setText("AT&FX4&C1&D3S7=60S34=2");
                // Disabled so the fixed string is the one saved on OK.
                init.setEnabled(false);
            } else {
                init.setText("AT");
                init.setEnabled(true);
            }
        }
    }

    //windowListener
    class FrameCloser extends WindowAdapter {

        public void windowClosing(WindowEvent e) {
            setVisible(false);
            dispose();
        }
    }

    //Item listener
    class FrameHistoryListener implements ItemListener {

        public void itemStateChanged(ItemEvent e)  {
            // Only fills the editable field; the chosen entry becomes the current string when OK
            // is pressed.
            init.setText(history.getSelectedItem());
        }
    }

    //OK button
    class FrameOkListener implements ActionListener {

        public void actionPerformed(ActionEvent e)  {

            // Choice.getSelectedItem returns null when the port list is empty, and that null is
            // what gets stored and saved.
            data.phoneModel=phone.getSelectedItem();
            data.comPort=port.getSelectedItem();

            data.textField1=field1.getText();
            data.textField2=field2.getText();

            // Shifts from the oldest slot upward so each slot is read before it is overwritten,
            // dropping the fourth. Example: history A,B,C,D with current X and new text Y becomes
            // X,A,B,C with current Y; pressing OK without editing pushes X again, so the history
            // can hold repeats.
            data.previousInitString4=data.previousInitString3;
            data.previousInitString3=data.previousInitString2;
            data.previousInitString2=data.previousInitString1;
            data.previousInitString1=data.initString;
            data.initString=init.getText();

            // Writes the whole object to modem.ser; save only prints a failure, so the dialog
            // closes either way.
            data.save();

            dispose();
        }

    }

    //Cancel Button Listener
    class FrameCancelListener implements ActionListener {

        public void actionPerformed(ActionEvent e)  {
            // Discards the edits; data keeps its loaded values and nothing is written.
            dispose();
        }
    }

    /**
     * Same behavior as FramePhoneListener, used when the owner is a Dialog.
     */
    class DialogPhoneListener implements ItemListener {

        public void itemStateChanged(ItemEvent e)  {
            if(e.getItem().equals("Nokia phone"))
            {
                init.setText("AT&FX4&C1&D3S7=60S34=2");
                init.setEnabled(false);
            }
            else
            {
                init.setText("AT");
                init.setEnabled(true);
            }
        }
    }

    class DialogCloser extends WindowAdapter {

        public void windowClosing(WindowEvent ev) {
            setVisible(false);
            dispose();
        }
    }

    class DialogHistoryListener implements ItemListener {

        public void itemStateChanged(ItemEvent ev)   {
            init.setText(history.getSelectedItem());
        }
    }

    /**
     * Same steps as FrameOkListener, including the history shift before the new init string is
     * stored.
     */
    class DialogOkListener implements ActionListener {

        public void actionPerformed(ActionEvent e)   {

            data.phoneModel=phone.getSelectedItem();
            data.comPort=port.getSelectedItem();

            data.textField1=field1.getText();
            data.textField2=field2.getText();

            data.previousInitString4=data.previousInitString3;
            data.previousInitString3=data.previousInitString2;
            data.previousInitString2=data.previousInitString1;
            data.previousInitString1=data.initString;
            data.initString=init.getText();

            data.save();

            dispose();
        }

    }

    //cancel Button listener
    class DialogCancelListener implements ActionListener {

        public void actionPerformed(ActionEvent e)   {
            dispose();
        }
    }
}
