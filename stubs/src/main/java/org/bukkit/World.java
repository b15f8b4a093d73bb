/* Stand-in for the Bukkit API (not the real server): the one world of the stand-in host. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {

	public enum Environment {
		NORMAL(0), NETHER(-1), THE_END(1);

		private final int id;

		Environment(int id) { this.id = id; }

		public int getId() { return id; }
	}

	private final String name;
	private final UUID uid;
	private final long seed;
	private final long startMillis = System.currentTimeMillis();
	private volatile boolean pvp = true;
	private final Map<String, String> gameRules = new HashMap<String, String>();

	public World(String name, long seed) {
		this.name = name;
		this.seed = seed;
		this.uid = UUID.nameUUIDFromBytes(name.getBytes());
		for (String rule : new String[] {"commandBlockOutput", "doDaylightCycle", "doFireTick", "doMobLoot",
				"doTileDrops", "mobGriefing", "naturalRegeneration"})
			gameRules.put(rule, "true");
		gameRules.put("keepInventory", "false");
	}

	public String getName() { return name; }

	public UUID getUID() { return uid; }

	public Environment getEnvironment() { return Environment.NORMAL; }

	/** Ticks of the day, 20 a second since the world was loaded. */
	public long getTime() { return (System.currentTimeMillis() - startMillis) / 50 % 24000; }

	public long getSeed() { return seed; }

	public boolean getAllowAnimals() { return true; }

	public boolean getAllowMonsters() { return true; }

	public boolean getPVP() { return pvp; }

	public void setPVP(boolean value) { pvp = value; }

	public String getGameRuleValue(String rule) { return gameRules.get(rule); }

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<Player>();
		for (Player p : Bukkit.getOnlinePlayers())
			if (p.getWorld() == this)
				list.add(p);
		return list;
	}

	/** Only players are simulated, so the entities are the players in the world. */
	public List<Entity> getEntities() { return new ArrayList<Entity>(getPlayers()); }

	/** The spawn chunk stays loaded, with the chunk of each player in the world. */
	public Chunk[] getLoadedChunks() {
		List<Chunk> chunks = new ArrayList<Chunk>();
		chunks.add(new Chunk(0, 0));
		for (Player p : getPlayers()) {
			int x = p.getLocation().getBlockX() >> 4, z = p.getLocation().getBlockZ() >> 4;
			if (x != 0 || z != 0)
				chunks.add(new Chunk(x, z));
		}
		return chunks.toArray(new Chunk[0]);
	}
}
