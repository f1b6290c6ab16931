// Stand-in for the Bukkit API: an enchantment, one object for each id.
package org.bukkit.enchantments;

import java.util.HashMap;

public class Enchantment {
	
	private static final HashMap<Integer, Enchantment> byId = new HashMap<Integer, Enchantment>();
	
	private final int id;
	
	private Enchantment(int id) {
		this.id = id;
	}
	
	public static Enchantment getById(int id) {
		return byId.computeIfAbsent(id, Enchantment::new);
	}
	
	public int getId() {
		return id;
	}

}
