/* Stand-in for the Bukkit API (not the real server): static access to the one stand-in Server. */
package org.bukkit;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static Server getServer() { return server; }

	/**
	 * Replaces any server already set, unlike Bukkit, whose setServer throws once a server has
	 * been set.
	 */
	public static void setServer(Server s) { server = s; }

	public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

	public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }

	public static Set<OfflinePlayer> getBannedPlayers() { return server.getBannedPlayers(); }

	public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

	public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }

	public static Player[] getOnlinePlayers() { return server.getOnlinePlayers(); }

	public static Set<OfflinePlayer> getOperators() { return server.getOperators(); }

	public static Player getPlayer(String name) { return server.getPlayer(name); }

	public static PluginManager getPluginManager() { return server.getPluginManager(); }

	public static Set<OfflinePlayer> getWhitelistedPlayers() { return server.getWhitelistedPlayers(); }

	public static World getWorld(UUID uid) { return server.getWorld(uid); }

	public static List<World> getWorlds() { return server.getWorlds(); }
}
