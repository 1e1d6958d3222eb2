package com.galberio.graph;

import com.galberio.util.EventLog;

import java.io.FileInputStream;

import javax.swing.JTextArea;

/**
 * Shows an event log: its file when set, then each new entry.
 */
public class EventLogView2 extends JTextArea {

	private EventLog log;

	public EventLogView2() {
		setEditable(false);
	}

	/** Shows the log's file. */
	public void setLog(EventLog log) {
		this.log = log;
		try {
			FileInputStream in = new FileInputStream(EventLog.logPath);
			setText(new String(in.readAllBytes()));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void appendEvent(String entry) {
		append(entry);
	}
}
