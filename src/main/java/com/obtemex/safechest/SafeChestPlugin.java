/*
 * Keeps named virtual chests tied to chest blocks, with a separate item inventory for each chest
 * and each player name, stored on disk. onEnable rebuilds chests and the chestMap of "world.x.y.z"
 * keys from the "chests" config section, and onDisable writes them back. A right-click on a mapped
 * block either finishes the one pending action queued for that player in actions, or checks
 * permissions and opens that player's inventory. Loaded inventories are shared through openChests
 * until check saves and drops them: check runs on the repeating task when they have no viewers,
 * and on disable for all of them. Clicks inside an opened chest are filtered by put and take
 * permissions and by a per-chest blacklist of item type ids.
 */
package com.obtemex.safechest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object serves as the plugin, the repeating task whose run calls check, and the event
 * listener; onEnable registers it in the last two roles.
 */
public class SafeChestPlugin extends JavaPlugin implements Runnable, Listener {

  /**
   * Defined chests in load order; getChest searches it by name and onDisable saves each one.
   */
  public ArrayList<SafeChest> chests;
  /**
   * Inventories currently held in memory; loadOrCreate returns an existing entry for the same
   * chest and player name before adding one, so each pair has at most one shared instance.
   */
  public ArrayList<SafeChestInventory> openChests;
  /**
   * Maps a block key such as "world.10.64.-5" to its chest; several keys may point to one chest,
   * and onDisable rebuilds each chest's saved locations from this map.
   */
  public HashMap<String, SafeChest> chestMap;
  /**
   * The pending action for each player, removed by that player's next right-click on a chest
   * block.
   */
  public HashMap<Player, SafeChestAction> actions;
  /**
   * Holds one subfolder per chest name, with one "<player>.dat" file per player.
   */
  public File inventories;
  /**
   * remove moves a deleted chest's inventory folder here.
   */
  public File backups;

