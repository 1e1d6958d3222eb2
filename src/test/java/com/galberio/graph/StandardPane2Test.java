/*
 * Checks StandardPane2: each setter's text and bar values, how alarm flags set the LED colours,
 * and that reset puts "???" back. It also checks that the display type decides which phase widgets
 * are visible.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class StandardPane2Test {

	@Test
	void settersShowTheirValuesAndResetClearsThem() {
		StandardPane2 pane = new StandardPane2();
		// The input bars carry the voltage both as value and as text.
		pane.setInputVoltages(231, 229, 228);
		pane.setLoads(45, 105, 0);
		pane.setOutputVoltages(230, 231, 232);
		pane.setBypassVoltages(225, 226, 227);
		pane.setOutputFrequency(50.1f);
		pane.setBypassFrequency(49.9f);
		pane.setBatteryVoltage(27.5f);
		pane.setBatteryCharge(80);
		pane.setMinutesLeft(42);
		assertEquals("229 V", pane.inputBars[1].getString());
		assertEquals(229, pane.inputBars[1].getValue());
		// A load of 105 is shown as 105 in both the value and the string.
		assertEquals("105 %", pane.loadBars[1].getString());
		assertEquals(105, pane.loadBars[1].getValue());
		assertEquals("232 V", pane.outputLabels[2].getText());
		assertEquals("225 V", pane.bypassLabels[0].getText());
		assertEquals("50.1 Hz", pane.outputFrequencyLabel.getText());
		assertEquals("49.9 Hz", pane.bypassFrequencyLabel.getText());
		assertEquals("27.5 V", pane.batteryVoltageLabel.getText());
		assertEquals(80, pane.batteryBar.getValue());
		assertEquals("80 %", pane.batteryBar.getString());
		assertEquals("42 min", pane.autonomyLabel.getText());

		boolean[] alarms = new boolean[25];
		// Index 5 lights the battery-low LED yellow, 9 the bypass LED yellow and 17 the alarm LED
		// red, while the UPS LED stays green and the overload LED is not red.
		alarms[5] = alarms[9] = alarms[17] = true;
		pane.setSeriesVisible(alarms);
		assertEquals(Color.yellow, pane.batteryLowLed.getForeground());
		assertEquals(Color.yellow, pane.bypassLed.getForeground());
		assertEquals(Color.red, pane.alarmLed.getForeground());
		assertEquals(Color.green, pane.upsLed.getForeground());
		assertFalse(Color.red.equals(pane.overloadLed.getForeground()));
		// Flag 15 takes the green off the UPS LED.
		alarms[15] = true;
		pane.setSeriesVisible(alarms);
		assertFalse(Color.green.equals(pane.upsLed.getForeground()));

		// reset turns the bar text and the autonomy label back to "???" and clears the bypass
		// LED's yellow.
		pane.reset();
		assertEquals("???", pane.inputBars[0].getString());
		assertEquals("???", pane.autonomyLabel.getText());
		assertFalse(Color.yellow.equals(pane.bypassLed.getForeground()));
	}

	@Test
	void typeDecidesHowManyPhasesShow() {
		StandardPane2 pane = new StandardPane2();
		// A new pane shows one input phase until a type is set.
		assertFalse(pane.inputBars[2].isVisible());
		// TRIMONO shows three input phases but one load bar and one output value; TRITRI shows
		// three of each.
		pane.setDisplayType(StandardPane2.Type.TRIMONO);
		assertTrue(pane.inputBars[2].isVisible());
		assertFalse(pane.loadBars[2].isVisible());
		assertFalse(pane.outputLabels[1].isVisible());
		pane.setDisplayType(StandardPane2.Type.TRITRI);
		assertTrue(pane.loadBars[2].isVisible());
		assertTrue(pane.bypassLabels[1].isVisible());
		pane.setDisplayType(StandardPane2.Type.MONOMONO);
		assertFalse(pane.inputBars[1].isVisible());
	}
}
