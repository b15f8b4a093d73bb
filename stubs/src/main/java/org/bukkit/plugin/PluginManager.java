/*
 * Stand-in for the Bukkit API (not the real server): the loaded plug-ins by name, and the
 * registered listeners, whose @EventHandler methods callEvent invokes.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new ConcurrentHashMap<String, Plugin>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public Plugin getPlugin(String name) { return plugins.get(name); }

	public void addPlugin(Plugin plugin) { plugins.put(plugin.getDescription().getName(), plugin); }

	public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

	/** Hands the event to every @EventHandler method whose parameter takes it. */
	public void callEvent(Object event) {
		for (Listener listener : listeners)
			for (Method m : listener.getClass().getMethods())
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
						&& m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(listener, event);
					} catch (Exception e) {
						Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
					}
				}
	}
}