  public void onEnable() {
    this.openChests = new ArrayList<SafeChestInventory>(128);
    this.chests = new ArrayList<SafeChest>(128);
    this.chestMap = new HashMap<String, SafeChest>();
    this.actions = new HashMap<Player, SafeChestAction>(5);
    this.inventories = new File(this.getDataFolder(), "inventories");
    this.backups = new File(this.getDataFolder(), "backupinventories");
    this.inventories.mkdirs();
    this.backups.mkdirs();
    // 3600 ticks of delay and period; each run calls check(false), which saves and unloads
    // inventories nobody is viewing.
    Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this, 60 * 60, 60 * 60);
    Bukkit.getPluginCommand("safechest").setExecutor(new SafeChestCommandHandler(this));
    Bukkit.getPluginManager().registerEvents(this, this);
    FileConfiguration config = this.getConfig();
    ConfigurationSection chestsSection = config.getConfigurationSection("chests");
    // With no section there are no chests, but the command executor, task and listeners are
    // already registered.
    if (chestsSection == null) return;
    for (String chestName : chestsSection.getKeys(false)) {
      ConfigurationSection chestSection = chestsSection.getConfigurationSection(chestName);
      // A missing title reads as null; a missing blacklist reads as an empty list.
      SafeChest chest = new SafeChest(chestName, chestSection.getInt("size"));
      this.chests.add(chest);
      chest.title = chestSection.getString("title");
      chest.blacklist = chestSection.getIntegerList("blacklist");
      List<String> locations = chestSection.getStringList("locations");
      for (String locationString : locations) {
        // The config string is used verbatim as the key, so it must match the format built in
        // onPlayerInteract.
        this.chestMap.put(locationString, chest);
        // "world.10.64.-5" splits into world name "world" and block coordinates 10, 64 and -5.
        String[] parts = locationString.split("\\.");
        chest.locations.add(new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]),
            Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
      }

    }
  }

  public void onDisable() {
    // Closes every viewer and saves and unloads every loaded inventory before the config is
    // written.
    this.check(true);
    FileConfiguration config = this.getConfig();
    // createSection replaces the old "chests" section, so chests removed while running are not
    // written back.
    ConfigurationSection chestsSection = config.createSection("chests");
    for (SafeChest chest : this.chests) {
      ConfigurationSection chestSection = chestsSection.createSection(chest.name);
      chestSection.set("size", chest.size);
      chestSection.set("title", chest.title);
      chestSection.set("blacklist", chest.blacklist);
      ArrayList<String> locations = new ArrayList<String>(16);
      for (String locationString : this.chestMap.keySet()) {
        // Only keys still mapped to this chest are saved, so a block removed with DELETE drops out
        // of the config.
        if (this.chestMap.get(locationString).equals(chest)) locations.add(locationString);
      }
      chestSection.set("locations", locations);
    }
    this.saveConfig();
  }

  // Handler to open the SafeChest GUI and interact with the /safechest command.
  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
  public void onPlayerInteract(PlayerInteractEvent event) {
    // Only right-clicks on a block pass, so getClickedBlock has a block to return.
    if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
    Block block = event.getClickedBlock();
    if (block.getType() != Material.CHEST) return;
    Player player = event.getPlayer();

    // The action is taken out on any right-click of a chest block, even if that block turns out
    // not to be a safechest.
    SafeChestAction action = this.actions.remove(player);
    Location location = block.getLocation();
    // Same "world.x.y.z" form as the config keys, e.g. "world.10.64.-5".
    String locString = location.getWorld().getName() + "." + location.getBlockX() + "." + location.getBlockY() + "."
        + location.getBlockZ();

    // For the four command actions the event is cancelled first so the vanilla chest never opens;
    // OPENAS is not handled here and falls through to the opening code below.
    if (action != null) { // SafeChest Command
      event.setCancelled(true);
      if (action.type == SafeChestAction.Type.ADD) {
        // The block goes into the lookup map and into the chest's own location list, which INFO
        // prints and DELETE counts down.
        this.chestMap.put(locString, (SafeChest) action.data);
        ((SafeChest) action.data).locations.add(location);
        player.sendMessage(ChatColor.YELLOW + "Added chest to \"" + ((SafeChest) action.data).name + "\"");
        return;
      } else if (action.type == SafeChestAction.Type.INFO) {
        SafeChest chest = this.chestMap.get(locString);
        if (chest == null) {
          player.sendMessage(ChatColor.RED + "That's not a safechest.");
          return;
        }
        if (!this.hasPermissionOrWildcard(player, "safechest.info", chest.name)) {
          player.sendMessage(ChatColor.RED + "You do not have permission to get info on that safechest.");
          return;
        }
        this.showInfo(player, chest);
        return;
      } else if (action.type == SafeChestAction.Type.SETTITLE) {
        SafeChest chest = this.chestMap.get(locString);
        if (chest == null) {
          player.sendMessage(ChatColor.RED + "That's not a safechest.");
          return;
        }
        if (!this.hasPermissionOrWildcard(player, "safechest.title", chest.name)) {
          player.sendMessage(ChatColor.RED + "You do not have permission to set the title of that safechest.");
          return;
        }
        chest.title = (String) action.data;
        // Loaded inventories of this chest get the new title straight away.
        for (SafeChestInventory chestInventory : this.openChests)
          if (chestInventory.chest == chest) chestInventory.setTitle(chest.title);
        player.sendMessage(ChatColor.YELLOW + "Title of chest \"" + chest.name + "\" set to \"" + chest.title + "\".");
        return;
      } else if (action.type == SafeChestAction.Type.DELETE) {
        SafeChest chest = this.chestMap.get(locString);
        if (chest == null) {
          player.sendMessage(ChatColor.RED + "That's not a safechest.");
          return;
        }
        if (!this.hasPermissionOrWildcard(player, "safechest.remove", chest.name)) {
          player.sendMessage(ChatColor.RED + "You do not have permission to remove that safechest.");
          return;
        }
        // Location equality compares world and coordinates, so the clicked block's location
        // matches the one stored when it was added.
        chest.locations.remove(location);
        this.chestMap.remove(locString);
        // Removing the last block deletes the whole chest and moves its inventory files to the
        // backups folder.
        if (chest.locations.isEmpty()) {
          this.remove(player, chest);
        } else {
          player.sendMessage(ChatColor.YELLOW + "This chest is no longer part of the safechest \"" + chest.name
              + "\". " + chest.locations.size() + " chests remain as part of this safechest.");
        }
        return;
      }
    }
    SafeChest chest = this.chestMap.get(locString);
    if (chest == null) return;
    String openingAs = player.getName();
    // For OPENAS the action data is the name of the player whose inventory is opened instead of
    // the clicker's own.
    if (action != null && action.type == SafeChestAction.Type.OPENAS) openingAs = (String) action.data;
    // Cancelled so that only the virtual inventory opens, not the block's own contents.
    event.setCancelled(true);
    this.open(chest, openingAs, player);

  }

  /**
   * Registers the permission on first use so that later calls can attach parents to the same
   * object.
   */
  public Permission getPermission(String permName) {
    PluginManager pm = Bukkit.getPluginManager();
    Permission permission = pm.getPermission(permName);
    if (permission == null) {
      permission = new Permission(permName);
      pm.addPermission(permission);
    }
    return permission;
  }

  /**
   * E.g. base "safechest.open" and chest "vault" check "safechest.open.vault", which a grant of
   * "safechest.open.*" also satisfies through the added parent.
   */
  public boolean hasPermissionOrWildcard(Permissible permissible, String base, String specific) {
    Permission permission = this.getPermission(base + "." + specific);
    permission.addParent(base + ".*", true);
    return permissible.hasPermission(permission);
  }

  public boolean canOpen(String chestName, Player player, String openAs) {
    // Opening one's own inventory needs only the per-chest open permission.
    if (player.getName().equals(openAs)) {
      // Check chest permission
      if (this.hasPermissionOrWildcard(player, "safechest.open", chestName)) return true;
      player.sendMessage(ChatColor.RED + "You do not have permission to open that safe chest.");
      return false;
    }
    // E.g. chest "vault" opened as "Steve" checks "safechest.openas.vault.Steve", which is also
    // granted by "safechest.openas.vault.*", "safechest.openas.*.Steve" or "safechest.openas.*".
    Permission perm = this.getPermission("safechest.openas." + chestName + "." + openAs);
    perm.addParent("safechest.openas." + chestName + ".*", true);
    perm.addParent("safechest.openas.*." + openAs, true);
    perm.addParent("safechest.openas.*", true);
    if (!player.hasPermission(perm)) {
      player.sendMessage(ChatColor.RED + "You do not have permission to open that safechest as that player.");
      return false;
    }
    return true;
  }

  public void open(SafeChest chest, String openAs, Player player) {
    // The permission is checked first, so a refused player never causes a file to be loaded.
    if (!this.canOpen(chest.name, player, openAs))
      return;
    // The match is on chest and target name, not on the viewer, so everyone opening the same
    // player's inventory shares one instance.
    for (SafeChestInventory chestInventory : this.openChests)
      if (chestInventory.chest.equals(chest) && chestInventory.playerName.equals(openAs)) {
        // If the chest is already open by another player then just open
        // it and we are done.
        chestInventory.open(player);
        return;
      }
    SafeChestInventory inventory;
    try {
      inventory = this.loadOrCreate(chest, openAs);
    } catch (IOException e) {
      player.sendMessage(ChatColor.RED + "There was an error loading that safe chest.");
      e.printStackTrace();
      return;
    }
    inventory.open(player);
  }

  /**
   * Gives back the loaded instance if there is one, otherwise a new empty one if no file exists,
   * otherwise one decoded from the file; new instances are added to openChests. Permissions are
   * not checked here.
   */
  public SafeChestInventory loadOrCreate(SafeChest chest, String player) throws IOException {
    // First see if the chest is already open
    for (SafeChestInventory chestInventory : this.openChests) {
      if (chestInventory.chest.equals(chest) && chestInventory.playerName.equals(player)) return chestInventory;
    }

    // If we didn't see that it was open, then load it
    File chestFolder = new File(this.inventories, chest.name);
    // The chest folder is created even when nothing will be read from it.
    chestFolder.mkdirs();
    File inventoryFile = new File(chestFolder, player + ".dat");

    // If the data file doesn't exist, create a new empty one
    if (!inventoryFile.isFile()) {
      SafeChestInventory created = new SafeChestInventory(chest, player, chest.size);
      created.setTitle(chest.title);
      this.openChests.add(created);
      return created;
    }

    // The file exists, read from it
    DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inventoryFile)));
    try {
      int size = in.readInt();
      // The slot count comes from the file, not from chest.size, so a stored inventory keeps the
      // size it was saved with.
      SafeChestInventory loaded = new SafeChestInventory(chest, player, size);
      ItemStack[] stacks = new ItemStack[size];
      for (int i = 0; i < size; i++) {
        if (in.readBoolean()) {
          // The reads follow the order that save writes: type, amount, durability, data.
          CraftItemStack stack = new CraftItemStack(in.readInt(), in.readInt(), in.readShort(), in.readByte());
          int enchantmentCount = in.readShort();
          for (int enchantmentNumber = 0; enchantmentNumber < enchantmentCount; enchantmentNumber++) {
            Enchantment enchantment = Enchantment.getById(in.readInt());
            int level = in.readInt();
            stack.addEnchantment(enchantment, level);
          }
          stacks[i] = stack;
        }
      }
      loaded.setTitle(chest.title);
      loaded.inventory.setContents(stacks);
      this.openChests.add(loaded);
      return loaded;
    } finally {
      // The stream is closed even when a truncated file throws, and the IOException reaches open,
      // which reports it to the player.
      in.close();
    }
  }

  public void save(SafeChestInventory inventory) throws IOException {
    // The folder comes from inventory.name and the file from playerName, the same path
    // loadOrCreate reads.
    File chestFolder = new File(this.inventories, inventory.name);
    chestFolder.mkdirs();
    File inventoryFile = new File(chestFolder, inventory.playerName + ".dat");
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(inventoryFile)));
    ItemStack[] stacks = inventory.inventory.getContents();
    // The slot count is written before the emptiness check; an empty inventory then has its file
    // deleted.
    out.writeInt(stacks.length);
    boolean isEmpty = true;
    for (int i = 0; i < stacks.length; i++) {
      ItemStack stack = stacks[i];
      // Null slots and air (type id 0) count as empty; the scan stops at the first real item.
      if (stack == null || stack.getTypeId() == 0) continue;
      isEmpty = false;
      break;
    }
    if (isEmpty) {
      // The stream is closed before deleting so the file is not held open.
      out.close();
      inventoryFile.delete();
      return;
    }
    for (int i = 0; i < stacks.length; i++) {
      ItemStack stack = stacks[i];
      if (stack == null || stack.getTypeId() == 0) {
        out.writeBoolean(false);
      } else {
        out.writeBoolean(true);
        out.writeInt(stack.getTypeId());
        out.writeInt(stack.getAmount());
        out.writeShort(stack.getDurability());
        // The byte of material data, read back by loadOrCreate as the fourth constructor argument.
        out.writeByte(stack.getData().getData());

        Set<Enchantment> enchantments = stack.getEnchantments().keySet();
        // Written as a short to match the readShort in loadOrCreate.
        out.writeShort(enchantments.size());
        for (Enchantment enchantment : enchantments) {
          out.writeInt(enchantment.getId());
          out.writeInt(stack.getEnchantments().get(enchantment));
        }
      }
    }
    out.close();
  }

  /**
   * HIGH priority with ignoreCancelled, so clicks that are already cancelled are skipped.
   */
  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onInventoryClick(InventoryClickEvent event) {
    Inventory inventory = event.getInventory();
    InventoryHolder holder = inventory.getHolder();
    if (holder instanceof SafeChestInventory) {
      SafeChestInventory chestInventory = (SafeChestInventory) holder;
      int rawSlot = event.getRawSlot();
      // A negative raw slot is a click outside the window, which cannot move items in the chest.
      if (rawSlot < 0)
        return;

      ItemStack clicked = event.getCurrentItem();
      ItemStack held = event.getCursor();

      // Air and zero-amount stacks are treated like empty slots, so the cases below only compare
      // real items.
      if (clicked == null || clicked.getTypeId() == 0 || clicked.getAmount() == 0)
        clicked = null;
      if (held == null || held.getTypeId() == 0 || held.getAmount() == 0)
        held = null;

      boolean taking, giving;
      // Raw slots below the top inventory's size are chest slots; higher ones belong to the
      // player's own inventory.
      if (rawSlot < event.getInventory().getSize()) {
        // Shift-clicking a chest slot moves its items out, so only take is needed.
        if (event.isShiftClick()) {
          taking = true;
          giving = false;
        } else if (clicked == null) {
          taking = false;
          if (held == null) {
            giving = false;
          } else {
            ItemStack toGive = event.getCursor();
            if (toGive != null) {
              int id = toGive.getTypeId();
              if (chestInventory.chest.blacklist.contains(id)) {
                event.setCancelled(true);
                return;
              }
            }
            giving = true;
          }
        } else if (held == null) {
          giving = false;
          taking = true;
        } else if (clicked.getTypeId() == held.getTypeId() && clicked.getData().getData() == held.getData().getData()) {
          int maxSize = inventory.getMaxStackSize();
          maxSize = Math.min(maxSize, clicked.getMaxStackSize());
          if (maxSize == -1) {
            event.setCancelled(true);
            return;
          }
          taking = false;
          // E.g. 10 in the slot with a limit of 64 leaves room, so it counts as giving; at 64
          // nothing can move, so neither permission is checked.
          if (clicked.getAmount() < maxSize) {
            // Check the blacklist
            ItemStack toGive = event.getCursor();
            if (toGive != null) {
              int id = toGive.getTypeId();
              // A blacklisted type cancels the click here but still goes on to the permission
              // checks, which can only cancel as well.
              if (chestInventory.chest.blacklist.contains(id)) {
                event.setCancelled(true);
              }
            }
            giving = true;
          } else
            giving = false;
        } else {
          // Check the blacklist
          ItemStack toGive = event.getCursor();
          if (toGive != null) {
            int id = toGive.getTypeId();
            if (chestInventory.chest.blacklist.contains(id)) {
              event.setCancelled(true);
            }
          }
          giving = true;
          taking = true;
        }
      } else {
        // Shift-clicking in the player's inventory pushes the clicked stack into the chest, so the
        // blacklist is checked on the clicked item.
        if (event.isShiftClick()) {
          if (clicked != null) {
            int id = clicked.getTypeId();
            if (chestInventory.chest.blacklist.contains(id)) {
              event.setCancelled(true);
            }
          }
          taking = false;
          giving = true;
        } else {
          // Other clicks in the player's own inventory do not touch the chest.
          taking = false;
          giving = false;
        }
      }
      HumanEntity player = event.getWhoClicked();
      // Take is checked before put, so a swap is cancelled if either permission is missing.
      if (taking && !this.hasPermissionOrWildcard(player, "safechest.take", chestInventory.name)) {
        event.setCancelled(true);
      } else if (giving && !this.hasPermissionOrWildcard(player, "safechest.put", chestInventory.name)) {
        event.setCancelled(true);
      }
    }
  }

  /**
   * MONITOR only watches; removing the viewer lets the next check save and unload an inventory
   * nobody is looking at.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onInventoryClose(InventoryCloseEvent event) {
    InventoryHolder holder = event.getInventory().getHolder();
    if (holder instanceof SafeChestInventory) {
      SafeChestInventory chestInventory = (SafeChestInventory) holder;
      HumanEntity entity = event.getPlayer();
      if (entity instanceof Player) {
        Player player = (Player) entity;
        chestInventory.players.remove(player);
      }
    }
  }

  /**
   * check(false) saves and unloads only inventories with no viewers; check(true) first closes them
   * for every viewer. A failed save keeps the inventory loaded so a later run can try again.
   */
  public void check(boolean closeInUse) {
    for (Iterator<SafeChestInventory> iterator = this.openChests.iterator(); iterator.hasNext();) {
      SafeChestInventory chestInventory = iterator.next();
      if (chestInventory.players.size() == 0 || closeInUse) {
        for (Player player : chestInventory.players) {
          player.closeInventory();
        }
        // Cleared after the loop, so the viewer set is empty whatever the close events did.
        chestInventory.players.clear();
        try {
          this.save(chestInventory);
          iterator.remove();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Exact, case-sensitive match on the name; returns null when no chest matches.
   */
  public SafeChest getChest(String name) {
    for (SafeChest chest : this.chests) {
      if (chest.name.equals(name)) return chest;
    }
    return null;
  }

  @Override
  public void run() {
    this.check(false);
  }

  public void showHeader(CommandSender sender, SafeChest chest) {
    sender.sendMessage(ChatColor.YELLOW + "[Chest: " + chest.name + ", Title: " + chest.title + ", Size: " + chest.size
        + "]");
  }

  public void showInfo(CommandSender sender, SafeChest chest) {
    this.showHeader(sender, chest);
    sender.sendMessage(ChatColor.YELLOW + "Locations (" + chest.locations.size() + ")");
    for (Location location : chest.locations) {
      sender.sendMessage(ChatColor.YELLOW + "[" + location.getWorld().getName() + ":" + location.getBlockX() + ","
          + location.getBlockY() + "," + location.getBlockZ() + "]");
    }
    File chestFolder = new File(this.inventories, chest.name);
    String[] chestUsers;
    // A chest that was never saved has no folder, so it lists no file users.
    if (!chestFolder.isDirectory()) {
      chestUsers = new String[0];
    } else {
      chestUsers = chestFolder.list();
    }

    ArrayList<String> userList = new ArrayList<String>(chestUsers.length + 16);
    for (String chestUser : chestUsers) {
      // Cuts the four-character ".dat" ending, e.g. "Steve.dat" becomes "Steve".
      userList.add(chestUser.substring(0, chestUser.length() - 4));
    }

    for (SafeChestInventory inventory : this.openChests) {
      if (!inventory.chest.equals(chest)) continue;
      // A player whose inventory is loaded and also has a file is listed once.
      if (userList.contains(inventory.playerName)) continue;
      userList.add(inventory.playerName);
    }

    sender.sendMessage(ChatColor.YELLOW + "Users (" + userList.size() + ")");
    if (userList.size() > 0) {
      String chestUserString = ChatColor.YELLOW + "[";
      for (String chestUser : userList) {
        chestUserString += chestUser + ",";
      }
      // Drops the trailing comma, e.g. "[Steve,Alex," becomes "[Steve,Alex]".
      chestUserString = chestUserString.substring(0, chestUserString.length() - 1) + "]";
      sender.sendMessage(chestUserString);
    } else {
      sender.sendMessage(ChatColor.YELLOW + "[]");
    }
  }

  public void list(CommandSender sender) {
    sender.sendMessage(ChatColor.YELLOW + "SafeChests (" + this.chests.size() + ")");
    if (this.chests.size() > 0) {
      for (SafeChest chest : this.chests) {
        this.showHeader(sender, chest);
      }
    }
  }

  /**
   * Drops the chest from the list and from every location key, saves and unloads its loaded
   * inventories, then moves its folder into backups.
   */
  public void remove(CommandSender sender, SafeChest chest) {
    this.chests.remove(chest);

    // Remove the chest from the location HashMap
    Iterator<String> chestLocation = this.chestMap.keySet().iterator();
    String locationString;
    while (chestLocation.hasNext()) {
      locationString = chestLocation.next();
      // Removing through the iterator avoids a ConcurrentModificationException while the keys are
      // walked.
      if (this.chestMap.get(locationString).equals(chest))
        chestLocation.remove();
    }
    // Close all open inventories of the chest for their players, save them and unload them, so the
    // backup holds their latest contents and nothing writes them back under inventories.
    Iterator<SafeChestInventory> openInventories = this.openChests.iterator();
    SafeChestInventory inventory;
    while (openInventories.hasNext()) {
      inventory = openInventories.next();
      if (inventory.chest.equals(chest)) {
        for (Player player : inventory.players) {
          player.closeInventory();
        }
        try {
          this.save(inventory);
        } catch (IOException e) {
          e.printStackTrace();
        }
        openInventories.remove();
      }
    }
    File chestFolder = new File(this.inventories, chest.name); 
    File backupFolder;
    for (int num = 0; num < 100; num++) {  // Gives up after 100 tries to find an unused backup folder.
    	// The first backup of "vault" goes to "vault", later ones to "vault.1", "vault.2" and so
    	// on.
    	if(num == 0) backupFolder = new File(this.backups, chest.name);
    	else backupFolder = new File(this.backups, chest.name + "." + num);
    	if(!backupFolder.exists()){
    		chestFolder.renameTo(backupFolder);
    		break;    		
    	}
    }
    // The message is sent whether or not a backup folder was found.
    sender.sendMessage(ChatColor.YELLOW + "SafeChest \"" + chest.name + "\" has been deleted and placed in backup.");
  }

}
