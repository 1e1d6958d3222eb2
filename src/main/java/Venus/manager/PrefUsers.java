/*
 * Edits the list of login users on a deep copy. load copies the stored users, and selecting a user
 * in the list shows its fields, but only after the form has been written back into the user shown
 * before. Permissions are found by reflection: each public boolean field of LoginUser gets its own
 * check box, labelled from the bundle key user.<field name>. save writes back the form of the user
 * shown, then hands the list to UPSnmp.loginUsers and UserAdmin.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The users who may log in: name, password, the folder shown as the root of their tree and what
 * they may do (one box for each permission of LoginUser). Saved to the users file on OK.
 */
public class PrefUsers extends JPrefPanel {

	private Vector<LoginUser> users = new Vector<LoginUser>();

	private LoginUser shown;

	private JList userList = new JList();

	private JTextField nameField = new JTextField();

	private JPasswordField passwordField = new JPasswordField();

	private JComboBox folderBox = new JComboBox();

	/**
	 * Class.getFields returns the public fields in no fixed order, so the order of the boxes may
	 * vary. permissionBoxes uses the same index and is null wherever a field is not boolean.
	 */
	private Field[] permissions = LoginUser.class.getFields();

	private JCheckBox[] permissionBoxes = new JCheckBox[permissions.length];

	PrefUsers() {
		for (SnmpTreeNode node : UPSnmp.mainPanel.collectNodes(null, null))
			folderBox.addItem(node.getName());
		// Editable, so a root folder that is not among the node names can be typed.
		folderBox.setEditable(true);

		userList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				// Shows the login instead of the user object's own text.
				return super.getListCellRendererComponent(list, ((LoginUser) value).login, index, selected, focus);
			}
		});
		userList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showUser((LoginUser) userList.getSelectedValue());
			}
		});

		JButton addButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String login = JOptionPane.showInputDialog(PrefUsers.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("user.login"),
						ResourceBundle.getBundle("i18n/ups").getString("add"), JOptionPane.QUESTION_MESSAGE);
				if (login != null) {
					LoginUser user = new LoginUser();
					user.name = user.login = login;
					// Defaults the root folder to the first node name, or to null if the box is
					// empty.
					user.rootFolder = (String) folderBox.getItemAt(0);
					user.password = new char[0];
					user.enabled = true;
					users.add(user);
					userList.setListData(users);
					// Selecting the new user fires showUser, which first stores the form into the
					// user shown before.
					userList.setSelectedValue(user, true);
				}
			}
		});

		JButton removeButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				users.remove(shown);
				// Cleared before setListData, whose selection reset calls showUser(null); with
				// shown still set, the form would be written back into the removed user. With no
				// selection, shown is null and nothing is removed.
				shown = null;
				userList.setListData(users);
			}
		});

		FormLayout layout = new FormLayout("200,10,90,10,90,100");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(new JScrollPane(userList), 5); builder.nextLine();
		builder.append("");
		builder.append(addButton, removeButton);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("user.name"), nameField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("user.password"), passwordField, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("user.rootFolder"), folderBox, 3);
		// Two boxes a row: one in the first column, one across the others.
		int shownBoxes = 0;
		for (int i = 0; i < permissions.length; i++)
			if (permissions[i].getType() == boolean.class) {
				permissionBoxes[i] = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("user." + permissions[i].getName()));
				builder.append(permissionBoxes[i], shownBoxes++ % 2 == 0 ? 1 : 4);
			}

		add(builder.getPanel());
	}

	/** Keeps the fields of the user shown, then shows the user (nothing if null). */
	private void showUser(LoginUser user) {
		try {
			if (shown != null) {
				shown.name = nameField.getText();
				shown.password = passwordField.getPassword();
				// String.valueOf turns no selection into the text null rather than a null
				// reference.
				shown.rootFolder = String.valueOf(folderBox.getSelectedItem());
				for (int i = 0; i < permissions.length; i++)
					if (permissionBoxes[i] != null)
						permissions[i].setBoolean(shown, permissionBoxes[i].isSelected());
			}
			shown = user;
			if (user != null) {
				nameField.setText(user.name);
				passwordField.setText(new String(user.password));
				folderBox.setSelectedItem(user.rootFolder);
				for (int i = 0; i < permissions.length; i++)
					if (permissionBoxes[i] != null)
						permissionBoxes[i].setSelected(permissions[i].getBoolean(user));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void save() {
		// Writes the form into the user shown; the same user is then shown again, so the form
		// keeps its values.
		showUser(shown);
		UPSnmp.loginUsers = users;
		UserAdmin.saveUsers(users);
	}

	/** Edits a copy of the users, so nothing changes before OK. */
	@Override
	public final void load() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(UserAdmin.loadUsers());
			out.close();
			// The serialisation round trip yields a deep copy, and on any failure users keeps its
			// previous vector.
			users = (Vector<LoginUser>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before the list is replaced, so the selection reset does not write the form into
		// a user of the old copy.
		shown = null;
		userList.setListData(users);
	}

	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Users";
	}
}
