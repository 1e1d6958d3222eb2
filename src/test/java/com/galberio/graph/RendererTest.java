/*
 * Checks that ColorRenderer paints the cell background in the cell's Color value, and that
 * LabelRenderer shows the text and uses the table's selection background when selected.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RendererTest {

	@Test
	void cellsShowTheirColourAndText() {
		JTable table = new JTable(1, 2);
		assertEquals(Color.orange, new ColorRenderer().getTableCellRendererComponent(table, Color.orange, false, false, 0, 0).getBackground());
		JLabel label = (JLabel) new LabelRenderer().getTableCellRendererComponent(table, "ups1", true, false, 0, 1);
		assertEquals("ups1", label.getText());
		assertEquals(table.getSelectionBackground(), label.getBackground());
	}
}
