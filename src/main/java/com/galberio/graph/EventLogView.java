package com.galberio.graph;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window of the event log: shows the given text area (the log the manager writes to) in a
 * scroll pane.
 */
public class EventLogView extends JDialog {

	public EventLogView(String title, Frame owner, JTextArea logArea) {
		super(owner, title, false);
		getContentPane().add(new JScrollPane(logArea));
		setSize(600, 400);
		setLocationRelativeTo(owner);
	}
}
