// Stand-in for the Bukkit API: runs the plug-ins' repeating tasks as the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	
	private final ArrayList<Task> tasks = new ArrayList<Task>();
	private int lastId;
	
	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long wait;
		
		Task(Plugin plugin, Runnable runnable, long delay, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			wait = delay;
		}
	}
	
	/**
	 * Unlike a Bukkit server, this stub accepts null arguments and tasks from disabled plug-ins.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, delay, period));
		return ++lastId;
	}
	
	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}
	
	public void tick() {
		for (Task task : new ArrayList<Task>(tasks)) {
			if (--task.wait > 0)
				continue;
			task.wait = task.period;
			task.runnable.run();
		}
	}

}
