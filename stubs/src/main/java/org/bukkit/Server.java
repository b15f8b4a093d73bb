/*
 * Stand-in for a Bukkit server host (not the real server). Its folder is the working directory.
 * It loads the plug-in named by plugin.yml on the classpath into plugins/<name>/, ticks the
 * scheduler, keeps one world and a record per player name, and reads console lines: commands of
 * the console sender, and lines that make a named player act (join, quit, chat, cmd, place,
 * break) or an entity die (kill), firing the matching events to the registered listeners.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final Logger logger = Logger.getLogger("Server");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final World world = new World("world", 42L);
	private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<String, Player>());
	private final Map<String, JavaPlugin> commands = new LinkedHashMap<String, JavaPlugin>();
	private static final Set<String> PLAYER_ACTIONS = Set.of("join", "quit", "chat", "cmd", "place", "break");

	public Server(File folder) {
		this.folder = folder;
		// Log records print on the process's own standard output, whatever System.out becomes.
		final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null)
					record.getThrown().printStackTrace(out);
			}
			@Override public void flush() {}
			@Override public void close() {}
		});
		Bukkit.setServer(this);
		scheduler.start();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.loadPlugin(new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml")));
		server.runConsole(System.in);
	}

	/** Makes the plug-in's main class, gives it plugins/<name>/, registers and enables it. */
	public JavaPlugin loadPlugin(PluginDescriptionFile description) throws Exception {
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		File plugins = new File(folder, "plugins");
		plugin.init(this, description, new File(plugins, description.getName()), new File(plugins, description.getName() + ".jar"));
		pluginManager.addPlugin(plugin);
		for (String label : description.getCommands().keySet())
			commands.put(label, plugin);
		logger.info("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
		return plugin;
	}

	/** Each line runs on the main thread, as the host's console does. */
	public void runConsole(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			final String l = line;
			try {
				scheduler.callSyncMethod(null, () -> consoleLine(l)).get();
			} catch (ExecutionException e) {
				logger.log(Level.WARNING, "Could not run the line: " + line, e.getCause());
			}
		}
	}

	/** A console line: a player action or entity death, else a command of the console sender. */
	public boolean consoleLine(String line) {
		String[] w = line.trim().split(" ", 3);
		// Only a player action makes a record for the name it gives (not "bs version").
		Player p = PLAYER_ACTIONS.contains(w[0]) && w.length > 1 ? getOrMakePlayer(w[1]) : null;
		switch (w[0]) {
		case "join":
			if (!((OfflinePlayer) p).online) {
				((OfflinePlayer) p).online = true;
				logger.info(p.getName() + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(p));
			}
			return true;
		case "quit":
			quit(p);
			return true;
		case "chat":
			pluginManager.callEvent(new AsyncPlayerChatEvent(p, w[2]));
			broadcastMessage("<" + p.getName() + "> " + w[2]);
			return true;
		case "cmd":
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, "/" + w[2]);
			pluginManager.callEvent(event);
			return event.isCancelled() || dispatchCommand(p, event.getMessage().substring(1));
		case "place":
			pluginManager.callEvent(new BlockPlaceEvent(new Block(Integer.parseInt(w[2]))));
			return true;
		case "break":
			pluginManager.callEvent(new BlockBreakEvent(new Block(Integer.parseInt(w[2]))));
			return true;
		case "kill":
			pluginManager.callEvent(new EntityDeathEvent(EntityType.valueOf(w[1].toUpperCase())));
			return true;
		default:
			return dispatchCommand(console, line);
		}
	}

	/**
	 * Bukkit's plugin manager, when it disables a plug-in, also unregisters its listeners and
	 * marks it disabled; this stub only calls onDisable and cancels its scheduler tasks, so
	 * listeners stay registered and an enable that follows may add them again.
	 */
	public void disablePlugin(Plugin plugin) {
		plugin.onDisable();
		scheduler.cancelTasks(plugin);
	}

	public void quit(Player p) {
		if (((OfflinePlayer) p).online) {
			((OfflinePlayer) p).online = false;
			logger.info(p.getName() + " left the game");
			pluginManager.callEvent(new PlayerQuitEvent(p));
		}
	}

	/**
	 * Besides plug-in commands, this stub knows only stop, op and deop, where a real server has
	 * its full built-in command set; any other label sends Unknown command and returns false.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0].toLowerCase();
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (commands.containsKey(label))
			return commands.get(label).onCommand(sender, new Command(label), label, args);
		if ((label.equals("stop") || label.equals("op") || label.equals("deop")) && !sender.hasPermission("server." + label)) {
			sender.sendMessage("You do not have permission to use " + label);
			return true;
		}
		// Only plug-ins that declare a command are disabled before the JVM exits; a real stop also
		// saves worlds and players.
		if (label.equals("stop")) {
			for (JavaPlugin plugin : new HashSet<JavaPlugin>(commands.values()))
				disablePlugin(plugin);
			System.exit(0);
		}
		if ((label.equals("op") || label.equals("deop")) && args.length == 1) {
			getOfflinePlayer(args[0]).setOp(label.equals("op"));
			sender.sendMessage((label.equals("op") ? "Opped " : "De-opped ") + args[0]);
			return true;
		}
		sender.sendMessage("Unknown command: " + line);
		return false;
	}

	public int broadcastMessage(String message) {
		System.out.println(message);
		Player[] online = getOnlinePlayers();
		for (Player p : online)
			p.sendMessage(message);
		return online.length;
	}

	private Player getOrMakePlayer(String name) {
		synchronized (players) {
			if (!players.containsKey(name))
				players.put(name, new Player(name, world));
			return players.get(name);
		}
	}

	public OfflinePlayer getOfflinePlayer(String name) { return getOrMakePlayer(name); }

	public OfflinePlayer[] getOfflinePlayers() {
		synchronized (players) {
			return players.values().toArray(new OfflinePlayer[0]);
		}
	}

	public Player[] getOnlinePlayers() {
		List<Player> list = new ArrayList<Player>();
		for (OfflinePlayer p : getOfflinePlayers())
			if (((OfflinePlayer) p).online)
				list.add((Player) p);
		return list.toArray(new Player[0]);
	}

	/**
	 * Bukkit also matches an online player by a case-insensitive name prefix here; this stub needs
	 * the exact name.
	 */
	public Player getPlayer(String name) {
		Player p = players.get(name);
		return p != null && ((OfflinePlayer) p).online ? p : null;
	}

	private Set<OfflinePlayer> playersWhere(java.util.function.Predicate<OfflinePlayer> test) {
		Set<OfflinePlayer> set = new HashSet<OfflinePlayer>();
		for (OfflinePlayer p : getOfflinePlayers())
			if (test.test(p))
				set.add(p);
		return set;
	}

	public Set<OfflinePlayer> getBannedPlayers() { return playersWhere(OfflinePlayer::isBanned); }

	public Set<OfflinePlayer> getOperators() { return playersWhere(OfflinePlayer::isOp); }

	public Set<OfflinePlayer> getWhitelistedPlayers() { return playersWhere(OfflinePlayer::isWhitelisted); }

	/**
	 * A fixed 20, unlike a real server, which reports its configured maximum.
	 */
	public int getMaxPlayers() { return 20; }

	public List<World> getWorlds() { return Collections.singletonList(world); }

	public World getWorld(UUID uid) { return world.getUID().equals(uid) ? world : null; }

	public ConsoleCommandSender getConsoleSender() { return console; }

	public Logger getLogger() { return logger; }

	public BukkitScheduler getScheduler() { return scheduler; }

	public PluginManager getPluginManager() { return pluginManager; }
}
