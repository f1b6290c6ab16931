// Stand-in for the CraftBukkit server's inventory of a given size that a plug-in owns.
package org.bukkit.craftbukkit.inventory;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventoryCustom implements Inventory {
	
	private final InventoryHolder owner;
	private ItemStack[] items;
	
	public CraftInventoryCustom(InventoryHolder owner, int size) {
		this.owner = owner;
		items = new ItemStack[size];
	}
	
	@Override
	public InventoryHolder getHolder() {
		return owner;
	}
	
	@Override
	public int getSize() {
		return items.length;
	}
	
	@Override
	public int getMaxStackSize() {
		return 64;
	}
	
	@Override
	public ItemStack[] getContents() {
		return items.clone();
	}
	
	@Override
	public void setContents(ItemStack[] items) {
		// An array longer than the inventory is cut short here, while CraftBukkit throws
		// IllegalArgumentException.
		this.items = Arrays.copyOf(items, this.items.length);
	}
	
	@Override
	public String getName() {
		return "Chest";
	}

}
