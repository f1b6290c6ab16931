// Stand-in for the Bukkit API: an event the server hands to the listeners; a cancelled one is not carried out.
package org.bukkit.event;

public abstract class Event {
	
	private boolean cancelled;
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
