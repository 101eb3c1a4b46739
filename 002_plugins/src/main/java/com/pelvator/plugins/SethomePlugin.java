/*
 * Lets each player save named homes at their current location, view them in a 54-slot chest menu
 * of colored beds and dyes, teleport to one after a countdown, or delete one through a
 * confirmation menu. Commands go through onCommand, which either stores a location in playerHomes
 * or opens the menu. Clicks in either menu come back through onInventoryClick, which tells the
 * menus apart only by their titles and reads the home name back from the item's display name.
 * playerHomes and playerColors are shared in memory by both paths; homes are read from the plugin
 * config in onEnable and written back only in onDisable, while colors are never saved.
 */
package com.pelvator.plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SethomePlugin extends JavaPlugin implements TabExecutor, Listener {

    /**
     * Cap on homes per player, checked only when a new home is set; lowering it keeps homes
     * already stored.
     */
    private int maxHomes;
    /**
     * Per player, lower-cased home name to saved location; inner maps are created on a player's
     * first command.
     */
    private Map<UUID, Map<String, Location>> playerHomes;
    /**
     * Menu color per player, defaulting to RED; held only in memory, so it resets on restart.
     */
    private Map<UUID, DyeColor> playerColors;

    public enum DyeColor {
        RED(Material.RED_DYE, Material.RED_BED),
        ORANGE(Material.ORANGE_DYE, Material.ORANGE_BED),
        YELLOW(Material.YELLOW_DYE, Material.YELLOW_BED),
        GREEN(Material.GREEN_DYE, Material.GREEN_BED),
        BLUE(Material.BLUE_DYE, Material.BLUE_BED),
        PURPLE(Material.PURPLE_DYE, Material.PURPLE_BED),
        PINK(Material.PINK_DYE, Material.PINK_BED),
        WHITE(Material.WHITE_DYE, Material.WHITE_BED),
        BLACK(Material.BLACK_DYE, Material.BLACK_BED);

        private final Material dye;
        private final Material bed;

        DyeColor(Material dye, Material bed) { this.dye = dye; this.bed = bed; }
        public Material getDye() { return dye; }
        public Material getBed() { return bed; }
        /**
         * Wraps after the last constant, e.g. BLACK has ordinal 8, (8 + 1) % 9 = 0, giving RED.
         */
        public static DyeColor next(DyeColor current) {
            DyeColor[] values = DyeColor.values();
            return values[(current.ordinal() + 1) % values.length];
        }
    }

    @Override
    public void onEnable() {
        // Writes the bundled default config only if none exists yet, so getConfig below has a file
        // to read; a missing MaxHome key still falls back to 2.
        saveDefaultConfig();
        FileConfiguration config = getConfig();
        maxHomes = config.getInt("MaxHome", 2);
        playerHomes = new HashMap<>();
        playerColors = new HashMap<>();
        Bukkit.getPluginManager().registerEvents(this, this);

        getCommand("sethome").setExecutor(this);
        getCommand("home").setExecutor(this);
        getCommand("delhome").setExecutor(this);
        // Must run after the maps are created, since it fills playerHomes directly.
        loadHomes();
    }

    @Override
    public void onDisable() {
        saveHomes();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders get no reply; returning true keeps Bukkit from printing the usage
        // text.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        UUID uuid = player.getUniqueId();

        // Guarantees openHomeGUI and the code below find a non-null home map and color for this
        // player.
        playerHomes.putIfAbsent(uuid, new HashMap<>());
        playerColors.putIfAbsent(uuid, DyeColor.RED);
        Map<String, Location> homes = playerHomes.get(uuid);

        if (cmd.getName().equalsIgnoreCase("sethome")) {
            if (args.length == 0) {
                openHomeGUI(player);
                return true;
            } else if (args[0].equalsIgnoreCase("setting") && args.length >= 3) {
                if (!player.isOp()) { player.sendMessage("§cYou do not have permission."); return true; }
                // Other setting keys are accepted silently and change nothing.
                if (args[1].equalsIgnoreCase("MaxHome")) {
                    try {
                        int value = Integer.parseInt(args[2]);
                        maxHomes = value;
                        getConfig().set("MaxHome", value);
                        saveConfig();
                        player.sendMessage("§aMax homes set to " + value);
                    } catch (NumberFormatException e) {
                        player.sendMessage("§cInvalid number.");
                    }
                }
                return true;
            } else {
                // Names are lower-cased so "Base" and "base" are the same home, matching the
                // lower-casing done on delete and on menu clicks.
                String name = args[0].toLowerCase();
                // saveHomes builds config paths as homes.<uuid>.<name>, so a dot would split the
                // name into nested keys.
                if (name.contains(".")) {
                    player.sendMessage("§cHome names cannot contain dots.");
                    return true;
                }
                if (homes.containsKey(name)) {
                    player.sendMessage("§cYou already have a home called '" + name + "'. Delete it first with /delhome " + name + ".");
                    return true;
                }
                if (homes.size() >= maxHomes) {
                    player.sendMessage("§cYou have reached the maximum of " + maxHomes + " homes.");
                    return true;
                }
                homes.put(name, player.getLocation());
                player.sendMessage("§aHome '" + name + "' set.");
                openHomeGUI(player);
                return true;
            }
        } else if (cmd.getName().equalsIgnoreCase("home")) {
            openHomeGUI(player);
            return true;
        } else if (cmd.getName().equalsIgnoreCase("delhome")) {
            if (args.length == 0) return true;
            String name = args[0].toLowerCase();
            if (!homes.containsKey(name)) return true;
            homes.remove(name);
            player.sendMessage("§aHome '" + name + "' deleted.");
            return true;
        }
        // Reached only for a command name not handled above, letting Bukkit show the command's
        // usage.
        return false;
    }

    private void openHomeGUI(Player player) {
        UUID uuid = player.getUniqueId();
        Map<String, Location> homes = playerHomes.get(uuid);
        DyeColor color = playerColors.getOrDefault(uuid, DyeColor.RED);

        Inventory gui = Bukkit.createInventory(null, 54, "Homes Menu");

        // Order follows HashMap iteration, so a home's slot is not sorted and may move when homes
        // are added or removed.
        List<String> homeNames = new ArrayList<>(homes.keySet());
        if(homeNames.isEmpty()) {
            player.openInventory(gui);
            return;
        }

        int startSlot = 21;
        // Shows at most 24 homes even if maxHomes is higher; each home takes a bed slot and the
        // dye slot nine below it.
        for (int i = 0; i < homeNames.size() && i < 24; i++) {
            String homeName = homeNames.get(i);
            // Nine homes from the start slot, nine in the rows above, six beside the axe: each dye is below its bed
            int slot = i < 9 ? startSlot + i : i < 18 ? i - 9 : i + 21;
            ItemStack bedPreview = new ItemStack(color.getBed());
            ItemMeta bedMeta = bedPreview.getItemMeta();
            // The bed's yellow color prefix keeps its name from matching a home key, but clicks on
            // beds are ignored anyway since the material name lacks "DYE".
            bedMeta.setDisplayName("§e" + homeName);
            bedPreview.setItemMeta(bedMeta);
            gui.setItem(slot, bedPreview);

            ItemStack dye = new ItemStack(color.getDye());
            ItemMeta dyeMeta = dye.getItemMeta();
            // Left without a color code so the click handler can use the display name,
            // lower-cased, directly as the home key.
            dyeMeta.setDisplayName(homeName);
            dyeMeta.setLore(List.of("§7Left-Click to teleport", "§7Right-Click to delete"));
            dye.setItemMeta(dyeMeta);
            gui.setItem(slot + 9, dye);
        }

        ItemStack axe = new ItemStack(Material.NETHERITE_AXE);
        ItemMeta axeMeta = axe.getItemMeta();
        axeMeta.setDisplayName("§bChange Dye Color");
        axe.setItemMeta(axeMeta);
        // Slot 45 is the first slot of the bottom row; clicking it cycles the color.
        gui.setItem(45, axe);

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        String title = event.getView().getTitle();
        // The menus are recognised only by these titles, which must match the strings passed to
        // createInventory.
        if (!title.equals("Homes Menu") && !title.equals("Confirm Delete")) return;

        // Cancelling every click in either menu stops items being taken out of or moved within it.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        UUID uuid = player.getUniqueId();
        Map<String, Location> homes = playerHomes.get(uuid);
        DyeColor color = playerColors.getOrDefault(uuid, DyeColor.RED);

        if(title.equals("Homes Menu")){
            if(clicked.getType() == Material.NETHERITE_AXE) {
                DyeColor next = DyeColor.next(color);
                playerColors.put(uuid, next);
                // Reopens the menu so every bed and dye is redrawn in the new color.
                openHomeGUI(player);
                return;
            }

            // Runs after the axe check; in this menu every dye slot holds a home dye.
            if(clicked.getType().toString().contains("DYE")) {
                String name = clicked.getItemMeta().getDisplayName().toLowerCase();
                if(!homes.containsKey(name)) return;

                if(event.isLeftClick()) {
                    // The location is captured now, so the teleport still goes to it if the home
                    // is deleted during the countdown.
                    Location loc = homes.get(name);

                    // Teleport with 3-second countdown
                    new BukkitRunnable() {
                        int timer = 3;
                        @Override
                        public void run() {
                            if(timer > 0) {
                                // Countdown lines use the color after the player's current one,
                                // the final line uses the current color.
                                String msg = colorBedMessage(nextColor(color)) + "Teleporting in " + timer + "...";
                                player.sendMessage(msg);
                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                                timer--;
                            } else {
                                player.teleport(loc);
                                String msg = colorBedMessage(color) + "Teleported to home '" + name + "'!";
                                player.sendMessage(msg);
                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                                cancel();
                            }
                        }
                    }.runTaskTimer(this, 0L, 20L);

                    // Closed straight after scheduling; the countdown runs with no menu open.
                    player.closeInventory();

                } else if(event.isRightClick()) {
                    openDeleteConfirm(player, name);
                }
            }
        } else if(title.equals("Confirm Delete")) {
            String display = clicked.getItemMeta().getDisplayName();
            if(clicked.getType() == Material.GREEN_DYE && display.contains("Confirm Delete:")) {
                // Strips the prefix written by openDeleteConfirm, e.g. "§aConfirm Delete:base"
                // becomes "base".
                String homeName = display.replace("§aConfirm Delete:", "").toLowerCase();
                homes.remove(homeName);
                player.sendMessage("§aHome '" + homeName + "' deleted.");
            }
            // Any other click, including Cancel, just closes the menu without deleting.
            player.closeInventory();
        }
    }

    private void openDeleteConfirm(Player player, String homeName) {
        Inventory gui = Bukkit.createInventory(null, 9, "Confirm Delete");

        ItemStack confirm = new ItemStack(Material.GREEN_DYE);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName("§aConfirm Delete:" + homeName);
        confirm.setItemMeta(confirmMeta);
        // Slots 3 and 5 of the nine-slot row leave one empty slot between the two buttons.
        gui.setItem(3, confirm);

        ItemStack cancel = new ItemStack(Material.RED_DYE);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName("§cCancel");
        cancel.setItemMeta(cancelMeta);
        gui.setItem(5, cancel);

        player.openInventory(gui);
    }

    private String colorBedMessage(DyeColor color) {
        return switch(color) {
            case RED -> ChatColor.RED.toString();
            case ORANGE -> ChatColor.GOLD.toString();
            case YELLOW -> ChatColor.YELLOW.toString();
            case GREEN -> ChatColor.GREEN.toString();
            case BLUE -> ChatColor.BLUE.toString();
            case PURPLE -> ChatColor.LIGHT_PURPLE.toString();
            // PINK and PURPLE share one chat color, so both give the same message color.
            case PINK -> ChatColor.LIGHT_PURPLE.toString();
            case WHITE -> ChatColor.WHITE.toString();
            case BLACK -> ChatColor.DARK_GRAY.toString();
        };
    }

    private DyeColor nextColor(DyeColor color) {
        return DyeColor.next(color);
    }

    private void saveHomes() {
        // A home whose world is not loaded keeps the world name it was saved with
        ConfigurationSection saved = getConfig().getConfigurationSection("homes");
        // Clearing first means homes deleted in memory are also dropped from the file.
        getConfig().set("homes", null);
        for(UUID uuid : playerHomes.keySet()) {
            Map<String, Location> homes = playerHomes.get(uuid);
            for(Map.Entry<String, Location> entry : homes.entrySet()) {
                String path = "homes." + uuid.toString() + "." + entry.getKey();
                Location loc = entry.getValue();
                getConfig().set(path + ".world", loc.getWorld() != null ? loc.getWorld().getName()
                        : saved.getString(uuid + "." + entry.getKey() + ".world"));
                getConfig().set(path + ".x", loc.getX());
                getConfig().set(path + ".y", loc.getY());
                getConfig().set(path + ".z", loc.getZ());
                getConfig().set(path + ".yaw", loc.getYaw());
                getConfig().set(path + ".pitch", loc.getPitch());
            }
        }
        // The only point where homes reach disk, so homes set since enable are lost if onDisable
        // does not run.
        saveConfig();
    }

    private void loadHomes() {
        if(!getConfig().isConfigurationSection("homes")) return;
        for(String uuidString : getConfig().getConfigurationSection("homes").getKeys(false)) {
            UUID uuid = UUID.fromString(uuidString);
            Map<String, Location> homes = new HashMap<>();
            for(String homeName : getConfig().getConfigurationSection("homes." + uuidString).getKeys(false)) {
                String path = "homes." + uuidString + "." + homeName;
                String worldName = getConfig().getString(path + ".world");
                double x = getConfig().getDouble(path + ".x");
                double y = getConfig().getDouble(path + ".y");
                double z = getConfig().getDouble(path + ".z");
                float yaw = (float) getConfig().getDouble(path + ".yaw");
                float pitch = (float) getConfig().getDouble(path + ".pitch");
                // Bukkit.getWorld returns null for a world that is not loaded, leaving the
                // location without a world; saveHomes then falls back to the stored name.
                Location loc = new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
                homes.put(homeName, loc);
            }
            playerHomes.put(uuid, homes);
        }
    }

}
