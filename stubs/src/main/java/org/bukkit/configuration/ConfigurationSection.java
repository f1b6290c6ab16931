// Stand-in for the Bukkit API: a section of the YAML configuration, keys in their order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	
	/**
	 * A path is a single key here: a dot does not reach into nested sections as it does in Bukkit.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = values.get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}
	
	/**
	 * The deep flag is ignored here, so nested keys are never listed, unlike in Bukkit.
	 */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}
	
	public int getInt(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}
	
	public List<Integer> getIntegerList(String path) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Object value : getList(path)) {
			if (value instanceof Number)
				list.add(((Number) value).intValue());
		}
		return list;
	}
	
	public List<String> getStringList(String path) {
		ArrayList<String> list = new ArrayList<String>();
		for (Object value : getList(path)) {
			list.add(String.valueOf(value));
		}
		return list;
	}
	
	private List<?> getList(String path) {
		Object value = values.get(path);
		return value instanceof List ? (List<?>) value : new ArrayList<Object>();
	}
	
	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		values.put(path, section);
		return section;
	}
	
	public void set(String path, Object value) {
		values.put(path, value);
	}
	
	// Nested YAML maps become sections.
	protected void read(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey());
			if (entry.getValue() instanceof Map)
				createSection(key).read((Map<?, ?>) entry.getValue());
			else
				set(key, entry.getValue());
		}
	}
	
	protected Map<String, Object> toMap() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return map;
	}

}
