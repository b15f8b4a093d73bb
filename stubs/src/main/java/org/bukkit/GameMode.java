/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit;

public enum GameMode {
	SURVIVAL(0), CREATIVE(1), ADVENTURE(2);

	private final int value;

	GameMode(int value) { this.value = value; }

	public int getValue() { return value; }
}
