package Io;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The acknowledge unit of a rack (address 0xD2): its input and output readings, the load, the
 * hole and alarm flags of lines A and B and its status, drawn as text.
 */
public class IRACKComponent extends JComponent {

	public boolean online, busy, holeA, holeB, alarmA, alarmB;
	public int inputVoltage, inputCurrent, outputVoltage, outputCurrent, load, status;
	public String version = "";

	public IRACKComponent() {
		setPreferredSize(new Dimension(260, 120));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(busy ? Color.yellow : Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(alarmA || alarmB || holeA || holeB ? Color.red : Color.black);
		g.drawString(version + (online ? " status " + status : " offline"), 4, 14);
		g.drawString("in " + inputVoltage + " V " + inputCurrent + " A  out " + outputVoltage + " V " + outputCurrent + " A", 4, 30);
		g.drawString("load " + load + "  hole " + (holeA ? "A " : "") + (holeB ? "B " : "") + " alarm " + (alarmA ? "A " : "") + (alarmB ? "B" : ""), 4, 46);
	}
}
