package com.galberio.util;

import com.galberio.graph.EventLogView2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Registratore di eventi.
 * Registra gli eventi specificati nei log degli eventi.
 *
 */
public class EventLog {
	/**
	 * ALLUSERSPROFILE is read once at class load, and the log lives in a fixed subfolder of it.
	 */
	public static final String logPath = System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/event.log";
	private FileOutputStream output ;
	private DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM);
	private EventLogView2 view;

	/**
	 * Identifica l'origine degli eventi che saranno registrati.
	 * L'identificatore è riportato sui log degli eventi.
	 */
	private String source ;

	/**
	 * @param source identifica l'origine degli eventi
	 * @param view visore degli eventi
	 */
	public EventLog(String source, EventLogView2 view) {
		this.view = view;
		this.source = source;
		// The old content is read before the stream opens, because FileOutputStream truncates the
		// file; writing it back keeps earlier entries.
		byte[] bytes = loadExisting();
		try {
			output = new FileOutputStream(logPath);
			output.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first line written after the preserved history marks the new session.
		writeEntry( true," "," ","Event log started");
	}

	/**
	 * Scrive un evento nel registro.
	 * @param inOut flag-IN (<tt>true</tt>) e out (<tt>false</tt>)
	 * @param category categoria dell'evento
	 * @param source identificatore dell'applicativo che ha generato l'evento
	 * @param content contenuto dell'evento
	 */
	public final void writeEntry(boolean inOut, String category, String source, String content) {
		// The caller's source is shown on this line only; the constructor's source is restored at
		// the end.
		String tempSource = this.source;
		this.source = source;
		// Line format is '+' or '-', category, full date and time, source, content, separated by
		// tabs.
		String traces = ((inOut?'+':'-')+"\t"+category+"\t"+timeFormat.format(new Date())+"\t"+this.source+"\t"+content+"\n");
		try {
			output.write(traces.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a view, events go only to the file.
		if (view!=null) {
			view.appendEvent(traces);
		}

		this.source = tempSource;
	}

	/**
	 * Permette di fermare la registrazione degli eventi.
	 * Prima di chiudere il log registra un evento con categoria <i>' '</i> che riporta
	 * " Event log stopped".
	 * Una volta che sia stato chiamato questo metodo non si possono più aggiungere eventi al registro.
	 */
	public final void stop () {
		writeEntry(true," "," ","Event log stopped");
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permette di ripulire il registro.
	 */

	public final void clear () {
		try {
			output.close();
			// Reopening truncates the file, so the cleared entry becomes its first line.
			output = new FileOutputStream(logPath);
			writeEntry(true," "," ","Event log cleared");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or unreadable file yields an empty array, so the log starts empty instead of
	 * failing.
	 */
	private static byte[] loadExisting() {
		byte[] b;
		try {
			FileInputStream input = new FileInputStream(logPath);
			// available() is used as the file size.
			b = new byte[input.available()];
			input.read(b);
		} catch (Exception e) {
			b = new byte[0];
			e.printStackTrace();
		}
		return b;
	}
}
