/*
 * Plain holder for one online player's fields, filled and sent by the player list packet.
 */
package fr.seltezo.androidremotebukkit;

import java.util.UUID;

public class PlayerObj {

    public UUID id;
    public String name;
    public int level;
    public double health;
    public String world;
    public boolean canFly;
    public byte gm;
    public boolean isOp;
}
