// Stand-in for the Bukkit API: a stack of items by type id, with durability, data byte and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.material.MaterialData;

public class ItemStack {
	
	private final int type;
	private int amount;
	private final short durability;
	private final byte data;
	private final HashMap<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
	
	public ItemStack(int type, int amount, short durability, byte data) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
		this.data = data;
	}
	
	public int getTypeId() {
		return type;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public short getDurability() {
		return durability;
	}
	
	public MaterialData getData() {
		return new MaterialData(data);
	}
	
	public Map<Enchantment, Integer> getEnchantments() {
		return enchantments;
	}
	
	// The stand-in knows no item's own limit, so every type stacks to 64.
	public int getMaxStackSize() {
		return 64;
	}
	
	public void addEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

}
