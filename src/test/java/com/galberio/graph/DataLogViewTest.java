/*
 * Writes two tab-separated lines to DataLogView.logPath and checks that the view shows each line
 * as a table row. Each field is shown as a string cell.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class DataLogViewTest {

    @Test
    void eachLineOfTheDataLogIsARow() throws Exception {
        new File(DataLogView.logPath).getParentFile().mkdirs();
        FileWriter out = new FileWriter(DataLogView.logPath);
        // Each line has 11 fields: a timestamp, a status and nine readings.
        out.write("1/2/24, 10:00:00 AM\tOK\t231\t0\t0\t50.0\t100\t35\t230\t0\t0\n1/2/24, 10:01:00 AM\tBattery\t0\t0\t0\t0.0\t98\t34\t230\t0\t0\n");
        out.close();
        // The table sits in a scroll pane that is the first component of the view's content pane.
        JTable table = (JTable) ((JScrollPane) new DataLogView(null, false).getContentPane().getComponent(0)).getViewport().getView();
        assertEquals(2, table.getRowCount());
        assertEquals("Battery", table.getValueAt(1, 1));
        // Column 7 is the eighth field, 34 on the second line, and it is kept as text.
        assertEquals("34", table.getValueAt(1, 7));
    }
}
