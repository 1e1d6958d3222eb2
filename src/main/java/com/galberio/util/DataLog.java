package com.galberio.util;

import com.galberio.VirtualUps;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Registro tabulare dei dati, con campi separati da tabulazioni.
 */
public class DataLog implements Runnable {
	private FileInputStream input;
	private FileOutputStream output;

	private int counter;

	private String file;
	private int rate, minLines, maxLines;
	private VirtualUps ups;

	/**
	 * @param file the log file; lines are added to what it holds
	 * @param rate seconds between two lines
	 * @param minLines lines kept when the file is cut
	 * @param maxLines lines written before the file is cut
	 * @param ups the logged unit
	 */
	public DataLog(String file, int rate, int minLines, int maxLines, VirtualUps ups) {
		this.file = file;
		this.rate = rate;
		this.minLines = minLines;
		this.maxLines = maxLines;
		this.ups = ups;
		try {
			output = new FileOutputStream(file, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for the life of the thread: each pass writes one sample line, and a failed write is
	 * only printed, so the loop never ends on an error.
	 */
	public void run() {
		while (true) {
			try {
				Thread.sleep(rate * 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every value is read from the logged unit once per pass, so one line holds a single
			// snapshot.
			String statusText = ups.statusText;
			int phaseA = ups.phaseA;
			int phaseB = ups.phaseB;
			int phaseC = ups.phaseC;
			float reading = ups.reading;
			int level = ups.level;
			// Integer division drops the remainder, e.g. 119 seconds gives 1 minute.
			int minutes = ups.timeSeconds/60;
			int phaseR = ups.phaseR;
			int phaseS = ups.phaseS;
			int phaseT = ups.phaseT;

			// Short date and medium time, in the default locale, so the timestamp text depends on
			// the platform locale.
			DateFormat longTimeSingleLine =  DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM);
			// Column order is fixed: timestamp, status, phases A B C, reading, level, minutes,
			// phases R S T. Reordering these fields changes the tab-separated layout.
			String traces = longTimeSingleLine.format(new Date()) + "\t" + statusText + "\t"
				+ phaseA + "\t" + phaseB + "\t" + phaseC + "\t" + reading + "\t" + level + "\t" + minutes + "\t"
				+ phaseR + "\t" + phaseS + "\t" + phaseT + "\n";

			try {
				this.output.write(traces.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}

			counter++;
			if (counter >= maxLines) rotateFile();
		}
	}

	/**
	 * Keeps the last minLines lines of the file.
	 */
	private void rotateFile() {
		byte[] bytes = new byte[0];
		try {
			input = new FileInputStream(file);
			byte[] all = new byte[input.available()];
			input.read(all);
			int start = all.length;
			for (int lines = 0; start > 0 && !(all[start - 1] == '\n' && lines++ == minLines); start--);
			bytes = Arrays.copyOfRange(all, start, all.length);

			input.close();
			output.close();
			output = new FileOutputStream(file);
			output.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(new String(bytes));
		// the file now holds minLines lines
		counter = minLines;
	}

	/**
	 * Only the output stream is closed; any later write from run fails and is printed.
	 */
	public final void close() {
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
