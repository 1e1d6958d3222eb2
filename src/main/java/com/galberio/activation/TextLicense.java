package com.galberio.activation;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Keeps a licence key field in the form XXXXX-XXXXX-XXXXX-XXXXX-XXXXX: capital
 * letters and digits in five groups of five.
 */
public class TextLicense extends KeyAdapter {

	@Override
	public void keyReleased(KeyEvent e) {
		JTextComponent field = (JTextComponent) e.getSource();
		String text = field.getText();
		StringBuffer sb = new StringBuffer();
		int n = 0;
		for (int i = 0; i < text.length() && n < 25; i++) {
			char c = Character.toUpperCase(text.charAt(i));
			if (Character.isLetterOrDigit(c)) {
				if (n > 0 && n % 5 == 0) {
					sb.append('-');
				}
				sb.append(c);
				n++;
			}
		}
		if (!sb.toString().equals(text)) {
			field.setText(sb.toString());
		}
	}
}
