/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import com.avaje.ebean.EbeanServer;

public interface Plugin {
	File getDataFolder();

	PluginDescriptionFile getDescription();

	EbeanServer getDatabase();

	void saveConfig();

	Logger getLogger();

	void onEnable();

	void onDisable();
}
