package com.galberio.graph;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * What StandardPane2 and DetailPane share: the readings both show and their setters, which keep
 * the names of the manager's calls (ManagerGui) that hand the readings on. Until a value arrives
 * a reading shows "???".
 */
abstract class ReadingsPane extends JPanel {
	ResourceBundle bundle;

	JProgressBar[] loadBars = bars(3, 0, 110);
	JProgressBar batteryBar = bars(1, 0, 100)[0];
	JLabel[] outputLabels = labels(3);
	JLabel[] bypassLabels = labels(3);
	JLabel outputFrequencyLabel = labels(1)[0];
	JLabel bypassFrequencyLabel = labels(1)[0];
	JLabel batteryVoltageLabel = labels(1)[0];
	JLabel autonomyLabel = labels(1)[0];

	ReadingsPane() {
		super(new BorderLayout(10, 10));
		bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	/** A caption, then the cells, then blanks up to the three phase columns; returns the caption. */
	final JLabel addRow(JPanel grid, String key, JComponent... cells) {
		JLabel caption = new JLabel(bundle.getString(key));
		grid.add(caption);
		for (int i = 0; i < 3; i++) {
			grid.add(i < cells.length ? cells[i] : new JLabel());
		}
		return caption;
	}

	static JProgressBar[] bars(int count, int min, int max) {
		JProgressBar[] bars = new JProgressBar[count];
		for (int i = 0; i < count; i++) {
			bars[i] = new JProgressBar(min, max);
			bars[i].setStringPainted(true);
			bars[i].setString("???");
		}
		return bars;
	}

	static JLabel[] labels(int count) {
		JLabel[] labels = new JLabel[count];
		for (int i = 0; i < count; i++) {
			labels[i] = new JLabel("???", JLabel.CENTER);
		}
		return labels;
	}

	static void showValues(JProgressBar[] bars, String unit, int... values) {
		for (int i = 0; i < bars.length; i++) {
			bars[i].setValue(values[i]);
			bars[i].setString(values[i] + unit);
		}
	}

	static void showValues(JLabel[] labels, String unit, Number... values) {
		for (int i = 0; i < labels.length; i++) {
			labels[i].setText(values[i] + unit);
		}
	}

	/** Battery capacity in percent. */
	public final void setBatteryCharge(int value) {
		showValues(new JProgressBar[] {batteryBar}, " %", value);
	}

	/** Autonomy in minutes. */
	public final void setMinutesLeft(int value) {
		autonomyLabel.setText(value + " min");
	}

	/** Output frequency. */
	public final void setOutputFrequency(float value) {
		outputFrequencyLabel.setText(value + " Hz");
	}

	/** Output voltage per phase. */
	public final void setOutputVoltages(int first, int second, int third) {
		showValues(outputLabels, " V", first, second, third);
	}

	/** Load per phase in percent. */
	public final void setLoads(int first, int second, int third) {
		showValues(loadBars, " %", first, second, third);
	}

	/** Bypass voltage per phase. */
	public final void setBypassVoltages(int phaseA, int phaseB, int phaseC) {
		showValues(bypassLabels, " V", phaseA, phaseB, phaseC);
	}

	/** Bypass frequency. */
	public final void setBypassFrequency(float value) {
		bypassFrequencyLabel.setText(value + " Hz");
	}
}
