// Stand-in for the Bukkit API: the slots of a window; getName() is its title.
package org.bukkit.inventory;

public interface Inventory {
	
	InventoryHolder getHolder();
	
	int getSize();
	
	int getMaxStackSize();
	
	ItemStack[] getContents();
	
	void setContents(ItemStack[] items);
	
	String getName();

}
