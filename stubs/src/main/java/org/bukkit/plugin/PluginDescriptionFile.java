/* Stand-in for the Bukkit API (not the real server): what a plug-in's plugin.yml declares. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final String name, version, main;
	private final boolean database;
	private final Map<String, Object> commands = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		// Missing name, version or main are simply left null here, whereas Bukkit's own class
		// rejects such a plugin.yml with an InvalidDescriptionException.
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(stream);
		name = yml.getString("name");
		version = yml.getString("version");
		main = yml.getString("main");
		database = yml.getBoolean("database", false);
		if (yml.get("commands") instanceof Map)
			commands.putAll((Map<String, Object>) yml.get("commands"));
	}

	public String getName() { return name; }

	public String getVersion() { return version; }

	public String getMain() { return main; }

	public Map<String, Object> getCommands() { return commands; }

	public boolean isDatabaseEnabled() { return database; }
}
