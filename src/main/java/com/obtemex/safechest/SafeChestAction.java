/*
 * Pairs a pending action kind with its payload, such as a chest, a title or a player name.
 */
package com.obtemex.safechest;

public class SafeChestAction {


	public final Type type;
	public final Object data;
	
	public enum Type {
		INFO, ADD, DELETE, SETTITLE, OPENAS,
	}

	public SafeChestAction(Type type, Object data) {
		this.type = type;
		this.data = data;
	}
	
	
}
