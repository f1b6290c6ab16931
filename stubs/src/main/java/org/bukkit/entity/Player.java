// Stand-in for the Bukkit API: a player of the stand-in server, with the nodes set on it, its open window,
// its own 36 slots and the stack on its cursor.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

public class Player implements HumanEntity, CommandSender {
	
	private final String name;
	private final PrintStream out;
	public boolean op;
	public final HashMap<String, Boolean> permissions = new HashMap<String, Boolean>();
	public Inventory window;
	public final ItemStack[] contents = new ItemStack[36];
	public ItemStack cursor;
	
	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void sendMessage(String message) {
		out.println(name + ": " + message.replaceAll("\u00a7.", ""));
	}
	
	public void openInventory(Inventory inventory) {
		window = inventory;
	}
	
	// Closes the window without an InventoryCloseEvent.
	public void closeInventory() {
		window = null;
	}
	
	@Override
	public boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}
	
	// A node set on the player, or reached through the children of one, else the default: ops hold all.
	@Override
	public boolean hasPermission(String name) {
		Boolean value = find(permissions, name);
		return value == null ? op : value;
	}
	
	private Boolean find(Map<String, Boolean> nodes, String name) {
		if (nodes.containsKey(name))
			return nodes.get(name);
		for (Map.Entry<String, Boolean> node : nodes.entrySet()) {
			Permission permission = Bukkit.getPluginManager().getPermission(node.getKey());
			Boolean child = permission == null ? null : find(permission.getChildren(), name);
			if (child != null)
				return child.equals(node.getValue());
		}
		return null;
	}

}
