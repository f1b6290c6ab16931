// Stand-in for the Bukkit API: a plug-in with a data folder and its config.yml there.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	
	private File dataFolder;
	private FileConfiguration config;
	
	public void setDataFolder(File dataFolder) {
		this.dataFolder = dataFolder;
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	// Read once, on first use, as a server does.
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration();
			try {
				config.load(new File(dataFolder, "config.yml"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
	
	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
