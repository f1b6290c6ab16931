/*
 * Drives SafeChestPlugin through StandInServer by feeding it console lines and reading back what
 * they print. Each test then checks the text for fragments, or looks at the players' open windows
 * and the files under plugins/SafeChest. A new server is built on a fresh JUnit temporary folder
 * before every test, so nothing carries from one test to the next. restart stops the server and
 * builds another on the same folder, which shows what survives on disk. Many tests begin with
 * vault, which leaves one chest mapped to one block.
 */
package com.obtemex.safechest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Each job of the plug-in, driven by console lines through the stand-in server in a temporary server folder.
class SafeChestTest {
	
	/**
	 * JUnit gives each test a new empty folder, so the plugin's files start out empty.
	 */
	@TempDir
	File folder;
	/**
	 * One buffer serves every server instance, including the one built by restart; run clears it
	 * before each batch.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;
	
	@BeforeEach
	void start() throws Exception {
		server = new StandInServer(folder, new PrintStream(output, true));
	}
	
	/**
	 * The stop comes before the new start, so the files checked after a restart are whatever the
	 * old server left on stop.
	 */
	void restart() throws Exception {
		server.stop();
		start();
	}
	
	/**
	 * The buffer is reset first, so the result holds only the text printed by these lines.
	 * reloadSavesAndRegistersOnce depends on this when it counts matches.
	 */
	String run(String... lines) {
		output.reset();
		for (String line : lines)
			server.line(line);
		return output.toString();
	}
	
	/**
	 * Each fragment is a plain substring check, so order and other text don't matter. A failure
	 * message shows the whole output.
	 */
	static void expect(String output, String... parts) {
		for (String part : parts)
			assertTrue(output.contains(part), "\"" + part + "\" not in:\n" + output);
	}
	
	/**
	 * The path is relative to plugins/SafeChest in the test folder, as in
	 * file("inventories/vault/Steve.dat").
	 */
	File file(String path) {
		return new File(folder, "plugins/SafeChest/" + path);
	}
	
	/**
	 * Reads server.plugin at each call, so after a restart it returns the new instance.
	 */
	SafeChestPlugin plugin() {
		return (SafeChestPlugin) server.plugin;
	}
	
	/**
	 * Gives null when the player has no window open. Otherwise the window's holder is cast, which
	 * throws ClassCastException if the holder is not a SafeChestInventory.
	 */
	SafeChestInventory window(String player) {
		return server.player(player).window == null ? null : (SafeChestInventory) server.player(player).window.getHolder();
	}
	
	// Steve, an op, makes "vault" and maps the block at world 1 64 1 to it.
	void vault() {
		expect(run("op Steve", "as Steve sc create vault", "click Steve world 1 64 1"), "Added chest to \"vault\"");
	}
	
	@Test
	void startLoadsWhatStopWrote() throws Exception {
		vault();
		// The click opens vault for Steve. Shift-clicking raw slot 27, his first own slot in a
		// 27-slot chest, moves the five id 3 items into chest slot 0.
		run("sc create small 9", "sc title small Gold", "sc blacklist small 1", "click Steve world 1 64 1", "give Steve 3 5",
				"slot Steve 27 shift");
		// Steve never closed the window, so the dat file asserted next was written by the stop.
		restart();
		assertTrue(file("inventories/vault/Steve.dat").isFile());
		expect(run("sc list", "sc info vault", "op Steve", "click Steve world 1 64 1", "look Steve"),
				"[Chest: small, Title: Gold, Size: 9]", "[world:1,64,1]", "slot 0: id 3 x5");
		// In small, which has 9 slots, raw slot 9 is Steve's first own slot, so this shift-click
		// tries to put the blacklisted id 1 in.
		expect(run("close Steve", "as Steve sc open small", "give Steve 1 1", "slot Steve 9 shift"), "click was cancelled");
	}
	
	@Test
	void helpNeedsItsPermission() {
		expect(run("sc"), "CONSOLE: SafeChest Help:", "CONSOLE: /safechest reload");
		// Alex has no node set and is not op, so Player.hasPermission denies him.
		expect(run("as Alex sc help"), "Alex: You do not have permission to get help on safechest.");
	}
	
