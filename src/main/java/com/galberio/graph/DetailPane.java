package com.galberio.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The manager's detail pane: every reading of the unit, all three phases, with gauges for the
 * loads and the battery capacity. A caption turns red while an alarm of its row is set.
 */
public class DetailPane extends ReadingsPane {

	JLabel[] inputLabels = labels(3);
	JLabel inputFrequencyLabel = labels(1)[0];
	JLabel[] currentLabels = labels(3);
	JLabel temperatureLabel = labels(1)[0];
	JLabel onBatteryLabel = labels(1)[0];
	JLabel timeLabel = labels(1)[0];

	JLabel inputCaption;
	JLabel outputCaption;
	JLabel loadCaption;
	JLabel bypassCaption;
	JLabel batteryCaption;

	public DetailPane() {
		JPanel grid = new JPanel(new GridLayout(0, 4, 5, 5));
		inputCaption = addRow(grid, "involt", inputLabels);
		addRow(grid, "infreq", inputFrequencyLabel);
		outputCaption = addRow(grid, "outvolt", outputLabels);
		addRow(grid, "outfreq", outputFrequencyLabel);
		addRow(grid, "current", currentLabels);
		loadCaption = addRow(grid, "Load", loadBars);
		bypassCaption = addRow(grid, "bypvolt", bypassLabels);
		addRow(grid, "bypfreq", bypassFrequencyLabel);
		batteryCaption = addRow(grid, "batvolt", batteryVoltageLabel);
		addRow(grid, "batcap", batteryBar);
		addRow(grid, "Authonomy", autonomyLabel);
		addRow(grid, "temperature", temperatureLabel);
		addRow(grid, "onbat", onBatteryLabel);
		addRow(grid, "time", timeLabel);
		add(grid, BorderLayout.NORTH);
	}

	/** The alarm numbers as in StandardPane2.setSeriesVisible. */
	public final void setSeriesVisible(boolean[] alarms) {
		JLabel[] captions = {inputCaption, outputCaption, batteryCaption, loadCaption, bypassCaption};
		int[] alarmOf = {2, 3, 5, 8, 9};
		for (int i = 0; i < captions.length; i++) {
			captions[i].setForeground(alarms[alarmOf[i]] ? Color.red : UIManager.getColor("Label.foreground"));
		}
	}

	/** Battery voltage. */
	public final void setBatteryVoltage(int value) {
		batteryVoltageLabel.setText(value + " V");
	}

	/** Temperature in degrees Celsius. */
	public final void setTemperature(float value) {
		temperatureLabel.setText(value + " \u00b0C");
	}

	/** Seconds on battery. */
	public final void setSecondsOnBattery(int value) {
		onBatteryLabel.setText(value + " s");
	}

	/** Input frequency. */
	public final void setInputFrequency(float value) {
		inputFrequencyLabel.setText(value + " Hz");
	}

	/** Output current per phase. */
	public final void setOutputCurrents(float first, float second, float third) {
		showValues(currentLabels, " A", first, second, third);
	}

	/** Input voltage per phase. */
	public final void setInputVoltages(int first, int second, int third) {
		showValues(inputLabels, " V", first, second, third);
	}

	/** A time span, as days, hours and minutes. */
	public final void setTimeLeft(int days, int hours, int minutes) {
		timeLabel.setText(days + " d " + hours + " h " + minutes + " min");
	}
}
