package com.galberio.graph;

import com.galberio.swing.LedState;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.Serializable;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

/**
 * The manager's main device pane: status lamps from the alarm flags, bars for the input voltages,
 * the loads and the battery capacity, and the output, bypass and battery readings. After reset
 * every reading shows "???" again.
 */
public class StandardPane2 extends ReadingsPane {

	/**
	 * Phases in and out: 1/1, 3/1 and 3/3. Three input phases show for all but MONOMONO; three
	 * load, output and bypass phases only for TRITRI.
	 */
	public enum Type implements Serializable { MONOMONO, TRIMONO, TRITRI }

	LedState upsLed;
	LedState inputLed;
	LedState outputLed;
	LedState batteryLowLed;
	LedState overloadLed;
	LedState bypassLed;
	LedState alarmLed;
	private LedState[] leds;

	JProgressBar[] inputBars = bars(3, 150, 280);

	public StandardPane2() {
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		statusPanel.setBorder(new TitledBorder(""));
		upsLed = led(statusPanel, "upson", 0, "upson");
		inputLed = led(statusPanel, "inbad", 1, "plug");
		outputLed = led(statusPanel, "outbad", 2, "warning");
		batteryLowLed = led(statusPanel, "BatteryLow", 1, "battery_warning");
		overloadLed = led(statusPanel, "Overload", 2, "weight2");
		bypassLed = led(statusPanel, "bypon", 1, "bypass");
		alarmLed = led(statusPanel, "Alarm", 2, "warning");
		leds = new LedState[] {upsLed, inputLed, outputLed, batteryLowLed, overloadLed, bypassLed, alarmLed};
		add(statusPanel, BorderLayout.WEST);

		JPanel grid = new JPanel(new GridLayout(0, 4, 5, 5));
		addRow(grid, "involt", inputBars);
		addRow(grid, "Load", loadBars);
		addRow(grid, "outvolt", outputLabels);
		addRow(grid, "outfreq", outputFrequencyLabel);
		addRow(grid, "bypvolt", bypassLabels);
		addRow(grid, "bypfreq", bypassFrequencyLabel);
		addRow(grid, "batcap", batteryBar);
		addRow(grid, "batvolt", batteryVoltageLabel);
		addRow(grid, "Authonomy", autonomyLabel);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.NORTH);
		add(north, BorderLayout.CENTER);

		setDisplayType(Type.MONOMONO);
	}

	private LedState led(JPanel panel, String key, int colour, String image) {
		LedState led = new LedState();
		led.configure(bundle.getString(key), colour, new ImageIcon(getClass().getResource("/img/32/" + image + ".png")));
		panel.add(led);
		return led;
	}

	/**
	 * Indexes are the alarm numbers of the UPS MIB, as SnmpTreeNode reads them: 2 input bad,
	 * 3 output bad, 5 battery, 8 overload, 9 on bypass; 11, 12, 14 and 15 say the UPS or its
	 * output is off. A null array throws, which the node's updateGui catches.
	 */
	public final void setSeriesVisible(boolean[] alarms) {
		upsLed.setOn(!(alarms[11] || alarms[12] || alarms[14] || alarms[15]));
		inputLed.setOn(alarms[2]);
		outputLed.setOn(alarms[3]);
		batteryLowLed.setOn(alarms[5]);
		overloadLed.setOn(alarms[8]);
		bypassLed.setOn(alarms[9]);
		boolean other = false;
		for (int i : new int[] {1, 4, 6, 7, 10, 13, 16, 17, 18, 19, 20}) {
			other |= alarms[i];
		}
		alarmLed.setOn(other);
	}

	/** Battery voltage. */
	public final void setBatteryVoltage(float value) {
		batteryVoltageLabel.setText(value + " V");
	}

	/** Input voltage per phase. */
	public final void setInputVoltages(int first, int second, int third) {
		showValues(inputBars, " V", first, second, third);
	}

	public final void setDisplayType(Type type) {
		for (int i = 1; i < 3; i++) {
			inputBars[i].setVisible(type != Type.MONOMONO);
			loadBars[i].setVisible(type == Type.TRITRI);
			outputLabels[i].setVisible(type == Type.TRITRI);
			bypassLabels[i].setVisible(type == Type.TRITRI);
		}
	}

	/** Every reading back to "???", every lamp off. */
	public final void reset() {
		for (JProgressBar[] bars : new JProgressBar[][] {inputBars, loadBars, {batteryBar}}) {
			for (JProgressBar bar : bars) {
				bar.setValue(bar.getMinimum());
				bar.setString("???");
			}
		}
		for (JLabel[] labels : new JLabel[][] {outputLabels, bypassLabels,
				{outputFrequencyLabel, bypassFrequencyLabel, batteryVoltageLabel, autonomyLabel}}) {
			for (JLabel label : labels) {
				label.setText("???");
			}
		}
		for (LedState led : leds) {
			led.setOn(false);
		}
	}
}