	@Test
	void createMakesAChestAndMapsTheNextBlock() {
		expect(run("sc create vault"), "Chest created with name \"vault\".");
		// A name that exists is refused even with a different size.
		expect(run("sc create vault 9"), "Chest by name \"vault\" already exists.");
		expect(run("sc create other big"), "\"big\" is not a valid chest size.");
		// Created by a player, the chest waits for a click, and that click maps the clicked block.
		expect(run("op Steve", "as Steve sc create other 9", "click Steve world 1 64 1"), "Added chest to \"other\"");
		// Once the block is mapped, clicking it opens the chest, at the 9 slots asked for.
		run("click Steve world 1 64 1");
		assertEquals("other", window("Steve").name);
		assertEquals(9, server.player("Steve").window.getSize());
	}
	
	@Test
	void addMapsAnotherBlock() {
		vault();
		expect(run("as Steve sc add nothing"), "Chest by name \"nothing\" doesn't exist.");
		// The console cannot click a block, so add is refused to it.
		expect(run("sc add vault"), "You must be a player to add a chest location.");
		expect(run("as Steve sc add vault", "click Steve world 2 64 2"), "Added chest to \"vault\"");
		run("click Steve world 2 64 2");
		assertEquals("vault", window("Steve").name);
	}
	
	@Test
	void infoShowsLocationsAndUsers() throws Exception {
		vault();
		run("as Steve sc add vault", "click Steve world 2 64 2", "click Steve world 1 64 1");
		// Alex never opens the chest, so he appears in Users only through this empty file.
		file("inventories/vault/Alex.dat").createNewFile();
		expect(run("sc info vault"), "[Chest: vault, Title: SafeChest, Size: 27]", "Locations (2)", "[world:1,64,1]",
				"[world:2,64,2]", "Users (2)", "[Alex,Steve]");
		restart();
		// After a restart, info with no name waits for a click, and the block at 2 64 2 still
		// lists both locations.
		expect(run("op Steve", "as Steve sc info", "click Steve world 2 64 2"), "Locations (2)", "[world:1,64,1]");
		expect(run("as Steve sc info", "click Steve world 9 64 9"), "That's not a safechest.");
	}
	
	@Test
	void removeByNameMovesInventoriesToBackup() throws Exception {
		vault();
		run("click Steve world 1 64 1", "give Steve 3 5", "slot Steve 27 shift", "close Steve");
		expect(run("sc remove vault"), "SafeChest \"vault\" has been deleted and placed in backup.");
		assertTrue(file("backupinventories/vault/Steve.dat").isFile());
		restart();
		assertFalse(file("inventories/vault").exists());
		// A chest made again under the same name opens empty, because the old contents stay in
		// backup.
		run("op Steve", "sc create vault", "as Steve sc open vault");
		assertNull(server.player("Steve").window.getContents()[0]);
		run("give Steve 3 5", "slot Steve 27 shift", "sc remove vault");
		// A second backup under the same name goes to vault.1, leaving the first one in place.
		assertTrue(file("backupinventories/vault.1/Steve.dat").isFile());
	}
	
	@Test
	void removeByRightClickTakesOneBlock() {
		vault();
		run("as Steve sc add vault", "click Steve world 2 64 2");
		// With two blocks mapped, removing one by click leaves 1.
		expect(run("as Steve sc remove", "click Steve world 1 64 1"), "1 chests remain");
		run("click Steve world 1 64 1");
		assertNull(server.player("Steve").window);
		run("click Steve world 2 64 2");
		assertEquals("vault", window("Steve").name);
		// Removing the last block deletes the whole chest, so list shows zero.
		expect(run("as Steve sc remove", "click Steve world 2 64 2", "sc list"), "has been deleted", "SafeChests (0)");
	}
	
	@Test
	void titleReachesOpenWindows() {
		vault();
		run("click Steve world 1 64 1");
		expect(run("sc title vault AVeryLongTitleIndeed"), "Title of chest \"vault\" set to \"AVeryLongTitleIndeed\".");
		// The open window shows the new title cut to 16 characters: AVeryLongTitleIndeed, which
		// has 20, becomes AVeryLongTitleIn.
		assertEquals("AVeryLongTitleIn", server.player("Steve").window.getName());
		// With no chest name given, the title goes to the chest whose block is clicked next.
		expect(run("as Steve sc title Short", "click Steve world 1 64 1"), "set to \"Short\"");
		assertEquals("Short", server.player("Steve").window.getName());
	}
	
