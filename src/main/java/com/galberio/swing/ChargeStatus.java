/*
 * Paints a battery gauge of fixed size 111 by 54: a dark rounded panel with a remaining-time
 * readout on top and, below it, a row of bar lines next to the percentage. setCharge and
 * setRemainingTime store the values and colours that paint reads, then repaint.
 */
package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.FileInputStream;

import javax.swing.JComponent;

public class ChargeStatus extends JComponent {
	/** 当前电量, 可选值为0~100 */
	private int charge = 100;
	private static java.awt.Font smallFont;
	/** 剩余时间的显示文本 */
	private String timeText = "--:--";
	private java.awt.Color timeColor = Color.GREEN;
	private java.awt.Color barColor = Color.GREEN;
	private static java.awt.Font largeFont;
	private static java.awt.Font lcdFontBase;

	static {
		// The fonts are read once from lcd.ttf in the working directory; if that fails, the error
		// is printed and the fonts stay null.
		try {
			lcdFontBase = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream("lcd.ttf"));
			largeFont = lcdFontBase.deriveFont(Font.PLAIN, 30.0f);
			smallFont = largeFont.deriveFont(Font.PLAIN, 16.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造函数
	 */
	public ChargeStatus()
	{
		charge = 100;
		setPreferredSize(new Dimension(111, 54));
	}

	/** 设置电池电量 */
	final public void setCharge(int chargePercentage)
	{
		// Ten percent or less turns the bar red; the value is stored as given, without clamping.
		if (chargePercentage > 10)
			barColor = Color.GREEN;
		else
			barColor = Color.RED;
		this.charge = chargePercentage;
		repaint();
	}

	/** 设置剩余时间，值为 65534 时显示 ">1092" */
	final public void setRemainingTime(int minutesRemaining)
	{
		if (minutesRemaining == ((1 << 16) - 2))
			timeText = ">1092";

		int minutes = 0;
		// The argument is divided by 60 and then split again by 60 into hours and minutes, so 5400
		// gives 90 and the text "01:30". A first quotient of 3 or more shows green, 1 or 2 shows
		// yellow, and 0 shows red.
		minutes = minutesRemaining / 60;
		if (minutes >= 3)
			timeColor = Color.green;
		else if (minutes > 0)
			timeColor = Color.yellow;
		else
			timeColor = Color.red;
		if (minutesRemaining != ((1 << 16) - 2))
			timeText = (((minutes / 60) < 10) ? "0" : "") + minutes / 60 + ":" + (((minutes % 60) < 10) ? "0" : "")
					+ minutes % 60;
		repaint();
	}

	@Override
	// 绘制界面，大小：111x54
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 绘制背景,渐变黑色(电池背景色)
		g2d.setPaint(new GradientPaint(0.0f, 0.0f, Color.BLACK, 0.0f, 30.0f, new Color(75, 75, 75), false));
		g2d.fillRoundRect(0, 0, 111, 54, 10, 10);

		// 将当前百分比和剩余时间显示出来
		g2d.setColor(barColor.darker());
		// The bar has room for 30 lines spaced two pixels apart, of which charge / 3 are lit; 45%
		// lights 15 lines and dims the other 15.
		for (int loop = charge / 3; loop < 30; loop++)
			g2d.drawLine(5 + loop * 2, 30, 5 + loop * 2, 50);
		g2d.setColor(barColor);
		for (int loop = 0; loop < charge / 3; loop++)
			g2d.drawLine(5 + loop * 2, 30, 5 + loop * 2, 50);

		g2d.setFont(smallFont);
		g2d.drawString(charge + "%", 72, 45);

		g2d.setFont(largeFont);
		g2d.setColor(timeColor);
		int timeWidth = g2d.getFontMetrics().stringWidth(timeText);
		g2d.drawString(timeText, (111 - timeWidth) / 2, 25);
		super.paint(g);
	}
}
