package com.galberio.comm;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;

import com.galberio.util.OsType;

/**
 * Modem configuration dialog.
 * <p>
 * The user choices are file saved on finish button pressing.
 * </p>
 */

public class ModemConfigurator extends Dialog {

    ModemData data = new ModemData();
    Choice phone = new Choice();
    Choice port = new Choice();
    TextField init = new TextField(data.initString, 24);
    /** The four previous init strings, newest first; selecting one copies it into init. */
    List history = new List(4);
    TextField field1 = new TextField(data.textField1);
    TextField field2 = new TextField(data.textField2);
    Button ok = new Button("OK");
    Button cancel = new Button("Cancel");

    public ModemConfigurator(Frame owner) {
        super(owner, "Modem", true);
        build(new ModemConfigurator$1(this), new ModemConfigurator$2(this), new ModemConfigurator$3(this),
                new ModemConfigurator$4(this), new ModemConfigurator$5(this));
    }

    public ModemConfigurator(Dialog owner) {
        super(owner, "Modem", true);
        build(new ModemConfigurator$6(this), new ModemConfigurator$7(this), new ModemConfigurator$8(this),
                new ModemConfigurator$9(this), new ModemConfigurator$10(this));
    }

    /**
     * Lays out the fields with the saved choices and attaches one listener set.
     */
    private void build(ItemListener phoneListener, WindowListener closer, ItemListener historyListener,
            ActionListener okListener, ActionListener cancelListener) {
        phone.add("Nokia phone");
        phone.add("Other modem");
        phone.select(data.phoneModel);
        for (String name : OsType.getSerialPorts()) {
            port.add(name);
        }
        port.select(data.comPort);
        history.add(data.previousInitString1);
        history.add(data.previousInitString2);
        history.add(data.previousInitString3);
        history.add(data.previousInitString4);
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
}
