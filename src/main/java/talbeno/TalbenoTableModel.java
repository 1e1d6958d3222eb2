/*
 * Table model over the devices vector: each row is one Talbeno and the columns map to its fields;
 * only the first, checkbox column can be edited, and it writes straight into the card's selected
 * flag.
 */
package talbeno;

import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.table.AbstractTableModel;

/**
 * The card list shown by the card manager, one row per card.
 */
public class TalbenoTableModel extends AbstractTableModel {

    public Vector<Talbeno> devices = new Vector<Talbeno>();

    private static final String[] columns = {"", "IP address", "Name", "MAC address", "Version", "Status", "Message", "Progress"};
    /**
     * Indexed by Talbeno.status, so status must stay within 0 to 2.
     */
    private static final String[] states = {"Unknown", "Unreachable", "Reachable"};

    public int getRowCount() {
        return devices.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Declaring column 0 as Boolean lets the table show a checkbox; column 7 is declared as a
        // progress bar while its value is the integer progress.
        return column == 0 ? Boolean.class : column == 7 ? JProgressBar.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only column 0 is editable, so value is always the Boolean from the checkbox.
        devices.elementAt(row).selected = (Boolean) value;
    }

    public Object getValueAt(int row, int column) {
        Talbeno dev = devices.elementAt(row);
        switch (column) {
            case 0:
                return dev.selected;
            case 1:
                return dev.ip;
            case 2:
                return dev.name;
            case 3:
                return dev.mac;
            case 4:
                return dev.version;
            case 5:
                return states[dev.status];
            case 6:
                return dev.statusMessage;
            default:
                // Reached only by column 7, the last one.
                return dev.progress;
        }
    }
}
