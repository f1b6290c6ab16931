// Stand-in for the Bukkit API: a command of plugin.yml, with its usage line and the executor the plug-in sets.
package org.bukkit.command;

public class PluginCommand extends Command {
	
	public final String usage;
	public CommandExecutor executor;
	
	public PluginCommand(String usage) {
		this.usage = usage;
	}
	
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

}
