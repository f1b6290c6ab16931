/*
 * Parses the /safechest subcommands by matching args[0] and the argument count, checks
 * permissions, and then either acts at once through the plugin or records a SafeChestAction for
 * the player, which the messages tell them to complete by right-clicking a chest. Immediate
 * actions read and change the plugin's shared chest list, its list of open chest inventories and
 * its per-player action map. Every recognised branch returns true, even after an error message;
 * only an unknown subcommand or a wrong argument count falls through to false.
 */
package com.obtemex.safechest;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import com.obtemex.safechest.SafeChestAction.Type;

public class SafeChestCommandHandler implements CommandExecutor {
	
	/**
	 * Gives access to the plugin's chest list, pending action map, open inventories and helper
	 * methods such as getChest, open and remove.
	 */
	public final SafeChestPlugin plugin;
	
	public SafeChestCommandHandler(SafeChestPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Branches are tried top to bottom; each one tests both the subcommand word and an exact
	 * argument count, so "/safechest create" with no name matches no branch and falls through to
	 * the usage result.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		// The length check comes first and short-circuits, so an empty argument list shows help
		// instead of reading a missing args[0]; every later branch runs only with at least one
		// argument.
		if (args.length == 0 || args[0].equals("help")) {
			//help
		
			if (!sender.hasPermission("safechest.help")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to get help on safechest.");
				return true;
			}
			
			
			sender.sendMessage(ChatColor.YELLOW + "SafeChest Help:");
			sender.sendMessage(ChatColor.YELLOW + "/safechest create <name> [size=27]");
			sender.sendMessage(ChatColor.WHITE + "After creating a chest, right-click a block to mark it as a safechest.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest add <name>");
			sender.sendMessage(ChatColor.WHITE + "Use this command to add a chest that points to an existing safechest.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest info [name]");
			sender.sendMessage(ChatColor.WHITE + "This gives you info on the specified chest, or on the next chest right-clicked");
			sender.sendMessage(ChatColor.YELLOW + "/safechest remove [name]");
			sender.sendMessage(ChatColor.WHITE + "This removes the specified safechest, or the next one you right-click.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest title [name] <title>");
			sender.sendMessage(ChatColor.WHITE + "This changes the title of the specified safechest, or the next one you right-click.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest list");
			sender.sendMessage(ChatColor.WHITE + "Lists every safechest.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest open <name> [player=you]");
			sender.sendMessage(ChatColor.WHITE + "Opens the specified chest, optionally as a different player.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest openas <player>");
			sender.sendMessage(ChatColor.WHITE + "Sets you to open the next right-clicked safechest as the specified player.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest blacklist <chest> <itemid>");
			sender.sendMessage(ChatColor.WHITE + "Blacklists the specified item from being placed in the specified chest.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest cancel");
			sender.sendMessage(ChatColor.WHITE + "Cancels any \"next right-click\" action.");
			sender.sendMessage(ChatColor.YELLOW + "/safechest reload");
			sender.sendMessage(ChatColor.WHITE + "Reloads the plugin.");
			sender.sendMessage(ChatColor.YELLOW + "You can use /sc, /sch or /schest as aliases for /safechest.");
			// Accepts a name and an optional size; the permission check runs before any parsing,
			// so a denied sender never sees size errors.
			return true;
		} else if (args[0].equals("create") && (args.length == 2 || args.length == 3)) {
			//create
			
			if (!sender.hasPermission("safechest.create")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to create safechests.");
				return true;
			}
			
			String chestName;
			int size;
			
			chestName = args[1];
			// Size defaults to 27 when only a name is given; for example "/safechest create vault
			// 54" yields size 54, while "/safechest create vault" yields 27.
			size = 27;
			if (args.length == 3) {
				String sizeStr = args[2];
				try {
					// A non-numeric size such as "big" throws NumberFormatException, and the
					// branch returns before any chest is created or registered.
					size = Integer.parseInt(sizeStr);
				} catch (NumberFormatException e) {
					sender.sendMessage(ChatColor.RED + "\"" + sizeStr + "\" is not a valid chest size. use \"/" + label + " help\" for help.");
					return true;
				}
			}
			
			
			// Names must be unique: a chest is created only if getChest finds nothing under that
			// name.
			if (plugin.getChest(chestName) != null) {
				sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" already exists.");
				return true;
			}
			
			SafeChest chest = new SafeChest(chestName, size);
			// The chest is registered before it has any location, so a chest created from the
			// console has no locations until a player runs add for it.
			plugin.chests.add(chest);
			
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.YELLOW + "Chest created with name \"" + chestName + "\".");
			}  else {
				// Players get an ADD action carrying the new chest, so the chest they right-click
				// next becomes its first location.
				plugin.actions.put((Player)sender, new SafeChestAction(Type.ADD, chest));
				sender.sendMessage(ChatColor.YELLOW + "Chest created with name \"" + chestName + "\", right-click a chest to mark it as a safechest.");
			}
			
			return true;
		} else if (args[0].equals("add") && args.length == 2) {
			//add
			
			String chestName;
			
			chestName = args[1];
			
			// Permission is checked per chest name before the lookup, so a sender without
			// permission gets the permission message even for a name that doesn't exist.
			if (!plugin.hasPermissionOrWildcard(sender, "safechest.add", chestName)) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to add locations to that safechest.");
				return true;
			}
			
			SafeChest chest;
			
			chest = plugin.getChest(chestName);
			
			if (chest == null) {
				sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
				return true;
			}
			
			// Console senders get only an error here; no action is recorded because adding a
			// location needs a right-click.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "You must be a player to add a chest location. Sorry.");
			} else {
				//player
				
				sender.sendMessage(ChatColor.YELLOW + "The next chest you right click will be added to \"" + chestName + "\".");
				// The chest itself is the action's data, telling the later right-click which chest
				// gains the new location.
				plugin.actions.put((Player)sender, new SafeChestAction(Type.ADD, chest));
			}
			
			return true;
		} else if (args[0].equals("info") && args.length <= 2) {
			//info
			
			if (args.length == 2) {
				
				String chestName;
				
				chestName = args[1];

				if (!plugin.hasPermissionOrWildcard(sender, "safechest.info", chestName)) {
					sender.sendMessage(ChatColor.RED + "You do not have permission to get info on that safechest.");
					return true;
				}
				
				SafeChest chest;
				
				chest = plugin.getChest(chestName);
				
				if (chest == null) {
					sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
					return true;
				}
				
				plugin.showInfo(sender, chest);
				
				return true;
			} else {
				
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "As you're not a player, you can only view chest info with \"/" + label + " info <ChestName>\".");
					return true;
				}
				
				// INFO carries no data because the right-clicked chest supplies the target.
				plugin.actions.put((Player)sender, new SafeChestAction(Type.INFO, null));
				sender.sendMessage(ChatColor.YELLOW + "You will recieve info on the next chest you right-click.");
				return true;
			}
		} else if (args[0].equals("remove") && args.length <= 2) {
			//remove
			
			if (args.length == 2) {

				String chestName;
				
				chestName = args[1];
				
				if (!plugin.hasPermissionOrWildcard(sender, "safechest.remove", chestName)) {
					sender.sendMessage(ChatColor.RED + "You do not have permission to remove that safechest.");
					return true;
				}
				
				SafeChest chest;
				
				chest = plugin.getChest(chestName);
				
				if (chest == null) {
					sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
					return true;
				}
				
				
				// The sender is passed along with the chest so the plugin can report the outcome
				// to them.
				plugin.remove(sender, chest);
				
				return true;
			} else {
			
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "As you're not a player, you can only delete safechests with \"/" + label + " remove <ChestName>\".");
					return true;
				}
				
				// DELETE also carries no data; the chest to remove comes from the right-click.
				plugin.actions.put((Player)sender, new SafeChestAction(Type.DELETE, null));
				sender.sendMessage(ChatColor.YELLOW + "You will remove the next chest you right-click.");
				return true;
			}
		} else if (args[0].equals("title") && (args.length == 2 || args.length == 3)) {
			//title
			
			if (args.length == 3) {
				
				String chestName;
				String title;
				
				chestName = args[1];
				title = args[2];
				
				SafeChest chest;
				
				chest = plugin.getChest(chestName);
				
				if (!plugin.hasPermissionOrWildcard(sender, "safechest.title", chestName)) {
					sender.sendMessage(ChatColor.RED + "You do not have permission to set the title of that safechest.");
					return true;
				}
				
				if (chest == null) {
					sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
					return true;
				}
				
				// The chest keeps the full title, while each open inventory gets it cut to 16
				// characters by InnerInventory.setTitle.
				chest.title = title;
				
				for (SafeChestInventory chestInventory : plugin.openChests) {
					// Matching is by object identity, so only inventories opened for this same
					// SafeChest instance are retitled.
					if (chestInventory.chest == chest) {
						chestInventory.setTitle(title);
					}
				}
				sender.sendMessage(ChatColor.YELLOW + "Title of chest \"" + chestName + "\" set to \"" + title + "\".");
				return true;
			} else {
			
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "As you're not a player, you can only set the title of safechests with \"/" + label + " title <ChestName> <title>\".");
					return true;
				}
				
				// In the two-argument form args[1] is the title, not a chest name.
				String title = args[1];
				
				plugin.actions.put((Player)sender, new SafeChestAction(Type.SETTITLE, title));
				sender.sendMessage(ChatColor.YELLOW + "You will set the title of the next chest you right-click to \"" + title + "\".");
				return true;
			}
		} else if (args[0].equals("list") && args.length == 1) {
			//list
			
			if (!sender.hasPermission("safechest.list")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to list safechests.");
				return true;
			}
			
			plugin.list(sender);
			return true;
			
		} else if (args[0].equals("open") && (args.length == 2 || args.length == 3)) {
			//open
			
			String chestName = args[1];

			if (!plugin.hasPermissionOrWildcard(sender, "safechest.remote", chestName)) {
				sender.sendMessage(ChatColor.RED + "You don't have permission to remotely open that chest.");
				return true;
			}
			
			SafeChest chest = plugin.getChest(chestName);
			
			if (chest == null) {
				sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
				return true;
			}
			
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "As you're not a player, you can't open safechests.");
				return true;
			}
			
			// The inventory is opened under the sender's own name unless a third argument names
			// another player; for example "/safechest open vault Steve" opens vault as Steve.
			String openAs = sender.getName();
			if (args.length == 3)
				openAs = args[2];
			
			// The sender is always the viewer; openAs only chooses whose inventory of the chest is
			// shown.
			plugin.open(chest, openAs, (Player)sender);
			return true;
		} else if (args[0].equals("openas") && args.length == 2) {
			//openas
			
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "As you're not a player, you can't open safechests.");
				return true;
			}
			
			String playerName = args[1];
			
			// The player name is stored exactly as typed; nothing here checks that such a player
			// exists.
			plugin.actions.put((Player)sender, new SafeChestAction(Type.OPENAS, playerName));
			sender.sendMessage(ChatColor.YELLOW + "You will open the next chest you right-click as \"" + playerName + "\".");
			return true;
		} else if (args[0].equals("cancel") && args.length == 1) {
			//cancel
			
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "As you're not a player, you can't have a pending right-click action, and therefore cannot cancel it.");
				return true;
			}
			
			SafeChestAction action;
			
			// Removing the entry both cancels the action and reports whether one was pending: a
			// null result means there was none.
			action = plugin.actions.remove(sender);
			
			if (action == null) {
				sender.sendMessage(ChatColor.YELLOW + "You have no pending right-click action.");
			} else {
				sender.sendMessage(ChatColor.YELLOW + "Pending right-click action cancelled.");
			}
			
			return true;
		} else if (args[0].equals("reload") && args.length == 1) {
			//reload
			
			if (!sender.hasPermission("safechest.reload")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to reload.");
				return true;
			}
			
			// Disabling before enabling makes the plugin go through its full shutdown and startup;
			// swapping the two calls would not reload it.
			Bukkit.getPluginManager().disablePlugin(plugin);
			Bukkit.getPluginManager().enablePlugin(plugin);
			
			sender.sendMessage(ChatColor.YELLOW + "Plugin reloaded.");
			
			return true;
		} else if (args[0].equals("blacklist") && args.length == 3) {
			//blacklist
			
			String chestName = args[1];
			
			if (!plugin.hasPermissionOrWildcard(sender, "safechest.blacklist", chestName)) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to blacklist on that chest.");
				return true;
			}
			
			SafeChest chest = plugin.getChest(chestName);
			
			if (chest == null) {
				sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
				return true;
			}
			
			// Declared as Integer rather than int so the later blacklist.remove(id) calls
			// remove(Object) and deletes the matching id value instead of the element at that
			// index.
			Integer id;
			
			try {
				id = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "\"" + args[2] + "\" isn't an item id.");
				return true;
			}
			
			// add appends even when the id is already listed, so an id blacklisted twice needs two
			// unblacklist commands to clear.
			chest.blacklist.add(id);

			sender.sendMessage(ChatColor.YELLOW + "Blacklisted id \"" + id + "\" on chest \"" + chest.name + "\".");
			return true;
		} else if (args[0].equals("unblacklist") && args.length == 3) {
			//unblacklist
			
			String chestName = args[1];
			
			if (!plugin.hasPermissionOrWildcard(sender, "safechest.unblacklist", chestName)) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to unblacklist on that chest.");
				return true;
			}
			
			SafeChest chest = plugin.getChest(chestName);
			
			if (chest == null) {
				sender.sendMessage(ChatColor.RED + "Chest by name \"" + chestName + "\" doesn't exist.");
				return true;
			}
			
			Integer id;
			
			try {
				id = Integer.parseInt(args[2]);
			} catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "\"" + args[2] + "\" isn't an item id.");
				return true;
			}
			
			// Removes only the first matching entry; for example "/safechest unblacklist vault 5"
			// removes one copy of id 5, not the element at index 5, and does nothing if 5 isn't
			// listed.
			chest.blacklist.remove(id);

			sender.sendMessage(ChatColor.YELLOW + "Unblacklisted id \"" + id + "\" on chest \"" + chest.name + "\".");
			return true;
		}
		
		// Returning false makes Bukkit show the command's usage text, which happens for unknown
		// subcommands and wrong argument counts.
		return false;
	}

}
