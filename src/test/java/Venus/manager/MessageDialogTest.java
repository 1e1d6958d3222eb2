/*
 * Checks that a message dialog, once given two three-column rows, is visible and shows them in
 * order in the table inside its scroll pane.
 */
package Venus.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class MessageDialogTest {

	@Test
	void listsTheMessagesItWasGiven() {
		MessageDialog dialog = new MessageDialog("Messages", false);
		dialog.addMessage(new Vector<String>(Arrays.asList("Alarm", "Mon Jan 05 10:00:00 CET 2026", "UPS A: On battery")));
		dialog.addMessage(new Vector<String>(Arrays.asList("Warning", "Mon Jan 05 10:01:00 CET 2026", "UPS B: Battery low")));
		assertTrue(dialog.isVisible());
		// The dialog's first content component is a scroll pane; its view is the table of
		// messages.
		JTable table = (JTable) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
		assertEquals(2, table.getRowCount());
		assertEquals("Alarm", table.getValueAt(0, 0));
		assertEquals("UPS B: Battery low", table.getValueAt(1, 2));
		dialog.dispose();
	}
}
