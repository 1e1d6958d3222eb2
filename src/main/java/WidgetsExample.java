/*
 * Builds one window holding an instance of each library widget, then drives some of them after the
 * window is visible. One classpath image, fetched once, is reused by the comm widget, the event
 * table cell, the combo box icon and the splash. The counter gets a value, the comm widget and
 * progress bar each run on their own thread, and the bar is advanced seven times. The details view
 * then fades in. A splash, a StandardPane and a message box open last, on top of the frame.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;

import Phobos.TT2.EventLogRenderer;

import com.galberio.awt.Calendary;
import com.galberio.awt.CommWidget;
import com.galberio.awt.DigitCounter;
import com.galberio.awt.ProgressBar;
import com.galberio.awt.Splash;
import com.galberio.awt.StandardPane;
import com.galberio.graph.AlarmPane;
import com.galberio.graph.ColorRenderer;
import com.galberio.graph.ComboBoxRenderer;
import com.galberio.graph.UpsMessage;
import com.galberio.swing.Calendary2;
import com.galberio.swing.DetailsView;

/**
 * README example: opens the widgets that no window of the programs builds.
 */
public class WidgetsExample
{
	public static void main(String[] args)
	{
		// Toolkit.getImage returns at once and loads the pixels later, so widgets may paint before
		// the image is ready.
		Image image = Toolkit.getDefaultToolkit().getImage(WidgetsExample.class.getResource("/TorvaVio/bug.jpg"));
		JFrame frame = new JFrame("Widgets");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new FlowLayout());
		Date today = new Date();
		// 86400000 ms is one day, so the range runs from today to 400 days ahead. The L suffix
		// keeps the product, 34560000000, from overflowing an int.
		frame.add(new Calendary(today, new Date(today.getTime() + 400 * 86400000L)));
		frame.add(new Calendary2(today, new Date(today.getTime() + 400 * 86400000L)));
		DigitCounter counter = new DigitCounter(0, 0);
		frame.add(counter);
		CommWidget commWidget = new CommWidget(image);
		frame.add(commWidget);
		ProgressBar progressBar = new ProgressBar();
		progressBar.setMaximum(10);
		progressBar.setSize(200, 20);
		// FlowLayout sizes children by their preferred size, so the 200 by 20 set just above is
		// copied there. The details view reuses the same size.
		progressBar.setPreferredSize(progressBar.getSize());
		frame.add(progressBar);
		frame.add(new AlarmPane());
		DetailsView detailsView = new DetailsView();
		detailsView.setPreferredSize(progressBar.getSize());
		detailsView.setBackground(Color.blue);
		frame.add(detailsView);
		JTable table = new JTable(new Object[][] { { image, "event" } }, new Object[] { "", "Event" });
		table.setDefaultRenderer(Object.class, new EventLogRenderer());
		frame.add(table);
		JTable colourTable = new JTable(new Object[][] { { Color.red } }, new Object[] { "Colour" });
		colourTable.setDefaultRenderer(Object.class, new ColorRenderer());
		frame.add(colourTable);
		JList rowHeader = new JList(new Object[] { "1" });
		rowHeader.setCellRenderer(new RowHeaderRenderer(table));
		frame.add(rowHeader);
		// The single item is a two-element array of text and icon for ComboBoxRenderer to draw.
		JComboBox comboBox = new JComboBox(new Object[] { new Object[] { "UPS", new ImageIcon(image) } });
		comboBox.setRenderer(new ComboBoxRenderer());
		frame.add(comboBox);
		frame.setSize(1200, 900);
		frame.setVisible(true);
		counter.setValue(1234);
		// Both widgets are Runnable and are started only after the frame is visible.
		new Thread(commWidget).start();
		new Thread(progressBar).start();
		// Seven steps against the maximum of 10 set earlier.
		for (int i = 0; i < 7; i++) {
			progressBar.advance();
		}
		detailsView.fadeIn();
		new Splash(frame, WidgetsExample.class.getResource("/TorvaVio/bug.jpg"), 400, 256);
		new StandardPane(frame).setVisible(true);
		new UpsMessage("Message").show();
	}
}
