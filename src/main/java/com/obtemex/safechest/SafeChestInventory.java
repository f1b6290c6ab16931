/*
 * Backs a chest inventory opened under a given player name, acting as the Bukkit InventoryHolder
 * of its own CraftBukkit inventory. The inner inventory reports a custom title as its name,
 * starting as "SafeChest", and the holder records every player it is opened for.
 */
package com.obtemex.safechest;

import java.util.ArrayList;

import org.bukkit.craftbukkit.inventory.CraftInventoryCustom;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class SafeChestInventory implements InventoryHolder {

	public final SafeChest chest;
	public final String name;
	public final String playerName;
	public final InnerInventory inventory;
	public final ArrayList<Player> players;

	public SafeChestInventory(SafeChest chest, String playerName, int size) {
		this.chest = chest;
		this.name = chest.name;
		this.playerName = playerName;
		players = new ArrayList<Player>(5);
		inventory = new InnerInventory(this, size);
	}
	
	/**
	 * The player is recorded before the inventory is shown, so the players list includes everyone
	 * this holder has been opened for.
	 */
	public void open(Player player) {
		players.add(player);
		player.openInventory(inventory);
	}
	
	@Override
	public Inventory getInventory() {
		return inventory;
	}
	
	public void setTitle(String title) {
		inventory.setTitle(title);
	}
	
	public String getTitle() {
		return inventory.getTitle();
	}
	
	
	public class InnerInventory extends CraftInventoryCustom {
		
		private String title = "SafeChest";
		
		public InnerInventory(InventoryHolder owner, int size) {
			super(owner, size);
		}
		
		/**
		 * Titles longer than 16 characters are cut; for example "Guild Treasury Vault" (20
		 * characters) becomes "Guild Treasury V".
		 */
		public void setTitle(String title) {
			if (title.length() > 16)
				title = title.substring(0, 16);
			this.title = title;
		}
		/**
		 * Overriding getName is what makes the custom title the name reported for this inventory.
		 */
		@Override
		public String getName() {
			return title;
		}
		public String getTitle() {
			return title;
		}
	}

}
