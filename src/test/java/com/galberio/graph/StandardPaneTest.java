/*
 * Builds a StandardPane tied to a SchemePane and checks that readings appear in visible labels of
 * the pane and are mirrored on the scheme. Labels are found by their exact text and progress bars
 * by their value, by searching the component tree depth-first. The expected load bar colour is
 * yellow at 95 % and red at 105 %. Three values are joined as "a / b / c" on the scheme in the
 * TRITRI layout. Lamp colours are checked by their position among the pane's LedState components,
 * and the "GPS" label stays hidden until a serial frame has arrived.
 */
package com.galberio.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.swing.LedState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class StandardPaneTest {

	/** The components of the given type inside the container, in depth-first order. */
	private static <T> List<T> all(Container container, Class<T> type) {
		// A matching component that is also a Container is added first and then searched, so
		// parents come before their children.
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	private static JLabel label(StandardPane pane, String text) {
		// Takes the first JLabel whose text is exactly the one given; orElseThrow fails the test
		// if none has it.
		return all(pane, JLabel.class).stream().filter(l -> text.equals(l.getText())).findFirst().orElseThrow();
	}

	@Test
	void valuesShowInThePaneAndReachTheScheme() {
		SchemePane scheme = new SchemePane();
		StandardPane pane = new StandardPane(StandardPane2.Type.MONOMONO, 0, scheme);
		pane.setInputVoltages(231, 0, 0);
		pane.setLoadPercents(95, 0, 0);
		pane.setBatteryCapacity(15);
		pane.setOutputFrequency(50.1f);
		pane.setInputFrequency(49.8f);
		pane.setTemperature(31.5f);
		pane.setOutputCurrents(12, 0, 0);
		pane.onInfoText("model");
		// Each text must exist in a visible label, so a value shown only in a hidden widget fails.
		for (String text : new String[] {"231 V", "95 %", "15 %", "50.1 Hz", "Input frequency: 49.8 Hz", "31.5 \u00b0C", "12 A"}) {
			assertTrue(label(pane, text).isVisible());
		}
		JProgressBar loadBar = all(pane, JProgressBar.class).stream().filter(b -> b.getValue() == 95).findFirst().orElseThrow();
		assertEquals(Color.yellow, loadBar.getForeground());
		assertEquals("231 V", scheme.inputVoltageLabel.getText());
		assertEquals("95 %", scheme.loadLabel.getText());
		assertEquals("15 %", scheme.batteryBlock.getText());
		assertEquals("50.1 Hz", scheme.outputFrequencyLabel.getText());
		// Info text set through the pane lands in scheme slot 2.
		assertEquals("model", scheme.infoLabels[2].getText());
	}

	@Test
	void eachPhaseShowsItsOwnValue() {
		SchemePane scheme = new SchemePane();
		StandardPane pane = new StandardPane(StandardPane2.Type.TRITRI, 0, scheme);
		pane.setInputVoltages(231, 232, 233);
		pane.setLoadPercents(40, 105, 60);
		pane.setOutputVoltages(228, 229, 227);
		for (String text : new String[] {"232 V", "233 V", "105 %", "60 %", "229 V", "227 V"}) {
			assertTrue(label(pane, text).isVisible());
		}
		JProgressBar loadBar = all(pane, JProgressBar.class).stream().filter(b -> b.getValue() == 105).findFirst().orElseThrow();
		assertEquals(Color.red, loadBar.getForeground());
		assertEquals("231 / 232 / 233 V", scheme.inputVoltageLabel.getText());
		assertEquals("40 / 105 / 60 %", scheme.loadLabel.getText());
		assertEquals("228 / 229 / 227 V", scheme.outputVoltageLabel.getText());
	}

	@Test
	void flagsLightTheirLampsAndTheSchemeFollows() {
		SchemePane scheme = new SchemePane();
		StandardPane pane = new StandardPane(StandardPane2.Type.MONOMONO, 0, scheme);
		// The lamps are found once, in tree order, and the indexes below depend on that order.
		List<LedState> leds = all(pane, LedState.class);
		pane.setUpsOn(true);
		pane.setOnBattery(true);
		pane.setFault(true);
		// Lamp 0 is green for UPS on, lamp 2 yellow for on battery and lamp 9 red for fault, while
		// lamp 8 is not red.
		assertEquals(Color.green, leds.get(0).getForeground());
		assertEquals(Color.yellow, leds.get(2).getForeground());
		assertEquals(Color.red, leds.get(9).getForeground());
		assertFalse(Color.red.equals(leds.get(8).getForeground()));
		assertEquals(Color.green, scheme.batteryBlock.getBackground());
		assertFalse(label(pane, "GPS").isVisible());
		// The scheme takes the leading "GPSER1" as the port and keeps the whole frame as its frame
		// text.
		pane.onSerialFrame("GPSER1 frame");
		assertEquals("GPSER1", scheme.portLabel.getText());
		assertEquals("GPSER1 frame", scheme.frameLabel.getText());
		assertTrue(label(pane, "GPS").isVisible());
	}
}
