// Stand-in server, not Minecraft: loads the plug-in that plugin.yml names, ticks its scheduler 20 times a
// second and lets a user drive it by console lines (see the README); it prints every message sent, with the
// receiver's name.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	
	public final PluginManager pluginManager = new PluginManager();
	public final BukkitScheduler scheduler = new BukkitScheduler();
	public final HashMap<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	public final HashMap<String, World> worlds = new HashMap<String, World>();
	public final HashMap<String, Player> players = new HashMap<String, Player>();
	public final JavaPlugin plugin;
	private final PrintStream out;
	private final CommandSender console;
	
	// The plug-in's data folder is plugins/<name>/ under the server folder.
	@SuppressWarnings("unchecked")
	public StandInServer(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		console = new CommandSender() {
			public void sendMessage(String message) {
				out.println("CONSOLE: " + message.replaceAll("\u00a7.", ""));
			}
			public String getName() {
				return "CONSOLE";
			}
			public boolean hasPermission(String name) {
				return true;
			}
			public boolean hasPermission(Permission permission) {
				return true;
			}
		};
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		Map<String, Map<String, Object>> commandEntries = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : commandEntries.entrySet()) {
			PluginCommand command = new PluginCommand((String) entry.getValue().get("usage"));
			commands.put(entry.getKey(), command);
			for (String alias : (List<String>) entry.getValue().get("aliases"))
				commands.put(alias, command);
		}
		Bukkit.setServer(this);
		pluginManager.enablePlugin(plugin);
	}
	
	public Player player(String name) {
		return players.computeIfAbsent(name, playerName -> new Player(playerName, out));
	}
	
	public synchronized void tick() {
		scheduler.tick();
	}
	
	public synchronized void stop() {
		pluginManager.disablePlugin(plugin);
	}
	
	public synchronized void line(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("as")) {
			dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
		} else if (words[0].equals("op")) {
			player(words[1]).op = true;
		} else if (words[0].equals("perm")) {
			player(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
		} else if (words[0].equals("click")) {
			Location location = new Location(Bukkit.getWorld(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
			Block block = new Block(location, words.length > 6 ? Material.valueOf(words[6]) : Material.CHEST);
			pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, block));
		} else if (words[0].equals("give")) {
			give(player(words[1]), words);
		} else if (words[0].equals("slot")) {
			click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift"));
		} else if (words[0].equals("close")) {
			Player player = player(words[1]);
			if (player.window != null)
				pluginManager.callEvent(new InventoryCloseEvent(player.window, player));
			player.window = null;
		} else if (words[0].equals("look")) {
			look(player(words[1]));
		} else {
			dispatch(console, words);
		}
	}
	
	// When the executor returns false the sender gets the command's usage.
	private void dispatch(CommandSender sender, String[] words) {
		PluginCommand command = commands.get(words[0]);
		if (command == null) {
			// Unlike Bukkit, which answers an unknown command with a line pointing to /help, the
			// reply here quotes the typed word.
			sender.sendMessage("Unknown command \"" + words[0] + "\".");
		} else if (!command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.usage.replace("<command>", words[0]));
		}
	}
	
	// give <player> <id> [amount] [durability] [enchantmentId:level ...]
	private void give(Player player, String[] words) {
		ItemStack stack = new ItemStack(Integer.parseInt(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1,
				(short) (words.length > 4 ? Integer.parseInt(words[4]) : 0), (byte) 0);
		for (int i = 5; i < words.length; i++) {
			String[] enchantment = words[i].split(":");
			stack.addEnchantment(Enchantment.getById(Integer.parseInt(enchantment[0])), Integer.parseInt(enchantment[1]));
		}
		int free = Arrays.asList(player.contents).indexOf(null);
		if (free < 0)
			out.println("[server] " + player.getName() + "'s inventory is full.");
		else
			player.contents[free] = stack;
	}
	
	// A left click on a raw slot of the open window; when not cancelled the items move as the game moves them.
	private void click(Player player, int rawSlot, boolean shift) {
		Inventory top = player.window;
		if (top == null) {
			out.println("[server] " + player.getName() + " has no open window.");
			return;
		}
		ItemStack[] window = top.getContents();
		ItemStack[] side = rawSlot < window.length ? window : player.contents;
		int slot = rawSlot < window.length ? rawSlot : rawSlot - window.length;
		ItemStack clicked = side[slot];
		ItemStack held = player.cursor;
		InventoryClickEvent event = new InventoryClickEvent(top, player, rawSlot, clicked, held, shift);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println("[server] " + player.getName() + "'s click was cancelled.");
			return;
		}
		if (shift) {
			// Unlike the game, which first tops up matching stacks on the other side, a
			// shift-click here only moves the whole stack into the first empty slot and does
			// nothing when there is none.
			ItemStack[] other = side == window ? player.contents : window;
			int free = Arrays.asList(other).indexOf(null);
			if (clicked != null && free >= 0) {
				other[free] = clicked;
				side[slot] = null;
			}
		} else if (clicked != null && held != null && similar(clicked, held)) {
			int max = Math.min(top.getMaxStackSize(), clicked.getMaxStackSize());
			int moved = Math.max(0, Math.min(held.getAmount(), max - clicked.getAmount()));
			clicked.setAmount(clicked.getAmount() + moved);
			held.setAmount(held.getAmount() - moved);
			if (held.getAmount() == 0)
				player.cursor = null;
		} else {
			side[slot] = held;
			player.cursor = clicked;
		}
		top.setContents(window);
	}
	
	private boolean similar(ItemStack one, ItemStack other) {
		return one.getTypeId() == other.getTypeId() && one.getDurability() == other.getDurability()
				&& one.getData().getData() == other.getData().getData() && one.getEnchantments().equals(other.getEnchantments());
	}
	
	private void look(Player player) {
		int size = 0;
		if (player.window != null) {
			ItemStack[] window = player.window.getContents();
			size = window.length;
			out.println("[server] " + player.getName() + "'s window \"" + player.window.getName() + "\":");
			show(window, 0);
		}
		out.println("[server] " + player.getName() + "'s inventory:");
		show(player.contents, size);
		out.println("[server] cursor:" + describe(player.cursor));
	}
	
	private void show(ItemStack[] stacks, int firstRawSlot) {
		for (int i = 0; i < stacks.length; i++) {
			if (stacks[i] != null)
				out.println("  slot " + (firstRawSlot + i) + ":" + describe(stacks[i]));
		}
	}
	
	private String describe(ItemStack stack) {
		if (stack == null)
			return " none";
		StringBuilder text = new StringBuilder(" id ").append(stack.getTypeId()).append(" x").append(stack.getAmount())
				.append(" durability ").append(stack.getDurability());
		for (Map.Entry<Enchantment, Integer> enchantment : stack.getEnchantments().entrySet())
			text.append(" enchantment ").append(enchantment.getKey().getId()).append(":").append(enchantment.getValue());
		return text.toString();
	}
	
	// Console lines until "stop" or the end of input; the folder is the working directory unless
	// -Dstandin.folder names another.
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(System.getProperty("standin.folder", ".")), System.out);
		new Timer(true).scheduleAtFixedRate(new TimerTask() {
			public void run() {
				server.tick();
			}
		}, 50, 50);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (line.isBlank())
				continue;
			try {
				server.line(line);
			} catch (RuntimeException e) {
				System.out.println("[server] \"" + line + "\" failed: " + e);
			}
		}
		server.stop();
	}

}
