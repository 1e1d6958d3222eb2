/*
 * Lists the platform's locales by display name and stores the chosen one as the default locale,
 * both in the running JVM and in jupsmon.ini under [Java common] Locale.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.wws.util.ConfigFile;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JComboBox;

/**
 * Language of the program: the default locale, kept in jupsmon.ini as the start reads it
 * ("language,country"). It applies from the next start.
 */
public class PrefLang extends JPrefPanel {

	private TreeMap<String, Locale> locales = new TreeMap<String, Locale>();

	private JComboBox languageBox;

	PrefLang() {
		// Only locales with two-letter language and country codes are kept. The TreeMap sorts them
		// by display name, and a later locale with the same name replaces an earlier one.
		for (Locale l : Locale.getAvailableLocales())
			if (l.getLanguage().length() == 2 && l.getCountry().length() == 2)
				locales.put(l.getDisplayName(), l);
		// Adds the current default even if the filter dropped it, so load can always select it.
		locales.put(Locale.getDefault().getDisplayName(), Locale.getDefault());
		languageBox = new JComboBox(locales.keySet().toArray());

		FormLayout layout = new FormLayout("200,10,200");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("language"), languageBox);

		add(builder.getPanel());
	}

	@Override
	public final void save() {
		Locale locale = locales.get(languageBox.getSelectedItem());
		Locale.setDefault(locale);
		try {
			ConfigFile ini = new ConfigFile("jupsmon.ini");
			// For example, Italian in Italy is stored as it,IT.
			ini.setValue("Java common", "Locale", locale.getLanguage() + "," + locale.getCountry());
			ini.save("jupsmon.ini", " Java section");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void load() {
		languageBox.setSelectedItem(Locale.getDefault().getDisplayName());
	}

	@Override
	public final void cancel() {

	}

	public String getName() {
		return "Language";
	}
}
