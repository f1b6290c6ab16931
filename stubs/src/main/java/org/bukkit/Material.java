// Stand-in for the Bukkit API: the block types that a click can name.
package org.bukkit;

public enum Material {
	CHEST, STONE,
}
