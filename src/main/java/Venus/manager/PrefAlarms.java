/*
 * Shows one table row per event message, with combo boxes for the level of its start and of its
 * end, and stores all levels as one int array in an XML file. load fills the table through
 * loadAlarmLevels. save turns each chosen label back into its position in
 * ActionHandler.alarmLabels, sets ActionHandler.alarmLevels and writes the file.
 */
package Venus.manager;

import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.XMLValueDecoder;

import java.awt.BorderLayout;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Level of each alarm code: one row per event, with the level of its start (code 2i) and of its
 * end (code 2i+1).
 */
public class PrefAlarms extends JPrefPanel {

	private static final String FILE = System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/ConfigAlarms.xml";

	/**
	 * List view of the labels, used by save for indexOf; a cell holding anything not in
	 * alarmLabels maps to -1.
	 */
	private List<String> labels = Arrays.asList(ActionHandler.alarmLabels);

	private DefaultTableModel model = new DefaultTableModel(new String[] {"",
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmstart"),
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmend")}, 0) {
		public boolean isCellEditable(int row, int column) {
			// Column 0 holds the event text and stays read-only, so only the two level columns
			// open their combo editors.
			return column > 0;
		}
	};

	private JTable table = new JTable(model);

	PrefAlarms(ActionHandler handler) {
		for (int i = 1; i < 3; i++)
			table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox(ActionHandler.alarmLabels)));
		setLayout(new BorderLayout());
		add(new JScrollPane(table));
	}

	/**
	 * The stored levels, 68 codes (34 events); every code at level 0 until they are saved.
	 */
	public static int[] loadAlarmLevels() {
		try {
			XMLValueDecoder dos = new XMLValueDecoder(new BufferedInputStream(new FileInputStream(FILE)));
			int[] levels = (int[]) dos.readObject();
			dos.close();
			return levels;
		} catch (Exception e1) {
			// Any failure, whether a missing file or content of another type, yields all zeros,
			// two entries per event message.
			return new int[ActionHandler.eventMessages.length * 2];
		}
	}

	@Override
	public final void save() {
		// Commits a combo still being edited; otherwise its choice would not yet be in the model
		// and would be lost.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		int[] levels = new int[model.getRowCount() * 2];
		for (int i = 0; i < levels.length; i++)
			levels[i] = labels.indexOf(model.getValueAt(i / 2, 1 + i % 2));
		ActionHandler.alarmLevels = levels;
		try {
			XMLEncoder dos = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(FILE)));
			dos.writeObject(levels);
			dos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void load() {
		int[] levels = loadAlarmLevels();
		model.setRowCount(0);
		// Expects the stored array to hold at least two entries per event, each a valid index into
		// alarmLabels.
		for (int i = 0; i < ActionHandler.eventMessages.length; i++)
			model.addRow(new Object[] {ActionHandler.eventMessages[i],
					ActionHandler.alarmLabels[levels[2 * i]], ActionHandler.alarmLabels[levels[2 * i + 1]]});
	}

	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Alarms";
	}
}
