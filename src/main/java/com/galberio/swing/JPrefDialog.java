/*
 * A modal preferences dialog that lists named JPrefPanel objects beside a titled area showing the
 * selected one, with OK and Cancel buttons below. buildContent builds the layout and stores the
 * panels. OK calls save on every panel, while Cancel and closing the window call cancel; each of
 * these then hides the dialog. applyAll calls load on every panel.
 */
package com.galberio.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JPrefDialog extends JDialog {
	private JPrefPanel[] panels;
	JList panelList;

	/**
	 *  Dialog Constructor
	 */
	public JPrefDialog(Frame parent, String dialogName)
	{
		super(parent, dialogName, true);
		// panels is set only by buildContent, so buildContent must run before the window is
		// closed, before the buttons are used and before applyAll.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				for (int loop = 0; loop < panels.length; loop++) {
					panels[loop].cancel();
				}
				setVisible(false);
			}
		});
	}

	/**
	 * 调用所有JPrefPanel类的load()方法。
	 */
	public final void applyAll() {
		for (int loop = 0; loop < panels.length; loop++) {
			panels[loop].load();
		}
	}

	/**
	 * 建立界面的所有内容
	 * @param prefPanels 包含多个JPrefPanel的数列
	 * @see JButton
	 * @see BorderTitlePanel
	 * @see JList
	 * @see JSplitPane
	 * @see JScrollPane
	 * @see DefaultFormBuilder
	 * @see FormLayout
	 */
	public final void buildContent(final Vector<JPrefPanel> prefPanels) {
		JButton okButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				for (int loop = 0; loop < panels.length; loop++)
					panels[loop].save();
				setVisible(false);
			}
		});
		JButton closeButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("cancel"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				for (int loop = 0; loop < panels.length; loop++)
					panels[loop].cancel();
				setVisible(false);
			}
		});
		final BorderTitlePanel titlePanel = new BorderTitlePanel();
		String names[] = new String[prefPanels.size()];
		for (int loop = 0; loop < prefPanels.size(); loop++) {
			// The list shows each panel's getName in the vector's order, so a list index is also
			// that panel's index.
			names[loop] = prefPanels.elementAt(loop).getName();
		}
		panelList = new JList(names);
		panelList.addListSelectionListener(new ListSelectionListener() {
			// A new selection takes its title from the list entry and puts the panel at the same
			// index into the titled area.
			public void valueChanged(ListSelectionEvent e) {
				titlePanel.setTitle((String) panelList.getSelectedValue());
				titlePanel.setContent(prefPanels.elementAt(panelList.getSelectedIndex()));
			}
		});
		panels = prefPanels.toArray(new JPrefPanel[0]);
		JScrollPane listPane = new JScrollPane(panelList);
		titlePanel.setPreferredSize(new Dimension(300, 450));
		// The list on the left, the titled content on the right.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane, titlePanel);
		splitPane.setContinuousLayout(true);
		// One 460-pixel column holds the split pane and the filler label, followed by two 90-pixel
		// button columns with 10-pixel gaps; rows are added as components are appended.
		String columnSpecs = "460, 10, 90, 10, 90";
		String rowSpecs = "";
		FormLayout layout = new FormLayout(columnSpecs, rowSpecs);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		// The split pane spans all five columns.
		builder.append(splitPane, 5);
		builder.appendSeparator();
		// The empty label takes the wide first column, so OK and Cancel fall into the two narrow
		// ones.
		builder.append("");
		builder.append(okButton);
		builder.append(closeButton);
		getContentPane().add(builder.getPanel());
		// Selecting the first entry fires the listener, so the dialog opens showing the first
		// panel.
		panelList.setSelectedIndex(0);
	}
}
