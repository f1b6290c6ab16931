// Stand-in for the Bukkit API: the registered permissions and event handlers; enables and disables plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {
	
	private final HashMap<String, Permission> permissions = new HashMap<String, Permission>();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	
	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler annotation;
		
		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			annotation = method.getAnnotation(EventHandler.class);
		}
	}
	
	public Permission getPermission(String name) {
		return permissions.get(name);
	}
	
	public void addPermission(Permission permission) {
		// A second node with the same name replaces the first here, where Bukkit throws.
		permissions.put(permission.getName(), permission);
	}
	
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(new Handler(plugin, listener, method));
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}
	
	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			if (!handler.method.getParameterTypes()[0].isInstance(event) || handler.annotation.ignoreCancelled() && event.isCancelled())
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				// A handler's exception is rethrown here and stops later handlers, whereas Bukkit
				// logs it and goes on.
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public void enablePlugin(Plugin plugin) {
		// onEnable runs on every call here, while Bukkit skips a plug-in that is already enabled.
		plugin.onEnable();
	}
	
	// As a server does: the plug-in's tasks are cancelled and its listeners dropped.
	public void disablePlugin(Plugin plugin) {
		plugin.onDisable();
		Bukkit.getScheduler().cancelTasks(plugin);
		handlers.removeIf(handler -> handler.plugin == plugin);
	}

}
