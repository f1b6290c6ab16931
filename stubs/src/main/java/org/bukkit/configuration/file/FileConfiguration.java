// Stand-in for the Bukkit API: the configuration read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	
	public void load(File file) throws IOException {
		// A missing file leaves the section unchanged here, where Bukkit throws
		// FileNotFoundException.
		if (!file.isFile())
			return;
		try (Reader reader = new FileReader(file)) {
			Object map = new Yaml().load(reader);
			if (map instanceof Map)
				read((Map<?, ?>) map);
		}
	}
	
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(toMap(), writer);
		}
	}

}