	@Test
	void listShowsEveryHeader() {
		expect(run("sc create a", "sc create b 9", "sc list"), "SafeChests (2)", "[Chest: a, Title: SafeChest, Size: 27]",
				"[Chest: b, Title: SafeChest, Size: 9]");
	}
	
	@Test
	void openRemotelyOwnOrAnotherCopy() {
		run("sc create vault", "perm Alex safechest.remote.vault true");
		expect(run("as Alex sc open vault"), "You do not have permission to open that safe chest.");
		run("perm Alex safechest.open.vault true", "as Alex sc open vault");
		assertEquals("Alex", window("Alex").playerName);
		expect(run("as Alex sc open vault Steve"), "You do not have permission to open that safechest as that player.");
		run("perm Alex safechest.openas.vault.Steve true", "as Alex sc open vault Steve");
		assertEquals("Steve", window("Alex").playerName);
		expect(run("as Bob sc open vault"), "You don't have permission to remotely open that chest.");
	}
	
	@Test
	void openAsOpensThatPlayersCopy() {
		vault();
		// Without the openas node, the click is refused with the "as that player" message.
		expect(run("as Alex sc openas Steve", "click Alex world 1 64 1"), "as that player");
		run("perm Alex safechest.openas.vault.Steve true", "as Alex sc openas Steve", "click Alex world 1 64 1");
		assertEquals("Steve", window("Alex").playerName);
	}
	
	@Test
	void rightClickOpensOwnSharedCopy() {
		vault();
		run("click Steve world 1 64 1", "op Alex", "as Alex sc open vault Steve");
		// Alex, opening Steve's copy, gets the very inventory object Steve already has open.
		assertSame(server.player("Steve").window, server.player("Alex").window);
		// Clicking an unmapped block prints nothing and opens no window.
		assertEquals("", run("close Steve", "click Steve world 9 64 9"));
		assertNull(server.player("Steve").window);
	}
	
	@Test
	void cancelDropsThePendingAction() {
		// The click names STONE, and cancel still finds a pending action afterwards, so that click
		// did not complete the add.
		run("op Steve", "sc create vault", "as Steve sc add vault", "click Steve world 1 64 1 STONE");
		expect(run("as Steve sc cancel"), "Pending right-click action cancelled.");
		expect(run("as Steve sc cancel"), "You have no pending right-click action.");
		expect(run("sc cancel"), "you can't have a pending right-click action");
	}
	
	@Test
	void reloadSavesAndRegistersOnce() {
		vault();
		run("click Steve world 1 64 1", "give Steve 3 5", "slot Steve 27 shift");
		expect(run("sc reload"), "Plugin reloaded.");
		assertNull(server.player("Steve").window);
		assertTrue(file("inventories/vault/Steve.dat").isFile());
		String added = run("as Steve sc add vault", "click Steve world 2 64 2");
		// One match splits the text into two pieces, so the count is 1. Two "Added chest" lines
		// would mean the click was handled twice after reload.
		assertEquals(1, added.split("Added chest").length - 1, added);
		expect(run("sc info vault"), "Locations (2)");
	}
	
	// Own raw slots start at 27: give fills them in order.
	@Test
	void blacklistKeepsIdsOut() {
		vault();
		expect(run("sc blacklist vault x"), "\"x\" isn't an item id.");
		// give fills Steve's own slots in order, so id 1 x5 lands at raw 27 and id 3 x5 at raw 28.
		run("sc blacklist vault 1", "click Steve world 1 64 1", "give Steve 1 5", "give Steve 3 5");
		expect(run("slot Steve 27 shift"), "click was cancelled");
		expect(run("slot Steve 27", "slot Steve 0"), "click was cancelled");
		run("sc unblacklist vault 1", "slot Steve 0", "sc blacklist vault 1", "slot Steve 28 shift", "give Steve 1 2",
				"slot Steve 27");
		expect(run("slot Steve 0"), "click was cancelled");
		expect(run("slot Steve 1"), "click was cancelled");
		ItemStack[] chest = server.player("Steve").window.getContents();
		// The asserts show that the earlier moves held: 5 items in chest slot 0 and id 3 in slot
		// 1.
		assertEquals(5, chest[0].getAmount());
		assertEquals(3, chest[1].getTypeId());
	}
	
