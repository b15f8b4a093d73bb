/*
 * Extends the offline player fields with id, level, health, world, flight flag and gm.
 */
package fr.seltezo.androidremotebukkit;

import java.util.UUID;

public class PlayerObj extends PlayerOfflineObj
{
	public UUID id;
	
	public int level;
	public double health;
	public String world;
	public boolean canFly;
	public byte gm;
	
	/**
	 * Position is held as three integer coordinates.
	 */
	public int x;
	public int y;
	public int z;
}
