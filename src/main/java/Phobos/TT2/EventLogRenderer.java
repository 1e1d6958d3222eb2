/*
 * Renders each table cell as a new JLabel, showing an Image value as an icon and any other value
 * as label text.
 */
package Phobos.TT2;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EventLogRenderer implements TableCellRenderer {

  public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (value instanceof Image) {
      return new JLabel(new ImageIcon((Image)value));
    } else {
      // Non-Image values must be Strings or null, otherwise this cast throws ClassCastException.
      return new JLabel((String)value);
    }
  }
}
