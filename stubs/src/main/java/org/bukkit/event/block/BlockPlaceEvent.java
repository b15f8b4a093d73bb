/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPlaceEvent {
	private final Block block;

	public BlockPlaceEvent(Block block) { this.block = block; }

	public Block getBlock() { return block; }
}
