package fr.seltezo.androidremotebukkit;

/**
 * A player as the offline list sends it. PlayerObj adds the data of an online player.
 */
public class PlayerOfflineObj
{
	public String name;
	public boolean banned;
	public boolean whitelisted;
	public boolean isOp;
}
