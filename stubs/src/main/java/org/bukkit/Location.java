// Stand-in for the Bukkit API: a block position in a world.
package org.bukkit;

import java.util.Objects;

public class Location {
	
	private final World world;
	/**
	 * Only whole block coordinates are stored here, while Bukkit's Location holds doubles plus yaw
	 * and pitch.
	 */
	private final int x, y, z;
	
	public Location(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public World getWorld() {
		return world;
	}
	
	public int getBlockX() {
		return x;
	}
	
	public int getBlockY() {
		return y;
	}
	
	public int getBlockZ() {
		return z;
	}
	
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Location))
			return false;
		Location other = (Location) object;
		return world == other.world && x == other.x && y == other.y && z == other.z;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}

}
