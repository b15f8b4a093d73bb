/* Stand-in for the Bukkit API (not the real server): the entity types a death can be fired for. */
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, PIG, COW, SHEEP, CHICKEN
}
