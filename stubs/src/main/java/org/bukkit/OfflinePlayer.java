/* Stand-in for the Bukkit API (not the real server): a player record kept by name. */
package org.bukkit;

public class OfflinePlayer {
	protected final String name;
	private volatile boolean op, banned, whitelisted;
	volatile boolean online;

	public OfflinePlayer(String name) { this.name = name; }

	public String getName() { return name; }

	public boolean isOp() { return op; }

	public void setOp(boolean value) { op = value; }

	public boolean isBanned() { return banned; }

	public void setBanned(boolean value) { banned = value; }

	public boolean isWhitelisted() { return whitelisted; }

	public void setWhitelisted(boolean value) { whitelisted = value; }

	public boolean isOnline() { return online; }
}
