/*
 * Holds one named virtual chest: its inventory size, a display title defaulting to "SafeChest",
 * the world locations pointing at it, and blacklisted item ids.
 */
package com.obtemex.safechest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class SafeChest {

	public String name;
	public String title;
	public int size;
	public ArrayList<Location> locations;
	public List<Integer> blacklist;

	
	public SafeChest(String name, int size) {
		this.name = name;
		this.title = "SafeChest";
		this.size = size;
		locations = new ArrayList<Location>(3);
		blacklist = new ArrayList<Integer>(16);
	}
	

}
