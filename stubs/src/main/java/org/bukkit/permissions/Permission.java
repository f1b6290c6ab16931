// Stand-in for the Bukkit API: a permission node; a node set on a permissible passes its value to its children.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

public class Permission {
	
	private final String name;
	private final HashMap<String, Boolean> children = new HashMap<String, Boolean>();
	
	public Permission(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Map<String, Boolean> getChildren() {
		return children;
	}
	
	// Makes or finds the parent, registers it and makes this node its child.
	public Permission addParent(String name, boolean value) {
		PluginManager pluginManager = Bukkit.getPluginManager();
		Permission parent = pluginManager.getPermission(name);
		if (parent == null) {
			parent = new Permission(name);
			pluginManager.addPermission(parent);
		}
		parent.children.put(this.name, value);
		return parent;
	}

}
