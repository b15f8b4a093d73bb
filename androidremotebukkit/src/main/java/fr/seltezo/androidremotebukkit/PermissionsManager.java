/*
 * Keeps each player's permission list, plus a list that every player holds, and stores both in
 * permissions.yml in the plugin data folder. The constructor starts a load on a new thread. load
 * rebuilds the lists from the file for each player that Main.userLoginDB returns. Every change is
 * then written back by saveConfig on a new thread. Checks pass for Main.username and for server
 * operators before the lists are consulted.
 */
package fr.seltezo.androidremotebukkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and saves run on threads of their own, so the methods that read or change the lists are
 * synchronized.
 */
public class PermissionsManager {

	/**
	 * Stays null until loadConfig runs, and saveConfig does nothing until then.
	 */
	private FileConfiguration config = null;
	private File file = null;

	/**
	 * Maps a player name to that player's permission strings.
	 */
	public Map<String, List<String>> permissions = new HashMap<String, List<String>>();
	/**
	 * Stored in the file under the key "public_perm".
	 */
	public List<String> publicPerm = new ArrayList<String>();

	public PermissionsManager() {
		new Thread() {
			@Override
			public void run() {
				// hasPermission shares this lock, so a call that takes it before load does sees
				// empty lists.
				PermissionsManager.this.load();
			}
		}.start();
	}

	public synchronized void load() {
		this.loadConfig();
		// Clearing first makes each load a full replacement of the in-memory lists.
		this.permissions.clear();
		this.publicPerm.clear();

		this.publicPerm.addAll(this.config.getStringList("public_perm"));
		// Only players known to the login database get an entry, and a player with no key in the
		// file gets an empty list.
		final List<String> players = Main.userLoginDB.getAllPlayers();

		for (final String player : players) {
			final List<String> perms = new ArrayList<String>();
			final List temp = this.config.getStringList(player);
			if (temp != null && temp.size() != 0)
				perms.addAll(temp);
			this.permissions.put(player, perms);
		}

		// The save waits for this synchronized load to release the lock, then writes a key for
		// each known player.
		new Thread() {
			@Override
			public void run() {
				PermissionsManager.this.saveConfig();
			}
		}.start();
	}

	public void loadConfig() {
		if (this.file == null)
			this.file = new File(Main.instance.getDataFolder(), "permissions.yml");

		// Reloads the file on each call, replacing the previous config object.
		this.config = YamlConfiguration.loadConfiguration(this.file);
	}

	public FileConfiguration getConfig() {
		if (this.config == null)
			this.loadConfig();
		return this.config;
	}

	public synchronized void saveConfig() {
		if (this.config == null || this.file == null)
			return;

		this.config.set("public_perm", this.publicPerm);
		for (final Map.Entry<String, List<String>> entry : this.permissions.entrySet())
			this.config.set(entry.getKey(), entry.getValue());

		try {
			// The whole file is written, not just the changed keys.
			this.getConfig().save(this.file);
		} catch (final IOException ex) {
			// Write failures are dropped and printed only when Main.debug is set.
			if (Main.debug)
				ex.printStackTrace();
		}
	}

	/**
	 * Checks run in order: owner name, operator, public list, then the player's own list. For
	 * example, a non-operator with no entry still passes for a permission that is in publicPerm.
	 */
	public synchronized boolean hasPermission(final String player, final String perm) {
		if (player.equals(Main.username))
			return true;

		final OfflinePlayer p = Bukkit.getOfflinePlayer(player);
		if (p != null && p.isOp())
			return true;

		if (this.publicPerm.contains(perm))
			return true;

		if (!this.permissions.containsKey(player))
			return false;

		return this.permissions.get(player).contains(perm);
	}

	public synchronized void addPermission(final String player, final String perm) {
		if (player.equals(Main.username))
			return;

		// Through the do/while(false), break skips creating a new list for a known player, and a
		// duplicate returns before any save.
		do {
			if (this.permissions.containsKey(player)) {
				final List<String> perms = this.permissions.get(player);
				for (final String p : perms)
					if (p.equals(perm))
						return;
				perms.add(perm);
				break;
			}

			final List<String> perms = new ArrayList<String>();
			perms.add(perm);
			this.permissions.put(player, perms);
		} while (false);

		new Thread() {
			@Override
			public void run() {
				PermissionsManager.this.saveConfig();
			}
		}.start();
	}

	public synchronized void removePermission(final String player, final String perm) {
		if (player.equals(Main.username))
			return;

		// An unknown player gets an empty list, so the next save writes a key for them.
		if (!this.permissions.containsKey(player)) {
			final List<String> perms = new ArrayList<String>();
			perms.remove(perm);
			this.permissions.put(player, perms);
		} else {
			final List<String> perms = this.permissions.get(player);
			perms.remove(perm);
		}

		new Thread() {
			@Override
			public void run() {
				PermissionsManager.this.saveConfig();
			}
		}.start();
	}

	public synchronized List<String> getPermissions(final String player) {
		if (player.equals(Main.username))
			return Arrays.asList("*");

		final OfflinePlayer p = Bukkit.getOfflinePlayer(player);
		if (p != null && p.isOp())
			return Arrays.asList("*");

		// The player's own list is copied, so callers can change the result without touching
		// stored data. Public permissions are appended after it, so the result can hold
		// duplicates.
		final List<String> l = this.permissions.containsKey(player) ? new ArrayList<String>(this.permissions.get(player)) : new ArrayList<String>();
		l.addAll(this.publicPerm);
		return l;
	}
}
