// Stand-in for the Minecraft server (stubs/, see README.md): written from the plug-ins' calls, not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

/**
 * The stand-in Minecraft server: it loads the plug-in jars named as arguments, enables them, and runs console
 * lines from standard input (README.md lists them) until "stop" or the end of input. Time passes only with "wait".
 */
public class Server {
    final World world = new World("world");
    final List<Player> players = new ArrayList<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final File folder;
    private final Block wheat;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[console] " + net.md_5.bungee.api.ChatColor.stripColor(message));
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        // Each new Server overwrites the static server here without a check, unlike the real
        // Bukkit.setServer, which throws once a server is already set.
        Bukkit.server = this;
        wheat = world.getBlockAt(2, world.getHighestBlockYAt(2, 0) + 1, 0);
        wheat.setType(Material.WHEAT);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(new File("."));
        server.start(Arrays.stream(args).map(File::new).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (server.line(Objects.requireNonNullElse(in.readLine(), "stop"))) {
            // one console line at a time
        }
    }

    /** Loads each plug-in (a jar, or a folder of classes) from its plugin.yml, then enables them in that order. */
    public void start(List<File> jars) throws IOException, ReflectiveOperationException {
        // Plug-ins load and enable in the order of the arguments, with no ordering by depend or
        // softdepend and no onLoad call, unlike the real server, which calls onLoad on each
        // plug-in before enabling any.
        for (File jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            PluginDescriptionFile description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor()
                    .newInstance();
            plugin.init(description, new File(folder, "plugins/" + description.getName()), loader);
            description.getPermissions().forEach((name, entry) -> {
                // Only a YAML boolean true counts as a default here; "op", "not op" and an absent
                // default, which the real server treats as op, grant nothing.
                if (Boolean.TRUE.equals(entry.get("default"))) {
                    defaultPermissions.add(name);
                }
            });
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
            plugin.getLogger().info(plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion()
                    + " enabled");
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    /** Whether a plugin.yml gives the permission to everyone by default. */
    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean line(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    for (JavaPlugin plugin : plugins) {
                        try {
                            // Plug-ins are disabled in the order they were enabled, whereas the
                            // real plugin manager disables them from last to first.
                            plugin.onDisable();
                        } catch (RuntimeException e) {
                            System.out.println("could not disable " + plugin.getDescription().getName() + ": " + e);
                        }
                    }
                    return false;
                }
                case "join" -> join(words[1]);
                case "op" -> {
                    ops.add(words[1]);
                    players.stream().filter(player -> player.getName().equals(words[1])).forEach(p -> p.setOp(true));
                    System.out.println(words[1] + " is an operator");
                }
                case "quit" -> {
                    Player player = player(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.remove(player);
                    System.out.println(player.getName() + " left the game");
                }
                case "console" -> command(console, line.substring(line.indexOf('/') + 1));
                case "spawn" -> spawn(EntityType.valueOf(words[1]));
                case "grow" -> grow();
                case "spread" -> System.out.println(pluginManager.callEvent(new BlockSpreadEvent()).isCancelled()
                        ? "the grass did not spread" : "the grass spread");
                case "weather" -> weather();
                case "block" -> {
                    Block block = world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]));
                    System.out.println("block " + block);
                    if (block.getState() instanceof Chest chest) {
                        printSlots(chest.getInventory());
                    }
                }
                case "wait" -> {
                    for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
                        tick();
                    }
                }
                default -> playerLine(player(words[0]), words, line);
            }
        } catch (RuntimeException e) {
            System.out.println("could not run \"" + line + "\": " + e);
        }
        return true;
    }

    private Player player(String name) {
        return Objects.requireNonNull(Bukkit.getPlayerExact(name), name + " is not online");
    }

    private void join(String name) {
        if (Bukkit.getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player player = new Player(name, world.getSpawnLocation());
        player.setOp(ops.contains(name));
        players.add(player);
        System.out.println(name + " joined the game");
    }

    private void playerLine(Player player, String[] words, String line) {
        String rest = line.substring(line.indexOf(words[1], line.indexOf(words[0]) + words[0].length()));
        if (rest.startsWith("/")) {
            command(player, rest.substring(1));
            return;
        }
        switch (words[1]) {
            case "tab" -> {
                String[] typed = rest.substring(rest.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = command(typed[0]);
                System.out.println(command == null ? "Unknown command" : "completions: " + String.join(", ",
                        command.tabComplete(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length))));
            }
            case "chat" -> {
                String message = rest.substring(5);
                // The chat event is called on the console thread before the line is printed,
                // whereas the real server fires AsyncPlayerChatEvent off the main thread.
                if (!pluginManager.callEvent(new AsyncPlayerChatEvent(player, message)).isCancelled()) {
                    System.out.println("<" + player.getName() + "> " + message);
                }
            }
            case "click" -> pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(),
                    Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right")));
            case "close" -> player.closeInventory();
            case "look" -> {
                System.out.println(player.getName() + " at " + player.getLocation()
                        + (player.isOnGround() ? ", on the ground" : ", not on the ground"));
                System.out.println("inventory: "
                        + net.md_5.bungee.api.ChatColor.stripColor(player.getOpenInventory().getTitle()));
                printSlots(player.getOpenInventory().getTopInventory());
            }
            case "move" -> {
                Location from = player.getLocation();
                Location to = from.clone().add(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                if (!pluginManager.callEvent(new PlayerMoveEvent(player, from, to)).isCancelled()) {
                    player.setLocation(to);
                }
            }
            case "break" -> {
                Material material = Material.valueOf(words[2]);
                Block block = player.getLocation().add(1, 0, 0).getBlock();
                block.setType(material);
                // On success the block only turns to air and no items drop, unlike a real server,
                // where a player who is not in creative gets the block's drops.
                boolean broken = !pluginManager.callEvent(new BlockBreakEvent(block, player)).isCancelled();
                if (broken) {
                    block.setType(Material.AIR);
                }
                System.out.println(player.getName() + (broken ? " broke " : " could not break ") + material);
            }
            case "kill" -> {
                LivingEntity entity = (LivingEntity) entity(EntityType.valueOf(words[2]), player);
                entity.setKiller(player);
                world.entities.remove(entity);
                System.out.println(player.getName() + " killed " + entity.getType());
                pluginManager.callEvent(new EntityDeathEvent(entity));
            }
            case "hurt-by" -> {
                Entity damager = entity(EntityType.valueOf(words[2]), player);
                // A fixed 2 damage is offered to the plug-ins, and the result is only printed: the
                // player's health never goes down here, unlike on a real server.
                double damage = pluginManager.callEvent(new EntityDamageByEntityEvent(damager, 2)).getDamage();
                System.out.println(player.getName() + " was hurt by " + damager.getType() + " for " + damage);
            }
            default -> System.out.println("not understood: " + line);
        }
    }

    private void command(CommandSender sender, String typed) {
        String[] words = typed.trim().split(" +");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private PluginCommand command(String name) {
        return plugins.stream().map(plugin -> plugin.getCommand(name.toLowerCase())).filter(Objects::nonNull)
                .findFirst().orElse(null);
    }

    /** One entity of the type in the world, else a new one beside the player. */
    private Entity entity(EntityType type, Player player) {
        return world.entities.stream().filter(entity -> entity.getType() == type).findFirst()
                .orElseGet(() -> world.spawnEntity(player.getLocation().add(2, 0, 0), type));
    }

    private void spawn(EntityType type) {
        Location at = players.isEmpty() ? world.getSpawnLocation() : players.get(0).getLocation().add(2, 0, 0);
        int before = world.entities.size();
        Entity entity = world.spawnEntity(at, type);
        if (entity instanceof LivingEntity living && !pluginManager.callEvent(
                new CreatureSpawnEvent(living, CreatureSpawnEvent.SpawnReason.NATURAL)).isCancelled()) {
            System.out.println(type + " spawned with max health " + living.getAttribute(Attribute.GENERIC_MAX_HEALTH)
                    .getBaseValue() + ", health " + living.getHealth() + "; " + (world.entities.size() - before)
                    + " spawned in all");
        } else {
            world.entities.remove(entity);
            System.out.println("the " + type + " spawn was cancelled");
        }
    }

    private void grow() {
        boolean grown = !pluginManager.callEvent(new BlockGrowEvent(wheat)).isCancelled();
        if (grown) {
            Ageable crop = (Ageable) wheat.getBlockData();
            crop.setAge(Math.min(crop.getAge() + 1, crop.getMaximumAge()));
            wheat.setBlockData(crop);
        }
        System.out.println((grown ? "the wheat grew: " : "the wheat did not grow: ") + wheat);
    }

    private void weather() {
        boolean storm = world.hasStorm();
        world.setStorm(!storm);
        world.setThundering(world.hasStorm() && world.isThundering());
        boolean cancelled = world.hasStorm() == storm;
        System.out.println("weather: " + world.weather() + (cancelled ? " (the change was cancelled)" : ""));
    }

    /** One tick: fireballs move (and land), then the tasks due run. */
    private void tick() {
        for (Entity entity : List.copyOf(world.entities)) {
            if (entity instanceof LargeFireball fireball) {
                Vector velocity = fireball.getVelocity();
                Location to = fireball.getLocation().add(velocity.getX(), velocity.getY(), velocity.getZ());
                int ground = world.getHighestBlockYAt(to.getBlockX(), to.getBlockZ());
                if (to.getY() >= ground + 1) {
                    fireball.setLocation(to);
                    continue;
                }
                fireball.setLocation(new Location(world, to.getBlockX(), ground + 1, to.getBlockZ()));
                world.entities.remove(fireball);
                System.out.println("FIREBALL landed at " + to.getBlockX() + " " + (ground + 1) + " " + to.getBlockZ());
                pluginManager.callEvent(new ProjectileHitEvent(fireball));
            }
        }
        scheduler.tick();
    }

    private static void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("  " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
