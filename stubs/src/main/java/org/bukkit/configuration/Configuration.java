/* Stand-in for the Bukkit API (not the real server). */
package org.bukkit.configuration;

public interface Configuration {
	Object get(String path);

	boolean contains(String path);
}
