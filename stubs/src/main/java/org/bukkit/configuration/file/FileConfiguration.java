/*
 * Stand-in for the Bukkit API (not the real server): top-level keys and their values, with a
 * defaults configuration that answers the keys this one lacks.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration implements Configuration {
	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private Configuration defaults;

	@Override
	public Object get(String path) {
		Object value = values.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	@Override
	public boolean contains(String path) { return get(path) != null; }

	public void set(String path, Object value) {
		if (value == null)
			values.remove(path);
		else
			values.put(path, value);
	}

	public void setDefaults(Configuration defaults) { this.defaults = defaults; }

	public String getString(String path) { return getString(path, null); }

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path) { return getInt(path, 0); }

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path) { return getBoolean(path, false); }

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	/** The string form of each element of a list value; an empty list when there is none. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List)
			for (Object o : (List<?>) get(path))
				if (o != null)
					list.add(o.toString());
		return list;
	}

	public abstract void save(File file) throws IOException;
}
