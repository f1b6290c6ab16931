// Stand-in for the Bukkit API: hands the plug-in the parts of the stand-in server.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
	
	private static StandInServer server;
	
	public static void setServer(StandInServer server) {
		Bukkit.server = server;
	}
	
	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}
	
	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}
	
	public static PluginCommand getPluginCommand(String name) {
		return server.commands.get(name);
	}
	
	// Worlds are made by name on first use.
	public static World getWorld(String name) {
		return server.worlds.computeIfAbsent(name, World::new);
	}

}
