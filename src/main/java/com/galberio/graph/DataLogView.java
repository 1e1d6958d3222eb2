package com.galberio.graph;

import com.galberio.awt.Framer;
import com.galberio.util.EventLog;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Lists the agent's data log: a row for each line, a column for each tab-separated field.
 */
public class DataLogView extends JDialog {

	/** The data log file, beside the event log. */
	public static final String logPath = new File(EventLog.logPath).getParent() + "/data.log";

	public DataLogView(Frame owner, boolean modal) {
		super(owner, "Data Log", modal);
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(logPath));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				rows.add(new Vector<String>(Arrays.asList(line.split("\t"))));
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector<String> columns = new Vector<String>(Arrays.asList("Time", "Status", "A", "B", "C", "Reading", "Level", "Minutes", "R", "S", "T"));
		getContentPane().add(new JScrollPane(new JTable(rows, columns)));
		Framer.frame(this, 600, 400);
	}
}
