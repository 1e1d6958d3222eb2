/*
 * Feeds readings and info lines into a SchemePane and checks the labels beside each block, then
 * checks how the UPS flags colour the power-path blocks. Green marks the active path, light gray
 * an idle block, red a low battery.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class SchemePaneTest {

	@Test
	void readingsShowBesideTheirBlocks() {
		SchemePane pane = new SchemePane();
		// With the other phases at 0, only the first voltage shows ("231 V"), while three bypass
		// values are joined with " / ".
		pane.setInputVoltages(231, 0, 0);
		pane.setBypassVoltages(225, 226, 227);
		pane.setOutputFrequency(50.1f);
		pane.setBatteryCapacity(80);
		pane.setAutonomy(42);
		// Port 2 is expected to show as GPSER1.
		pane.setPort(2);
		// Successive info texts fill infoLabels starting at index 1.
		pane.onInfoText("model");
		pane.onInfoText("firmware");
		assertEquals("231 V", pane.inputVoltageLabel.getText());
		assertEquals("225 / 226 / 227 V", pane.bypassVoltageLabel.getText());
		assertEquals("50.1 Hz", pane.outputFrequencyLabel.getText());
		assertEquals("80 %", pane.batteryBlock.getText());
		assertEquals("42 min", pane.autonomyLabel.getText());
		assertEquals("GPSER1", pane.portLabel.getText());
		assertEquals("model", pane.infoLabels[1].getText());
		assertEquals("firmware", pane.infoLabels[2].getText());
	}

	@Test
	void flagsColourThePowerPath() {
		SchemePane pane = new SchemePane();
		pane.setUpsOn(true);
		assertEquals(Color.green, pane.rectifierBlock.getBackground());
		assertEquals(Color.lightGray, pane.batteryBlock.getBackground());
		// On battery, the rectifier goes idle while the inverter and battery carry the load.
		pane.setOnBattery(true);
		assertEquals(Color.lightGray, pane.rectifierBlock.getBackground());
		assertEquals(Color.green, pane.inverterBlock.getBackground());
		assertEquals(Color.green, pane.batteryBlock.getBackground());
		pane.setBatteryLow(true);
		assertEquals(Color.red, pane.batteryBlock.getBackground());
		// Bypass takes over from the inverter.
		pane.setBypassOn(true);
		assertEquals(Color.green, pane.bypassBlock.getBackground());
		assertEquals(Color.lightGray, pane.inverterBlock.getBackground());
	}
}
