package Venus.manager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The environment sensors of a device: six slots, each showing its sensor's readings, in red
 * while the sensor is faulty or one of its alarms is on.
 */
public class SensorPane extends JPanel {

	private JLabel[] slots = new JLabel[6];
	private boolean[] faults = new boolean[6];
	private int[][] thresholds = new int[6][3];

	public SensorPane() {
		super(new GridLayout(2, 3, 10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new JLabel("-", SwingConstants.CENTER);
			slots[i].setFont(slots[i].getFont().deriveFont(Font.BOLD, 16f));
			slots[i].setBorder(BorderFactory.createTitledBorder(text("sensorn") + " " + (i + 1)));
			add(slots[i]);
		}
	}

	private static String text(String key) {
		return ResourceBundle.getBundle("i18n/ManagerBundle").getString(key);
	}

	/**
	 * Shows a reading. Types: -1 no sensor; 0 temperature (value); 1 temperature (value) and
	 * humidity (state); 2 temperature (value) and two inputs (state bits 1 and 0); 3 temperature
	 * (state) and humidity (value); 4 an input (state).
	 */
	public final void setSensor(int type, int slot, boolean fault, int state, float value) {
		String s;
		switch (type) {
			case 0:
				s = String.format("%.1f \u00b0C", value);
				break;
			case 1:
				s = String.format("%.1f \u00b0C   %d %%", value, state);
				break;
			case 2:
				s = String.format("<html><center>%.1f \u00b0C<br>%s 1: %s<br>%s 2: %s", value, text("sensorinput"), input(state >> 1),
						text("sensorinput"), input(state));
				break;
			case 3:
				s = String.format("%d \u00b0C   %.0f %%", state, value);
				break;
			case 4:
				s = text("sensorinput") + ": " + input(state);
				break;
			default:
				s = "-";
		}
		faults[slot] = fault;
		slots[slot].setText(fault ? text("sensorfault") : s);
		showAlarm(slot);
	}

	private static String input(int state) {
		return text((state & 1) != 0 ? "sensoron" : "sensoroff");
	}

	/** @param thresholds per slot the alarm bits of temperature, input and humidity */
	public final void setThresholds(int[][] thresholds) {
		this.thresholds = thresholds;
		for (int i = 0; i < slots.length; i++) {
			showAlarm(i);
		}
	}

	private void showAlarm(int slot) {
		int[] t = thresholds[slot];
		slots[slot].setForeground(faults[slot] || t[0] != 0 || t[1] != 0 || t[2] != 0 ? Color.red : Color.black);
	}
}
