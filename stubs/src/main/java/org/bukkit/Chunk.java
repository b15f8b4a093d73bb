/* Stand-in for the Bukkit API (not the real server): a loaded 16x16 column of a world. */
package org.bukkit;

public class Chunk {
	private final int x, z;

	public Chunk(int x, int z) {
		this.x = x;
		this.z = z;
	}
}
