/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;

public class EntityDeathEvent {
	private final EntityType type;

	public EntityDeathEvent(EntityType type) { this.type = type; }

	public EntityType getEntityType() { return type; }
}
