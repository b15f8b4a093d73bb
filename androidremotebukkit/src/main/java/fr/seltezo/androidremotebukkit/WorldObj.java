/*
 * Plain data holder for one world's properties and game-rule flags, kept as public fields with no
 * methods, so callers read and write them directly.
 */
package fr.seltezo.androidremotebukkit;

import java.util.UUID;

public class WorldObj {

	public UUID uuid;
	public int dimID;
	public String name;
	public String envName;
	public long time;
	public int entities;
	public int players;
	public long seed;
	
	public boolean allowsAnimals;
	public boolean allowsMob;
	
	public int loadedChunks;
	
	public boolean pvp;
	
	/**
	 * These game-rule flags, like every boolean here, stay false until assigned.
	 */
	public boolean commandBlockOutput;
	public boolean doDaylightCycle;
	public boolean doFireTick;
	public boolean doMobLoot;
	public boolean doTileDrops;
	public boolean keepInventory;
	public boolean mobGriefing;
	public boolean naturalRegeneration;
}
