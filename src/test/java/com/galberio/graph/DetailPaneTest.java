/*
 * Calls every DetailPane setter once and checks the text each label shows, including the unit
 * format. It then checks that an alarm flag colours its row caption red and that clearing the flag
 * removes the red.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class DetailPaneTest {

	@Test
	void settersShowTheirValuesAndAlarmsMarkTheirRows() {
		DetailPane pane = new DetailPane();
		pane.setInputVoltages(231, 229, 228);
		pane.setInputFrequency(50.2f);
		pane.setOutputVoltages(230, 231, 232);
		pane.setOutputFrequency(50.1f);
		pane.setOutputCurrents(1.5f, 2.5f, 3.5f);
		pane.setLoads(45, 55, 65);
		pane.setBypassVoltages(225, 226, 227);
		pane.setBypassFrequency(49.9f);
		pane.setBatteryVoltage(27);
		pane.setBatteryCharge(80);
		pane.setMinutesLeft(42);
		pane.setTemperature(31.5f);
		pane.setSecondsOnBattery(120);
		// Days, hours and minutes show as "2 d 3 h 4 min".
		pane.setTimeLeft(2, 3, 4);
		assertEquals("228 V", pane.inputLabels[2].getText());
		assertEquals("50.2 Hz", pane.inputFrequencyLabel.getText());
		assertEquals("231 V", pane.outputLabels[1].getText());
		assertEquals("50.1 Hz", pane.outputFrequencyLabel.getText());
		assertEquals("3.5 A", pane.currentLabels[2].getText());
		// A load shows as the bar's value, with its percentage as the bar's string.
		assertEquals(55, pane.loadBars[1].getValue());
		assertEquals("65 %", pane.loadBars[2].getString());
		assertEquals("226 V", pane.bypassLabels[1].getText());
		assertEquals("49.9 Hz", pane.bypassFrequencyLabel.getText());
		assertEquals("27 V", pane.batteryVoltageLabel.getText());
		assertEquals(80, pane.batteryBar.getValue());
		assertEquals("42 min", pane.autonomyLabel.getText());
		assertEquals("31.5 \u00b0C", pane.temperatureLabel.getText());
		assertEquals("120 s", pane.onBatteryLabel.getText());
		assertEquals("2 d 3 h 4 min", pane.timeLabel.getText());

		// The alarm array has 25 flags. Only index 8 is set, and it marks the load row; the input
		// row must stay uncoloured.
		boolean[] alarms = new boolean[25];
		alarms[8] = true;
		pane.setSeriesVisible(alarms);
		assertEquals(Color.red, pane.loadCaption.getForeground());
		assertFalse(Color.red.equals(pane.inputCaption.getForeground()));
		alarms[8] = false;
		// Passing the cleared array again takes the red off the load caption.
		pane.setSeriesVisible(alarms);
		assertFalse(Color.red.equals(pane.loadCaption.getForeground()));
	}
}
