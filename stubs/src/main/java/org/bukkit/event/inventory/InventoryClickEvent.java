// Stand-in for the Bukkit API: a click on a slot of an open window; raw slots below the top inventory's size
// are its own, the rest the player's.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	
	private final Inventory inventory;
	private final HumanEntity who;
	private final int rawSlot;
	private final ItemStack current;
	private final ItemStack cursor;
	private final boolean shift;
	
	public InventoryClickEvent(Inventory inventory, HumanEntity who, int rawSlot, ItemStack current, ItemStack cursor, boolean shift) {
		this.inventory = inventory;
		this.who = who;
		this.rawSlot = rawSlot;
		this.current = current;
		this.cursor = cursor;
		this.shift = shift;
	}
	
	public Inventory getInventory() {
		return inventory;
	}
	
	public HumanEntity getWhoClicked() {
		return who;
	}
	
	public int getRawSlot() {
		return rawSlot;
	}
	
	public ItemStack getCurrentItem() {
		return current;
	}
	
	public ItemStack getCursor() {
		return cursor;
	}
	
	public boolean isShiftClick() {
		return shift;
	}

}
