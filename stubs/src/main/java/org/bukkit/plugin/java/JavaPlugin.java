/*
 * Stand-in for the Bukkit API (not the real server): the base class of a plug-in, given its
 * server, description, data folder and jar by the stand-in host. When plugin.yml says
 * database: true, getDatabase() is an EbeanServer over an H2 file in the data folder.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder, file;
	private Logger logger;
	private FileConfiguration config;
	private EbeanServer database;

	/** Called by the stand-in host once the plug-in object is made. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		this.logger = Logger.getLogger(description.getName());
		logger.setParent(server.getLogger());
		dataFolder.mkdirs();
	}

	public Server getServer() { return server; }

	@Override
	public PluginDescriptionFile getDescription() { return description; }

	@Override
	public File getDataFolder() { return dataFolder; }

	protected File getFile() { return file; }

	@Override
	public Logger getLogger() { return logger; }

	public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

	public void saveDefaultConfig() {
		File target = new File(dataFolder, "config.yml");
		if (!target.exists())
			try (InputStream in = getResource("config.yml")) {
				// A jar without config.yml is skipped silently here, whereas Bukkit's
				// saveDefaultConfig throws IllegalArgumentException when the embedded resource
				// cannot be found.
				if (in != null)
					Files.copy(in, target.toPath());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not save config.yml", e);
			}
	}

	/** config.yml of the data folder, with the jar's config.yml as defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			InputStream in = getResource("config.yml");
			if (in != null)
				config.setDefaults(YamlConfiguration.loadConfiguration(in));
		}
		return config;
	}

	@Override
	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	@Override
	public EbeanServer getDatabase() {
		// Bukkit builds this database when the plug-in loads, from the database settings in the
		// server's bukkit.yml; this stub makes an H2 file database on the first call instead.
		if (database == null && description.isDatabaseEnabled()) {
			ServerConfig conf = new ServerConfig();
			conf.setName(description.getName());
			DataSourceConfig ds = new DataSourceConfig();
			ds.setDriver("org.h2.Driver");
			ds.setUrl("jdbc:h2:" + new File(dataFolder, description.getName()).getAbsolutePath());
			ds.setUsername("sa");
			ds.setPassword("");
			conf.setDataSourceConfig(ds);
			conf.setDefaultServer(false);
			conf.setRegister(false);
			for (Class<?> c : getDatabaseClasses())
				conf.addClass(c);
			database = EbeanServerFactory.create(conf);
		}
		return database;
	}

	protected void installDDL() {
		DdlGenerator gen = ((SpiEbeanServer) getDatabase()).getDdlGenerator();
		gen.runScript(false, gen.generateCreateDdl());
	}

	public List<Class<?>> getDatabaseClasses() { return new ArrayList<Class<?>>(); }

	@Override
	public void onEnable() {}

	@Override
	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
