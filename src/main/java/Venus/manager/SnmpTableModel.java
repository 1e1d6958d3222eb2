package Venus.manager;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The devices of a folder, one row each: name, state colour, level, description and address.
 */
public class SnmpTableModel extends AbstractTableModel {

	private static final String[] columns = {"colname", "colstate", "collevel", "coldesc", "colhost"};

	public Vector<SnmpTreeNode> rows;

	/**
	 * @param leafs the devices to list
	 * @param gui the front end showing the table
	 */
	public SnmpTableModel(Vector<SnmpTreeNode> leafs, ManagerGui gui) {
		rows = leafs;
	}

	/** An empty table. */
	public SnmpTableModel(ManagerGui gui) {
		this(new Vector<SnmpTreeNode>(), gui);
	}

	public int getColumnCount() {
		return columns.length;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getColumnName(int col) {
		return ResourceBundle.getBundle("i18n/ManagerBundle").getString(columns[col]);
	}

	/** The state column holds colours (drawn by ColorRenderer), the others text. */
	public Class<?> getColumnClass(int col) {
		return col == 1 ? Color.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		SnmpTreeNode node = rows.elementAt(row);
		switch (col) {
			case 0:
				return node.getName();
			case 1:
				// node status: 1 normal, 2 warning, 3 emergency, 9 communication lost, else unknown
				switch (node.status) {
					case 1:
						return Color.green;
					case 2:
						return Color.yellow;
					case 3:
						return Color.red;
					case 9:
						return Color.blue;
					default:
						return Color.lightGray;
				}
			case 2:
				return node.level + " %";
			case 3:
				return node.text;
			default:
				return node.host;
		}
	}
}
