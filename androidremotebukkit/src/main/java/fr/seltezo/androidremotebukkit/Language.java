/*
 * Loads translations for the configured language from a YAML resource bundled in the plugin into a
 * static map, then looks keys up in that map.
 */
package fr.seltezo.androidremotebukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class Language {

	private static final Map<String, String> lang = new HashMap<String, String>();

	public static void load(Main plugin) {

		lang.clear();

		InputStream defConfigStream = plugin.getResource(Main.lang + ".yml"); // chargement du fichier par défaut du
																				// jar
		YamlConfiguration customConfig = YamlConfiguration.loadConfiguration(defConfigStream);

		List<String> strings = customConfig.getStringList("lang");
		for (String s : strings) {
			// Splits at the first colon only, so "a:b:c" maps a to "b:c". Entries without a colon
			// are skipped, and a later duplicate key overwrites an earlier one.
			String[] set = s.split(":", 2);
			if (set.length == 2) lang.put(set[0], set[1]);
		}
		try {
			defConfigStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key is returned as it stands.
	 */
	public static String translate(String key) {
		return lang.containsKey(key) ? lang.get(key) : key;
	}

	public static String translate(String key, Object... args) {
		// The stored text is a format pattern, so "greet" mapped to "Hi %s" with argument "Bob"
		// gives "Hi Bob".
		return lang.containsKey(key) ? String.format(lang.get(key), args) : key;
	}
}
