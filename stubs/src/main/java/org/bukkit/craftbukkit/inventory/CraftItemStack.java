// Stand-in for the CraftBukkit server's item stack.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftItemStack extends ItemStack {
	
	public CraftItemStack(int type, int amount, short durability, byte data) {
		super(type, amount, durability, data);
	}

}
