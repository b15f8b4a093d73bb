package fr.seltezo.androidremotebukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.apache.commons.io.output.TeeOutputStream;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The stand-in server of this test JVM (surefire forks one per test class, in its own working
 * directory), with the plug-in enabled as the start does, on a free loopback port.
 */
public final class TestServer {
	public static Server server;
	public static Main plugin;
	public static File dataFolder;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	private TestServer() {}

	/** Writes config.yml (the jar's, root/secret, a free port, then the given key/value pairs) and enables. */
	public static void start(Object... keyValues) throws Exception {
		File folder = new File(".").getAbsoluteFile();
		deleteTree(new File(folder, "plugins").toPath());
		dataFolder = new File(folder, "plugins/BukkitStream");
		dataFolder.mkdirs();
		YamlConfiguration conf = YamlConfiguration.loadConfiguration(Main.class.getResourceAsStream("/config.yml"));
		conf.set("username", "root");
		conf.set("password", "secret");
		conf.set("port", freePort());
		for (int i = 0; i < keyValues.length; i += 2)
			conf.set((String) keyValues[i], keyValues[i + 1]);
		conf.save(new File(dataFolder, "config.yml"));
		// Everything printed is also kept for the tests to read.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, printed), true));
		server = new Server(folder);
		beforeEnable.run();
		plugin = (Main) server.loadPlugin(new PluginDescriptionFile(Main.class.getResourceAsStream("/plugin.yml")));
		await("resources loaded", () -> Main.background != null && Main.logoServer != null);
		await("listener up", TestServer::listening);
	}

	/** What a test does on the server before the plug-in is enabled. */
	static Runnable beforeEnable = () -> {};

	private static boolean listening() {
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", Main.port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Disables the plug-in and enables it again on a new free port, as a restart does. */
	public static void reEnable() throws Exception {
		server.disablePlugin(plugin);
		plugin.getConfig().set("port", freePort());
		Main.background = null;
		plugin.onEnable();
		await("resources loaded", () -> Main.background != null);
		await("listener up", TestServer::listening);
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	/** Runs a console line on the main thread, as the stand-in's console does. */
	public static boolean line(String line) throws Exception {
		return server.getScheduler().callSyncMethod(plugin, () -> server.consoleLine(line)).get(10, TimeUnit.SECONDS);
	}

	/** What the console sender got from a console line. */
	public static List<String> console(String line) throws Exception {
		server.getConsoleSender().received.clear();
		line(line);
		return new ArrayList<String>(server.getConsoleSender().received);
	}

	/** What the player got when it typed /command (it comes online first). */
	public static List<String> player(String name, String command) throws Exception {
		Player p = player(name);
		p.received.clear();
		line("cmd " + name + " " + command);
		return new ArrayList<String>(p.received);
	}

	public static Player player(String name) throws Exception {
		line("join " + name);
		return Bukkit.getPlayer(name);
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The file's text, or "" while it cannot be read. */
	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return "";
		}
	}

	static void deleteTree(Path root) throws IOException {
		if (Files.exists(root))
			try (Stream<Path> paths = Files.walk(root)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}
}
