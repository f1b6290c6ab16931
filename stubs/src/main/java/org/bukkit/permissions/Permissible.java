// Stand-in for the Bukkit API: whoever holds permissions.
package org.bukkit.permissions;

public interface Permissible {
	
	boolean hasPermission(String name);
	
	boolean hasPermission(Permission permission);

}
