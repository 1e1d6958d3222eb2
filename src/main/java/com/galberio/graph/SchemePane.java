/*
 * Draws a single-line diagram of the UPS from absolutely placed labels and painted connecting
 * lines, with the readings as text beside the blocks. Five flags, set by their setters, feed
 * showFlow, which recolours the rectifier, inverter, bypass and battery blocks and asks for a
 * repaint. paintComponent then takes each line's colour from its block's background, so block and
 * line colours stay in step. Three-phase readings collapse to one value when the second and third
 * are zero. Under the diagram are the port name, the last status text, the last frame and a
 * three-line scrolling info area.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.BasicStroke;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Single-line scheme of the unit: input, rectifier and battery, inverter, bypass and output, with
 * the readings beside each. A block and its line are green while power flows through it (the
 * rectifier and inverter when the UPS is on, the battery when on battery, the bypass when on
 * bypass), the battery red while low or to be replaced, and grey otherwise. Below: the serial
 * line, the last status text, the last frame and the last three info lines.
 */
public class SchemePane extends JComponent {
	/**
	 * setPort uses its argument as an index into this array, so only 0 to 2 are accepted.
	 */
	private static final String[] PORTS = {"HTSER1", "HTSER2", "GPSER1"};

	private boolean batteryLow;
	private boolean onBattery;
	private boolean upsOn;
	private boolean bypassOn;
	private boolean replaceBattery;

