/* Stand-in for the Bukkit API (not the real server): a FileConfiguration read and written with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** A missing or unreadable file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		YamlConfiguration conf = new YamlConfiguration();
		Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
		Object root = new Yaml().load(reader);
		// Unlike Bukkit, whose paths such as a.b reach into nested sections, this stub keeps only
		// top-level keys; a nested map stays one raw value.
		if (root instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet())
				conf.values.put(String.valueOf(e.getKey()), e.getValue());
		return conf;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(options).dump(values).getBytes(StandardCharsets.UTF_8));
	}
}
