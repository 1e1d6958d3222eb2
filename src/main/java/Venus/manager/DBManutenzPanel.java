package Venus.manager;

import Venus.UPSnmp;

import com.galberio.util.EventLog;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * The maintenance records of the devices, kept in a file beside the event log: per device (host
 * and port) the date of the last and of the next maintenance (yyyy-mm-dd) and notes. The table
 * shows the devices of the folder shown and takes edits. A device whose next maintenance date
 * has come raises the maintenance event, once a run.
 */
public class DBManutenzPanel extends JPanel {

	/** The file of the records. */
	static final String dataPath = new File(EventLog.logPath).getParent() + "/maintenance.db";

	/** The maintenance event: the last of the alarm actions' events (33), its start code. */
	private static final int MAINTENANCE_DUE = 2 * 33;

	private static final String[] NONE = {"", "", ""};

	private Hashtable<String, String[]> records = new Hashtable<String, String[]>();
	private Vector<String> raised = new Vector<String>();
	private Vector<SnmpTreeNode> shown = new Vector<SnmpTreeNode>();
	private DefaultTableModel model = new DefaultTableModel(new Object[] {text("colname"), text("lastmaint"),
			text("nextmaint"), text("maintnotes")}, 0) {
		public boolean isCellEditable(int row, int col) {
			return col > 0;
		}
	};

	public DBManutenzPanel() {
		super(new BorderLayout());
		add(new JScrollPane(new JTable(model)));
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() > 0) {
					String key = key(shown.elementAt(e.getFirstRow()));
					String[] record = records.containsKey(key) ? records.get(key) : NONE.clone();
					record[e.getColumn() - 1] = (String) model.getValueAt(e.getFirstRow(), e.getColumn());
					records.put(key, record);
				}
			}
		});
	}

	private static String text(String key) {
		return ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
	}

	private static String key(SnmpTreeNode node) {
		return node.host + ":" + node.port;
	}

	public final void loadData() {
		records.clear();
		try {
			BufferedReader in = new BufferedReader(new FileReader(dataPath));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t", -1);
				records.put(fields[0], new String[] {fields[1], fields[2], fields[3]});
			}
			in.close();
		} catch (IOException e) {
			// no records yet
		}
	}

	public final void storeData() {
		try {
			FileWriter out = new FileWriter(dataPath);
			for (Map.Entry<String, String[]> e : records.entrySet()) {
				out.write(e.getKey() + "\t" + String.join("\t", e.getValue()) + "\n");
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Drops the records of the node and of the devices below it. */
	public final void removeNode(SnmpTreeNode node) {
		Enumeration<?> e = node.preorderEnumeration();
		while (e.hasMoreElements()) {
			records.remove(key((SnmpTreeNode) e.nextElement()));
		}
	}

	/** Shows the records of the devices in the folder. */
	public final void showFolder(SnmpTreeNode folder) {
		shown.clear();
		model.setRowCount(0);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Enumeration<?> e = folder.preorderEnumeration();
		while (e.hasMoreElements()) {
			SnmpTreeNode node = (SnmpTreeNode) e.nextElement();
			if (node.isDummy()) {
				continue;
			}
			String key = key(node);
			String[] record = records.containsKey(key) ? records.get(key) : NONE;
			shown.add(node);
			model.addRow(new Object[] {node.getName(), record[0], record[1], record[2]});
			if (record[1].length() > 0 && record[1].compareTo(today) <= 0 && !raised.contains(key)) {
				raised.add(key);
				UPSnmp.logEvent(node, MAINTENANCE_DUE, false);
			}
		}
	}
}
