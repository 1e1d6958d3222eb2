package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The Actions and E-mail tabs as the setup builds and joins them. */
class BatchTest {

	@Test
	void addressTypedForAnEventIsARecipient() {
		Message message = new Message(null);
		Batch batch = new Batch(message);
		// The back-link from the message to the batch is set by hand, as the setup does.
		message.batch = batch;
		batch.commandList.setSelectedIndex(2);
		batch.addressField.setText("admin@localhost");
		// Delivers a key release to every listener directly, which is what stores the typed
		// address.
		for (KeyListener l : batch.addressField.getKeyListeners())
			l.keyReleased(new KeyEvent(batch.addressField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
		assertEquals("admin@localhost", batch.commands[2].address);
		// The recipients combo box is taken to be the message's last component, and its items
		// follow the event indexes.
		JComboBox recipients = (JComboBox) message.getComponent(message.getComponentCount() - 1);
		assertEquals("admin@localhost", recipients.getItemAt(2));
	}
}
