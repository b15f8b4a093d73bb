/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	Location getLocation();
}
