// Stand-in for the Bukkit API: whoever clicks in or closes a window.
package org.bukkit.entity;

import org.bukkit.permissions.Permissible;

public interface HumanEntity extends Permissible {

}
