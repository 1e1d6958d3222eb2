/*
 * Draws each table cell by casting its value to Color and returning a new ColorLabel for it, so a
 * non-Color value throws ClassCastException.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorRenderer implements TableCellRenderer {
    public ColorRenderer() {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return new ColorLabel((Color)value);
    }
}
