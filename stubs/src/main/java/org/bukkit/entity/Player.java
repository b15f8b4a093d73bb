/*
 * Stand-in for the Bukkit API (not the real server): an online player. No game client runs here, so
 * what is sent to the player is printed on the console and kept in received.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender, Entity {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final UUID uuid;
	private final World world;

	public Player(String name, World world) {
		super(name);
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
		this.world = world;
	}

	public UUID getUniqueId() { return uuid; }

	public int getLevel() { return 0; }

	public double getHealth() { return 20.0; }

	public World getWorld() { return world; }

	public boolean getAllowFlight() { return false; }

	public GameMode getGameMode() { return GameMode.SURVIVAL; }

	@Override
	public Location getLocation() { return new Location(world, 0.5, 64, 0.5); }

	@Override
	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[to " + name + "] " + message);
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String m : messages)
			sendMessage(m);
	}

	/** Permissions follow the op flag. */
	@Override
	public boolean hasPermission(String permission) { return isOp(); }

	public void kickPlayer(String reason) {
		System.out.println(name + " was kicked: " + reason);
		Bukkit.getServer().quit(this);
	}
}
