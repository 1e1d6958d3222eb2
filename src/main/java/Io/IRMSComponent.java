package Io;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * One rack power-distribution unit: its two input lines (A and B) and its eight outlet banks, as
 * read over the serial line (IRSER) or over SNMP (the manager). Drawn as its readings, with one
 * box per bank: grey when off, green when on, orange when its second flag is set too.
 */
public class IRMSComponent extends JComponent {

	/** Rated current of each bank, in amperes. */
	public static int[] ratedCurrents = {16, 16, 16, 16, 16, 16, 16, 16};

	/** One outlet bank; state bit 0: switched on, bit 1: the second flag (group, or current). */
	public static class Bank {
		public float current;
		public int state;
		public String label = "";
	}

	/** One input line: its reading and the threshold above which it is in alarm. */
	public static class Input {
		public float value, threshold;
	}

	public Bank[] banks = new Bank[8];
	public Input[] inputs = {new Input(), new Input()};
	/** The bank in alarm, from 1; 0 for none. */
	public int outputAlarm;

	public boolean online, blackoutA, blackoutB, busy;
	public int voltageA, voltageB, currentThreshold, holeThreshold, phaseShift, statusCode;
	public double frequencyA, frequencyB;
	public String statusText = "", portName = "", version = "";

	public IRMSComponent() {
		for (int i = 0; i < banks.length; i++) {
			banks[i] = new Bank();
		}
		setPreferredSize(new Dimension(260, 120));
	}

	public boolean hasAlarm() {
		for (Input input : inputs) {
			if (input.value > input.threshold) {
				return true;
			}
		}
		return outputAlarm != 0;
	}

	public void setOutlet(int index, int state, float current) {
		banks[index].state = state;
		banks[index].current = current;
	}

	/** Clears the banks of a unit that no longer answers. */
	public void resetDisplay() {
		for (Bank bank : banks) {
			bank.state = 0;
			bank.current = 0;
		}
		statusText = "";
		repaint();
	}

	public void updateDisplay(boolean changed) {
		if (changed) {
			repaint();
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(portName + " " + version + ": " + (online ? statusText : "offline")
				+ ", A " + voltageA + " V " + frequencyA + " Hz, B " + voltageB + " V " + frequencyB + " Hz, threshold "
				+ currentThreshold + ", hole threshold " + holeThreshold + ", banks");
		for (Bank bank : banks) {
			s.append(' ').append(bank.state).append('/').append(bank.current).append(" A");
		}
		return s.toString();
	}

	/** The bank whose box holds the point x, y of the drawing, from 0; -1 for none. */
	public int bankAt(int x, int y) {
		int bank = (x - 4) / 30;
		return y >= 40 && y < 66 && bank < banks.length ? bank : -1;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(busy ? Color.yellow : isEnabled() ? Color.white : Color.lightGray);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(hasAlarm() || blackoutA || blackoutB ? Color.red : Color.black);
		g.drawString(version + (online ? " " + statusText : " offline"), 4, 14);
		g.setColor(Color.black);
		g.drawString("A " + voltageA + " V " + frequencyA + " Hz  B " + voltageB + " V " + frequencyB + " Hz", 4, 30);
		for (int i = 0; i < banks.length; i++) {
			g.setColor(banks[i].state == 0 ? Color.gray : banks[i].state == 1 ? Color.green : Color.orange);
			g.fillRect(4 + i * 30, 40, 26, 26);
			g.setColor(Color.black);
			g.drawString(String.valueOf(banks[i].current), 4 + i * 30, 80);
			if (banks[i].label != null) {
				g.drawString(banks[i].label, 4 + i * 30, 94);
			}
		}
	}
}
