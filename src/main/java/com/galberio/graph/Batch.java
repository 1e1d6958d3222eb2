/*
 * Holds ten shutdown event entries, each with a command line, an execute flag, an e-mail flag, an
 * address and a message text, and edits them through one shared set of fields. Picking an entry in
 * the list copies its values into the fields; each field or check box writes straight back into
 * whichever entry is selected at that moment. Changes to an address also make the owning message
 * refresh its recipients. Without a message only empty entries are made and no controls are built.
 */
package com.galberio.graph;

import com.galberio.util.OsType;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Batch extends JPanel {
    public Command[] commands;
    private JLabel noteLabel = new JLabel();
    private JButton configureButton = new JButton();
    JList commandList;
    JCheckBox executeBox = new JCheckBox();
    JCheckBox emailBox = new JCheckBox();
    JTextField commandField = new JTextField();
    JTextField addressField = new JTextField();
    JTextArea textArea = new JTextArea();
    private ResourceBundle bundle;
    Message message;

    public Batch(Message message) {

        // The array always holds ten entries, on both the empty and the full path.
        commands = new Batch.Command[10];

        // Returns before the bundle and controls are set up, so commandList stays null and
        // resetSelection cannot be used on such a panel.
        if (message == null) {
            initEmptyCommands();
            return;
        }

        try {
            this.message = message;
            bundle = ResourceBundle.getBundle("i18n/ups");

            commands[0] = new Command(bundle.getString("compersa"));
            commands[1] = new Command(bundle.getString("comrip"));
            commands[2] = new Command(bundle.getString("upsbat"));
            commands[3] = new Command(bundle.getString("online"));
            commands[4] = new Command(bundle.getString("batdep"));
            commands[5] = new Command(bundle.getString("batnor"));
            commands[6] = new Command(bundle.getString("upsover"));
            commands[7] = new Command(bundle.getString("upsload"));
            commands[8] = new Command(bundle.getString("bypass"));
            commands[9] = new Command(bundle.getString("inverter"));

            noteLabel.setText(bundle.getString("nota"));
            noteLabel.setBounds(new Rectangle(10, 17, 395, 29));
            setLayout(null);
            configureButton.setText(bundle.getString("Configure"));
            configureButton.setBounds(new Rectangle(87, 58, 209, 43));
            configureButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    openShutdownScript();
                }
            });

            // Rows show each entry's label, since the list uses Command.toString.
            commandList = new JList(this.commands);
            commandList.setBounds(new Rectangle(31, 120, 137, 190));
            commandList.addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent e) {
                    // Loads the newly selected entry's values into the controls; the listeners
                    // below write them back.
                    Command command = (Command)commandList.getSelectedValue();
                    executeBox.setSelected(command.execute);
                    commandField.setText(command.command);
                    addressField.setText(command.address);
                    emailBox.setSelected(command.sendEmail);
                    textArea.setText(command.text);
                }
            });

            executeBox.setText(bundle.getString("Execute"));
            executeBox.setBounds(new Rectangle(180, 120, 131, 21));
            executeBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    Command command = (Command) commandList.getSelectedValue();
				    command.execute = executeBox.isSelected();
			    }
            });

            emailBox.setText(bundle.getString("doemail"));
            emailBox.setBounds(new Rectangle(180, 170, 131, 21));
            emailBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    Command command = (Command) commandList.getSelectedValue();
                    command.sendEmail = emailBox.isSelected();
                }
            });

            commandField.setBounds(new Rectangle(180, 145, 185, 21));
            commandField.addKeyListener(new KeyListener() {
                public final void keyPressed(KeyEvent e) {}

                public final void keyTyped(KeyEvent e) {}

                // Copies on key release, when the field already holds the typed character, so the
                // selected entry follows each keystroke.
                public final void keyReleased(KeyEvent e) {
                    Command command = (Command) commandList.getSelectedValue();
                    command.command = commandField.getText();
                }
            });

            JLabel addrLabel = new JLabel(bundle.getString("address"));
            addrLabel.setBounds(180, 195,80,21);
            add(addrLabel);

            addressField.setBounds(new Rectangle(260, 195,  185, 21));
            addressField.addKeyListener(new KeyListener() {
                public final void keyPressed(KeyEvent e) {}

                public final void keyTyped(KeyEvent e) {}

                public final void keyReleased(KeyEvent e) {
                    Command command = (Command) commandList.getSelectedValue();
                    command.address = addressField.getText();
                    // Called on every key release so the recipients follow the addresses as they
                    // are typed.
                    Batch.this.message.refreshRecipients();
                }
            });

            JLabel textLabel = new JLabel(bundle.getString("text"));
            textLabel.setBounds(180, 220, 80, 21);
            add(textLabel);

            textArea.addKeyListener(new KeyListener() {
                public final void keyPressed(KeyEvent e) {}
                public final void keyTyped(KeyEvent e) {}
                public final void keyReleased(KeyEvent e) {
                    Command command = (Command) commandList.getSelectedValue();
                    command.text = textArea.getText();
                }
            });
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setBounds(new Rectangle(260, 220, 185, 100));
            add(noteLabel);
            add(configureButton);
            add(commandList);
            add(executeBox);
            add(commandField);
            add(emailBox);
            add(addressField);
            add(scrollPane);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initEmptyCommands() {
        // Ten blank-labelled entries with default values, matching the array size set in the
        // constructor.
        for (int i = 0; i < 10; ++i) {
            commands[i] = new Command("");
        }
    }

    /**
     * Opens the shutdown script, named relative to the working directory, in each platform's
     * editor (on Linux and Solaris through sh, which then makes it executable). On other systems
     * nothing is started, and exceptions are discarded.
     */
    static void openShutdownScript() {
        try {
            if (OsType.isWindows()) {
                Runtime.getRuntime().exec("notepad ups_shut.bat");
            } else if (OsType.isLinux()) {
                Runtime.getRuntime().exec(new String[] {"sh", "-c", "gedit ups_shut.sh; chmod 777 ups_shut.sh"});
            } else if (OsType.isSolaris()) {
                Runtime.getRuntime().exec(new String[] {"sh", "-c", "vi ups_shut.sh; chmod 777 ups_shut.sh"});
            } else if (OsType.isMac()) {
                Runtime.getRuntime().exec("/Applications/TextEdit.app/... ups_shut.sh; chmod 777 ups_shut.sh");
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Selecting row 0 runs the selection listener, which loads the first entry into the controls.
     */
    public final void resetSelection() {
        commandList.setSelectedIndex(0);
    }

    /**
     * An inner class, so each entry is bound to the Batch that built it; all fields but the label
     * are public and changed in place by the listeners.
     */
    public class Command {
        private String label;
        public String command = "";
        public boolean execute = false;
        public boolean sendEmail = false;
        public String address = "";
        public String text = "";

        Command(String label) {
            this.label = label;
        }

        public final String toString() {
            return label;
        }
    }
}
