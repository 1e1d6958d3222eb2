/*
 * Renders integer table cells as progress bars, keeping one reused bar per row so each row shows
 * its own value.
 */
package talbeno;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BarRenderer implements TableCellRenderer{

    // one progress bar per table row, created on first render
    private Vector<JProgressBar> bars = new Vector<>();
    
    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Grows the list up to the rendered row. Rendering row 3 first on an empty list adds four
        // bars.
        while (bars.size() < row + 1)
            bars.add(new JProgressBar());
        // The value must be an Integer. Any other type fails the cast, and null fails on unboxing.
        bars.elementAt(row).setValue((Integer) value);
        return bars.elementAt(row);
    }
    
    
}
