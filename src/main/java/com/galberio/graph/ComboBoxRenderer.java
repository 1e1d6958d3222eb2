/*
 * Draws combo box entries given as two-element arrays of text and icon, reusing this one centred
 * label for every row. Colours follow the list's selection or normal colours; text and font are
 * set only when the icon is present.
 */
package com.galberio.graph;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ComboBoxRenderer extends JLabel implements ListCellRenderer {
    public ComboBoxRenderer() {
        this.setOpaque(true);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if(isSelected) {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
        } else {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }

        String text;
        // Each value must be an Object array with a String at index 0 and an ImageIcon or null at
        // index 1; anything else throws ClassCastException.
        Object[] entry = (Object[])value;
        text = (String)entry[0];
        ImageIcon icon = (ImageIcon)entry[1];
       this.setIcon(icon);
       if(icon != null) {
           this.setText(text);
           this.setFont(list.getFont());
       }

       return this;
    }
}
