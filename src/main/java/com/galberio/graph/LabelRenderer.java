package com.galberio.graph;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Each cell gets a new label with the value's text, in the table's selection colours when the row
 * is selected.
 */
public class LabelRenderer implements TableCellRenderer {
    public LabelRenderer() {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = new JLabel(value == null ? "" : value.toString());
        label.setOpaque(true);
        label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return label;
    }
}