	@Test
	void takingAndPuttingNeedTheirRights() {
		run("sc create vault", "perm Alex safechest.remote.* true", "perm Alex safechest.open.vault true", "as Alex sc open vault",
				"give Alex 3 5");
		expect(run("slot Alex 27 shift"), "click was cancelled");
		run("perm Alex safechest.put.vault true", "slot Alex 27 shift");
		expect(run("slot Alex 0"), "click was cancelled");
		expect(run("slot Alex 0 shift"), "click was cancelled");
		run("perm Alex safechest.take.* true", "slot Alex 0");
		// With take granted, clicking chest slot 0 lifts the id 3 stack onto the cursor.
		assertEquals(3, server.player("Alex").cursor.getTypeId());
		// The id 3 goes back, id 4 is picked up from raw 27, and put is then set false. Placing id
		// 4 on chest slot 0 is cancelled and the cursor keeps it.
		run("slot Alex 0", "give Alex 4 1", "slot Alex 27", "perm Alex safechest.put.vault false");
		expect(run("slot Alex 0"), "click was cancelled");
		assertEquals(4, server.player("Alex").cursor.getTypeId());
	}
	
	@Test
	void contentsKeptInDatFiles() throws Exception {
		vault();
		// After the id and amount, give's words set durability 5 and the enchantments 16 at level
		// 3 and 34 at level 2. The look output below shows all three.
		run("click Steve world 1 64 1", "give Steve 276 1 5 16:3 34:2", "slot Steve 27 shift", "close Steve");
		File dat = file("inventories/vault/Steve.dat");
		// Closing the window does not write the file straight away.
		assertFalse(dat.exists());
		for (int tick = 0; tick < 3600; tick++)
			server.tick();
		// After 3600 ticks the file exists and openChests is empty.
		assertTrue(dat.isFile());
		assertTrue(plugin().openChests.isEmpty());
		restart();
		expect(run("op Steve", "click Steve world 1 64 1", "look Steve"), "slot 0: id 276 x1 durability 5", "enchantment 16:3",
				"enchantment 34:2");
		// Steve moves the item back to his slot 27 and closes, and check then leaves no file for
		// the now-empty copy.
		run("slot Steve 0", "slot Steve 27", "close Steve");
		plugin().check(false);
		assertFalse(dat.exists());
		SafeChestInventory wool = plugin().loadOrCreate(plugin().getChest("vault"), "Alex");
		wool.inventory.setContents(new ItemStack[] { new ItemStack(35, 3, (short) 0, (byte) 14) });
		plugin().check(false);
		// The data byte 14 set on the wool must still be there on the stack that loadOrCreate
		// returns after check.
		assertEquals(14, plugin().loadOrCreate(plugin().getChest("vault"), "Alex").inventory.getContents()[0].getData().getData());
	}
	
	@Test
	void wrongWordsGetTheUsage() {
		// Bad arguments get the usage line with the label as typed: /sc or /schest.
		expect(run("sc create"), "CONSOLE: /sc [help|create|");
		expect(run("as Steve schest list extra"), "Steve: /schest [help|create|");
	}
	
	@Test
	void permissionWildcardsAndExplicitDenial() {
		vault();
		// P0 to P3 each hold one of these grants: the exact node, any player of vault, Steve in
		// any chest, and all of openas. Each grant alone opens Steve's copy.
		String[] grants = { "safechest.openas.vault.Steve", "safechest.openas.vault.*", "safechest.openas.*.Steve", "safechest.openas.*" };
		for (int i = 0; i < grants.length; i++) {
			run("perm P" + i + " " + grants[i] + " true", "as P" + i + " sc openas Steve", "click P" + i + " world 1 64 1");
			assertEquals("Steve", window("P" + i).playerName, grants[i]);
		}
		// A grant for Steve does not cover Bob.
		expect(run("perm Alex safechest.openas.vault.Steve true", "as Alex sc openas Bob", "click Alex world 1 64 1"), "as that player");
		// Steve is op, but an explicit false on safechest.open.* is found before the op default,
		// so he is refused.
		expect(run("perm Steve safechest.open.* false", "close Steve", "click Steve world 1 64 1"), "You do not have permission to open");
	}

}