	/**
	 * Field initializers run before the constructor body, and label() adds each label as it is
	 * made, so every child exists, in declaration order, before showFlow first runs.
	 */
	JLabel rectifierBlock = block("~ / =", 150, 140);
	JLabel inverterBlock = block("= / ~", 330, 140);
	JLabel batteryBlock = block("??? %", 240, 240);
	JLabel bypassBlock = block(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Bypass"), 240, 40);
	JLabel inputVoltageLabel = label(10, 130, 90);
	JLabel inputFrequencyLabel = label(10, 165, 90);
	JLabel bypassVoltageLabel = label(10, 35, 90);
	JLabel bypassFrequencyLabel = label(10, 70, 90);
	JLabel outputVoltageLabel = label(460, 130, 100);
	JLabel outputFrequencyLabel = label(460, 150, 100);
	JLabel loadLabel = label(460, 170, 100);
	JLabel batteryVoltageLabel = label(320, 240, 90);
	JLabel autonomyLabel = label(320, 260, 90);
	JLabel portLabel = label(10, 300, 550);
	JLabel statusLabel = label(10, 320, 550);
	JLabel frameLabel = label(10, 340, 550);
	JLabel[] infoLabels = {label(10, 360, 550), label(10, 380, 550), label(10, 400, 550)};

	public SchemePane() {
		setPreferredSize(new Dimension(570, 440));
		// These bottom lines start empty and left aligned, instead of the centred "???" that
		// label() gives.
		for (JLabel label : new JLabel[] {portLabel, statusLabel, frameLabel, infoLabels[0], infoLabels[1], infoLabels[2]}) {
			label.setText("");
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		// All flags are still false here, so every block and line starts grey.
		showFlow();
	}

	/**
	 * JComponent has no layout manager by default, so the bounds set here are where the label
	 * stays.
	 */
	private JLabel label(int x, int y, int width) {
		JLabel label = new JLabel("???", SwingConstants.CENTER);
		label.setBounds(x, y, width, 20);
		add(label);
		return label;
	}

	/**
	 * A block is an opaque 60 by 40 label with a border, so its background colour shows, and
	 * paintComponent reads that colour back for the lines.
	 */
	private JLabel block(String text, int x, int y) {
		JLabel block = label(x, y, 60);
		block.setText(text);
		block.setBounds(x, y, 60, 40);
		block.setOpaque(true);
		block.setBorder(new LineBorder(Color.darkGray));
		return block;
	}

	private static String phases(int first, int second, int third, String unit) {
		// For example 230, 0, 0 gives "230 V", while 230, 231, 229 gives "230 / 231 / 229 V".
		return second == 0 && third == 0 ? first + unit : first + " / " + second + " / " + third + unit;
	}

	private void showFlow() {
		// The rectifier is green only with the UPS on and neither on battery nor on bypass; the
		// inverter also stays green on battery, as long as bypass is off.
		rectifierBlock.setBackground(upsOn && !onBattery && !bypassOn ? Color.green : Color.lightGray);
		inverterBlock.setBackground(upsOn && !bypassOn ? Color.green : Color.lightGray);
		bypassBlock.setBackground(bypassOn ? Color.green : Color.lightGray);
		// Red is tested first, so a low battery stays red even while it is discharging.
		batteryBlock.setBackground(batteryLow || replaceBattery ? Color.red : onBattery ? Color.green : Color.lightGray);
		repaint();
	}

	/** The lines between the blocks, each in its block's colour; the output line is green while either path feeds it. */
	@Override
	protected void paintComponent(Graphics g) {
		// Main-path block centres sit at y 160 and the bypass at y 60; x 270 is the junction from
		// which the battery line drops to the battery block's top at y 240.
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(3));
		g2.setColor(rectifierBlock.getBackground());
		g2.drawLine(100, 160, 150, 160);
		g2.drawLine(210, 160, 270, 160);
		g2.setColor(batteryBlock.getBackground());
		g2.drawLine(270, 160, 270, 240);
		g2.setColor(inverterBlock.getBackground());
		g2.drawLine(270, 160, 330, 160);
		g2.setColor(bypassBlock.getBackground());
		g2.drawLine(100, 60, 240, 60);
		g2.drawLine(300, 60, 420, 60);
		g2.drawLine(420, 60, 420, 160);
		// The output line is green whenever the inverter path or the bypass feeds it.
		g2.setColor(upsOn || bypassOn ? Color.green : Color.lightGray);
		g2.drawLine(390, 160, 460, 160);
	}

	public final void setPort(int port) {
		portLabel.setText(PORTS[port]);
	}

	public final void onStatusText(String cmd) {
		statusLabel.setText(cmd);
	}

	public final void onSerialFrame(String serialFrame) {
		frameLabel.setText(serialFrame);
	}

	/** The info lines scroll up, the newest last. */
	public final void onInfoText(String cmd) {
		// Each line takes the text of the one below it, so the oldest text at index 0 drops out
		// and the newest goes last.
		for (int i = 0; i < infoLabels.length - 1; i++) {
			infoLabels[i].setText(infoLabels[i + 1].getText());
		}
		infoLabels[infoLabels.length - 1].setText(cmd);
	}

	public final void setBatteryCapacity(int value) {
		batteryBlock.setText(value + " %");
	}

	public final void setInputVoltages(int voltage, int voltage2, int voltage3) {
		inputVoltageLabel.setText(phases(voltage, voltage2, voltage3, " V"));
	}

	public final void setLoadPercents(int percent, int percent2, int percent3) {
		loadLabel.setText(phases(percent, percent2, percent3, " %"));
	}

	public final void setOutputVoltages(int voltage, int voltage2, int voltage3) {
		outputVoltageLabel.setText(phases(voltage, voltage2, voltage3, " V"));
	}

	public final void setBypassVoltages(int voltage, int voltage2, int voltage3) {
		bypassVoltageLabel.setText(phases(voltage, voltage2, voltage3, " V"));
	}

	public final void setAutonomy(int timeMin) {
		autonomyLabel.setText(timeMin + " min");
	}

	public final void setBatteryVoltage(float voltage) {
		batteryVoltageLabel.setText(voltage + " V");
	}

	public final void setInputFrequency(float frequency) {
		inputFrequencyLabel.setText(frequency + " Hz");
	}

	public final void setOutputFrequency(float frequency) {
		outputFrequencyLabel.setText(frequency + " Hz");
	}

	public final void setBypassFrequency(float frequency) {
		bypassFrequencyLabel.setText(frequency + " Hz");
	}

	public final void setBatteryLow(boolean v) {
		batteryLow = v;
		showFlow();
	}

	public final void setOnBattery(boolean v) {
		onBattery = v;
		showFlow();
	}

	public final void setUpsOn(boolean v) {
		upsOn = v;
		showFlow();
	}

	public final void setBypassOn(boolean v) {
		bypassOn = v;
		showFlow();
	}

	public final void setReplaceBattery(boolean v) {
		replaceBattery = v;
		showFlow();
	}

	public final void setControlsEnabled(boolean enabled) {
		// Every child is one of the labels added by label(), so this enables or greys out the
		// whole scheme.
		for (Component component : getComponents()) {
			component.setEnabled(enabled);
		}
	}
}
