/*
 * Runs a random-teleport feature driven by chest-style menus: the rtp command opens a main menu,
 * and its clicks lead to a settings menu or a five-second countdown that ends in a teleport to a
 * random safe spot near world spawn. Per-player state sits in UUID-keyed maps that the command,
 * the menus, the scheduled tasks and the event handlers all read and write, so a countdown is one
 * key present in several maps at once. A player's range comes from presets or typed chat input, is
 * checked against 1,000–100,000 and is saved to config.yml under player-ranges. Cooldowns are
 * stored as expiry times and pruned by a repeating task.
 */
package com.pelvator.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts as its own command executor and event listener, so one instance owns all the maps below and
 * every handler shares them.
 */
public class RTPPlugin extends JavaPlugin implements CommandExecutor, Listener {

    private Map<UUID, Integer> playerRanges = new HashMap<>(); // Store custom ranges per player
    /**
     * Maps a player to the epoch-millisecond time their cooldown ends, not to when it started; a
     * value in the past means the player is free.
     */
    private Map<UUID, Long> cooldowns = new HashMap<>();
    private Map<UUID, String> playerInputMode = new ConcurrentHashMap<>(); // Track what player is inputting
    /**
     * Holds the exact inventory object each player was last shown, so the click handler acts only
     * on that inventory and not on any other inventory with a matching title.
     */
    private Map<UUID, Inventory> openMenus = new HashMap<>();
    /**
     * Scheduler task id of each running countdown; presence of a key is what onInventoryClose and
     * onPlayerQuit use to tell that a countdown is active.
     */
    private Map<UUID, Integer> countdownTasks = new HashMap<>();
    /**
     * Task ids here are cancelled in onDisable along with the countdown tasks.
     */
    private Map<UUID, Integer> animationTasks = new HashMap<>();
    /**
     * Where the player stood when the countdown began; a key here also marks that the countdown or
     * its pending teleport is still live, and the delayed teleport checks for it before acting.
     */
    private Map<UUID, Location> countdownLocations = new HashMap<>();
    /**
     * Seconds still to show in the countdown, stepped down once per second by the countdown task.
     */
    private Map<UUID, Integer> countdownSeconds = new HashMap<>();

    /**
     * Server-wide default range in blocks, used for any player without an entry in playerRanges.
     */
    private int rtpRadius;
    private int cooldownSeconds;
    /**
     * Together with maxY, sets the vertical band that findSafeLocation scans, from maxY down to
     * minY + 1.
     */
    private int minY;
    private int maxY;

    /**
     * Writes a default config only when no file exists, loads it into fields, then registers the
     * command and listeners and starts the cooldown pruning task.
     */
    @Override
    public void onEnable() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Create config file
        File configFile = new File(getDataFolder(), "config.yml");
        // An existing config.yml is left as it is, so values an admin has edited, and saved player
        // ranges, survive a restart.
        if (!configFile.exists()) {
            getConfig().set("rtp-radius", 10000);
            getConfig().set("cooldown-seconds", 30);
            getConfig().set("min-y", 64);
            getConfig().set("max-y", 320);
            saveConfig();
        }

        // Runs after the defaults are saved so that the fields read the just-written values on
        // first start.
        loadConfig();

        getCommand("rtp").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        // Cleanup task
        new BukkitRunnable() {
            // Delay and period are 6000 ticks each, which is five minutes at 20 ticks per second,
            // so expired cooldown entries live at most about that long before removal.
            @Override
            public void run() {
                cleanupOldCooldowns();
            }
        }.runTaskTimer(this, 6000L, 6000L);

        getLogger().info("§e§l✨ Sexy RTP Plugin has been enabled! ✨");
        getLogger().info("§aCooldown: §e" + cooldownSeconds + " seconds");
        getLogger().info("§aRadius: §e" + formatNumber(rtpRadius) + " blocks");
    }

    /**
     * Reads the four numeric settings with the same defaults as onEnable, then fills playerRanges
     * from the player-ranges section.
     */
    private void loadConfig() {
        FileConfiguration config = getConfig();
        this.rtpRadius = config.getInt("rtp-radius", 10000);
        this.cooldownSeconds = config.getInt("cooldown-seconds", 30);
        this.minY = config.getInt("min-y", 64);
        this.maxY = config.getInt("max-y", 320);

        // Load player custom ranges
        if (config.contains("player-ranges")) {
            // Each key is a UUID string as written by savePlayerRange; a key whose value is
            // missing or not an int falls back to rtpRadius.
            for (String key : config.getConfigurationSection("player-ranges").getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                playerRanges.put(uuid, config.getInt("player-ranges." + key, rtpRadius));
            }
        }

        getLogger().info("§aConfig loaded: Radius=" + rtpRadius + ", Cooldown=" + cooldownSeconds + "s");
    }

    /**
     * Stops any countdown or animation task still scheduled, then writes the in-memory config,
     * which holds the player ranges set by savePlayerRange, back to disk.
     */
    @Override
    public void onDisable() {
        // Cancel all scheduled tasks
        for (Integer taskId : countdownTasks.values()) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        for (Integer taskId : animationTasks.values()) {
            Bukkit.getScheduler().cancelTask(taskId);
        }

        saveConfig();
        getLogger().info("§cRTP Plugin has been disabled!");
    }

    /**
     * Updates the in-memory map and the config together and writes the file at once, so a chosen
     * range survives a restart without waiting for onDisable.
     */
    private void savePlayerRange(UUID uuid, int range) {
        playerRanges.put(uuid, range);
        getConfig().set("player-ranges." + uuid.toString(), range);
        saveConfig();
    }

    /**
     * Players with no saved range get the current rtpRadius, so changing the default in config
     * affects only them.
     */
    private int getPlayerRange(Player player) {
        return playerRanges.getOrDefault(player.getUniqueId(), rtpRadius);
    }

    /**
     * Console senders are refused, and a bare command always opens the main menu.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }

        if (args.length == 0) {
            playerInputMode.remove(player.getUniqueId()); // Reopening the menu leaves range input
            openMainMenu(player);
            return true;
        }

        // While a player is typing a range, the first argument of the command is taken as the
        // range, so typing the command with a number works like typing the number in chat; any
        // further arguments are ignored.
        if (playerInputMode.containsKey(player.getUniqueId())) {
            handleChatInput(player, args[0]);
            return true;
        }

        player.sendMessage("§cUsage: §e/rtp");
        return true;
    }

    /**
     * Only the "range" mode is handled; the mode stays set on invalid or out-of-range input, so
     * the player can simply try again.
     */
    private void handleChatInput(Player player, String input) {
        UUID playerId = player.getUniqueId();
        String mode = playerInputMode.get(playerId);

        if ("range".equals(mode)) {
            try {
                // Parse number (supports formats like "10k", "50000", "1m")
                input = input.toLowerCase().replace("k", "000").replace("m", "000000");
                // Letters become zeros before all non-digits are stripped: "10k" becomes "10000"
                // and gives 10,000, "1m" becomes "1000000" and fails the maximum check, and "abc"
                // strips to an empty string, which makes parseInt throw.
                int range = Integer.parseInt(input.replaceAll("[^0-9]", ""));

                // Bounds are inclusive, so 1000 and 100000 are both accepted while 999 and 100001
                // are rejected with the matching message.
                if (range < 1000) {
                    player.sendMessage("§cMinimum range is 1,000 blocks!");
                    player.sendMessage("§cPlease enter a number between 1,000 and 100,000");
                } else if (range > 100000) {
                    player.sendMessage("§cMaximum range is 100,000 blocks!");
                    player.sendMessage("§cPlease enter a number between 1,000 and 100,000");
                } else {
                    // Saves first, then clears the input mode, then reopens the settings menu,
                    // whose range item shows the new value.
                    savePlayerRange(playerId, range);
                    player.sendMessage("§a✅ Successfully set RTP range to §e" + formatNumber(range) + " blocks§a!");
                    playerInputMode.remove(playerId);
                    playSuccessSound(player);
                    openSettingsMenu(player);
                }
            } catch (NumberFormatException e) {
                // Reached for text with no digits at all and for digit strings too long to fit in
                // an int.
                player.sendMessage("§cInvalid number! Examples: 1000, 10k, 50000, 100k");
                player.sendMessage("§cPlease enter a valid number between 1,000 and 100,000");
            }
        }
    }

    /**
     * Chat from a player in input mode is swallowed so it never reaches other players;
     * playerInputMode is a ConcurrentHashMap because this handler runs off the main server thread.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (playerInputMode.containsKey(playerId)) {
            event.setCancelled(true);
            String message = event.getMessage();

            // Moves the parsing onto the main thread, where saving config, sending the menu and
            // opening inventories belong, instead of doing it inside the async chat event.
            Bukkit.getScheduler().runTask(this, () -> {
                handleChatInput(player, message);
            });
        }
    }

    /**
     * Opens an empty menu at once, then fills it item by item over a few ticks.
     */
    private void openMainMenu(Player player) {
        Inventory menu = createAnimatedMenu(player, 27, "§8⏐ §6§lRTP TELEPORTATION §8⏐", Sound.BLOCK_NOTE_BLOCK_BELL);
        player.openInventory(menu);
        // Recorded after openInventory so that the close event for any previous menu removes the
        // old entry first, instead of removing this new one.
        openMenus.put(player.getUniqueId(), menu);

        // Starts after 2 ticks and steps every 5: the wilderness button appears at tick 2,
        // settings at 7, the head at 12, the border at 17, and particles play at 22 before the
        // task cancels itself.
        new BukkitRunnable() {
            int step = 0;
            @Override
            public void run() {
                switch (step) {
                    case 0:
                        // Range and cooldown are read when this step runs, so the text reflects
                        // values at that moment and not at the time the menu was opened.
                        ItemStack wilderness = createItem(Material.POLISHED_BLACKSTONE_BUTTON,
                                "§6§lWILDERNESS RTP",
                                Arrays.asList(
                                        "§7Teleport to a random location",
                                        "§7in the wilderness!",
                                        "",
                                        "§a• §fRange: §e" + formatNumber(getPlayerRange(player)) + " blocks",
                                        "§a• §fTime: §e5 seconds",
                                        "§a• §fCooldown: §e" + cooldownSeconds + " seconds",
                                        "§a• §fSafe teleport",
                                        "",
                                        "§eClick to teleport!",
                                        "§c§oDon't move during countdown!"
                                ), 1, true);
                        menu.setItem(11, wilderness);
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f);
                        break;
                    case 1:
                        ItemStack settings = createItem(Material.CHEST,
                                "§b§lCUSTOM SETTINGS",
                                Arrays.asList(
                                        "§7Customize your RTP experience!",
                                        "",
                                        "§a• §fSet custom teleport range",
                                        "§a• §fMinimum: §e1,000 blocks",
                                        "§a• §fMaximum: §e100,000 blocks",
                                        "",
                                        "§eClick to open settings!"
                                ), 1, false);
                        menu.setItem(15, settings);
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f);
                        break;
                    case 2:
                        ItemStack info = createPlayerHead(player,
                                "§a§lYOUR SETTINGS",
                                Arrays.asList(
                                        "§7Current teleport settings:",
                                        "",
                                        "§fRange: §e" + formatNumber(getPlayerRange(player)) + " blocks",
                                        "§fCooldown: §e" + getCooldownStatus(player),
                                        "",
                                        "§7Use settings to customize!"
                                ));
                        menu.setItem(13, info);
                        break;
                    case 3:
                        // Fills every slot except 11, 13 and 15, the three item slots placed in
                        // the earlier steps, so nothing already shown is overwritten.
                        ItemStack border = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", new ArrayList<>(), 1, false);
                        for (int i = 0; i < 27; i++) {
                            if (i != 11 && i != 13 && i != 15) {
                                menu.setItem(i, border);
                            }
                        }
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f);
                        break;
                    case 4:
                        // Last step; cancel() stops the timer, and the step increment after the
                        // switch no longer matters.
                        spawnMenuParticles(player);
                        cancel();
                        break;
                }
                step++;
            }
        }.runTaskTimer(this, 2L, 5L);
    }

    /**
     * Same staged build as the main menu but faster, stepping every 4 ticks through eight steps,
     * from tick 2 to tick 30.
     */
    private void openSettingsMenu(Player player) {
        Inventory menu = createAnimatedMenu(player, 27, "§8⏐ §b§lRTP SETTINGS §8⏐", Sound.BLOCK_CHEST_OPEN);
        player.openInventory(menu);
        openMenus.put(player.getUniqueId(), menu);

        new BukkitRunnable() {
            int step = 0;
            @Override
            public void run() {
                switch (step) {
                    case 0:
                        ItemStack range = createItem(Material.CLOCK,
                                "§e§lSET TELEPORT RANGE",
                                Arrays.asList(
                                        "§7Click to set custom range",
                                        "",
                                        "§fCurrent: §e" + formatNumber(getPlayerRange(player)) + " blocks",
                                        "§fMinimum: §e1,000 blocks",
                                        "§fMaximum: §e100,000 blocks",
                                        "",
                                        "§aClick to type in chat!",
                                        "",
                                        "§eExamples:",
                                        "§7• 1000  §8(1k blocks)",
                                        "§7• 10000 §8(10k blocks)",
                                        "§7• 50000 §8(50k blocks)",
                                        "§7• 100k  §8(100,000 blocks)"
                                ), 1, true);
                        // Slots 11–15 hold the custom-range clock and four presets; the click
                        // handler tells them apart by material, not by slot.
                        menu.setItem(11, range);
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f);
                        break;
                    case 1:
                        ItemStack preset1 = createItem(Material.GREEN_CONCRETE,
                                "§a§l1,000 BLOCKS",
                                Arrays.asList(
                                        "§7Teleport up to 1,000 blocks",
                                        "",
                                        "§eClick to select!"
                                ), 1, false);
                        menu.setItem(12, preset1);
                        break;
                    case 2:
                        // Stack amounts of 1, 10, 50 and 64 give each preset a visible count; 64
                        // is the largest normal stack, so the 100,000 preset cannot show its size
                        // this way.
                        ItemStack preset2 = createItem(Material.YELLOW_CONCRETE,
                                "§e§l10,000 BLOCKS",
                                Arrays.asList(
                                        "§7Default wilderness range",
                                        "",
                                        "§eClick to select!"
                                ), 10, false);
                        menu.setItem(13, preset2);
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f);
                        break;
                    case 3:
                        ItemStack preset3 = createItem(Material.ORANGE_CONCRETE,
                                "§6§l50,000 BLOCKS",
                                Arrays.asList(
                                        "§7Teleport very far!",
                                        "",
                                        "§eClick to select!"
                                ), 50, false);
                        menu.setItem(14, preset3);
                        break;
                    case 4:
                        ItemStack preset4 = createItem(Material.RED_CONCRETE,
                                "§c§l100,000 BLOCKS",
                                Arrays.asList(
                                        "§7Maximum range",
                                        "",
                                        "§eClick to select!"
                                ), 64, false);
                        menu.setItem(15, preset4);
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f);
                        break;
                    case 5:
                        ItemStack back = createItem(Material.ARROW,
                                "§f§lGO BACK",
                                Arrays.asList(
                                        "§7Return to main menu",
                                        "",
                                        "§eClick to go back!"
                                ), 1, false);
                        menu.setItem(18, back);
                        break;
                    case 6:
                        ItemStack info = createItem(Material.BOOK,
                                "§b§lINFORMATION",
                                Arrays.asList(
                                        "§7How to use:",
                                        "",
                                        "§a1. §fSelect range or set custom",
                                        "§a2. §fGo back to main menu",
                                        "§a3. §fClick Wilderness RTP",
                                        "§a4. §fWait 5 seconds countdown",
                                        "",
                                        "§c⚠ §7Do NOT move during countdown!",
                                        "§c⚠ §7Must be on ground!"
                                ), 1, false);
                        menu.setItem(26, info);
                        break;
                    // Border skips the seven slots set earlier, 11 to 15, 18 and 26, so it does
                    // not cover them.
                    case 7:
                        ItemStack border = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", new ArrayList<>(), 1, false);
                        for (int i = 0; i < 27; i++) {
                            if (i != 11 && i != 12 && i != 13 && i != 14 && i != 15 && i != 18 && i != 26) {
                                menu.setItem(i, border);
                            }
                        }
                        playSound(player, Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f);
                        spawnMenuParticles(player);
                        cancel();
                        break;
                }
                step++;
            }
        }.runTaskTimer(this, 2L, 4L);
    }

    /**
     * Begins a five-second countdown in its own menu; the countdown ends early if the player
     * leaves, closes the menu, clicks in it or moves more than half a block.
     */
    private void startWildernessCountdown(Player player) {
        // Store player's original location
        countdownLocations.put(player.getUniqueId(), player.getLocation().clone());
        // The starting value of 5 matches the five arrays used by updateCountdownDisplay.
        countdownSeconds.put(player.getUniqueId(), 5);

        // No holder is passed; the click handler spots this menu by the "TELEPORTING" text in its
        // title.
        Inventory countdownMenu = Bukkit.createInventory(null, 27, "§8⏐ §6§lTELEPORTING... §8⏐");
        openMenus.put(player.getUniqueId(), countdownMenu);
        player.openInventory(countdownMenu);

        // Create black glass border
        ItemStack blackGlass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", new ArrayList<>(), 1, false);
        // Fills all 27 slots before slot 13 is replaced by the countdown item.
        for (int i = 0; i < 27; i++) {
            countdownMenu.setItem(i, blackGlass);
        }

        // Initial display
        updateCountdownDisplay(player, countdownMenu, 5);

        // Start countdown task
        int taskId = new BukkitRunnable() {
            @Override
            public void run() {
                // Checked on every tick of the timer, so closing the menu, or a menu change that
                // leaves a different top inventory, ends the countdown within one second.
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(countdownMenu)) {
                    // Player left or closed inventory - cancel
                    cancelCountdown(player.getUniqueId(), "§c✗ Teleport cancelled!");
                    return;
                }

                // Runs every 20 ticks from delay 0: the runs show 5, 4, 3, 2, 1 while storing 4,
                // 3, 2, 1, 0, and the sixth run, about 100 ticks after the start, finds 0 and goes
                // to the teleport branch.
                int secondsLeft = countdownSeconds.getOrDefault(player.getUniqueId(), 0);

                if (secondsLeft > 0) {
                    // Update display
                    updateCountdownDisplay(player, countdownMenu, secondsLeft);

                    // Sound effect
                    playSound(player, Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f);
                    spawnCountdownParticles(player);

                    countdownSeconds.put(player.getUniqueId(), secondsLeft - 1);
                } else {
                    // Countdown finished - teleport!
                    ItemStack teleportItem = createItem(Material.ENDER_EYE,
                            "§a§lTELEPORTING!",
                            Arrays.asList(
                                    "§7Finding safe location...",
                                    "",
                                    "§a✓ Ready to teleport!"
                            ), 1, false);
                    countdownMenu.setItem(13, teleportItem);

                    playSound(player, Sound.ENTITY_ENDERMAN_TELEPORT, 1.5f);
                    playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 1.0f);

                    // Schedule teleport
                    Bukkit.getScheduler().runTaskLater(RTPPlugin.this, () -> {
                        // Half a second passes before the teleport; a move, click or quit in that
                        // window calls cancelCountdown, which removes the location, and this check
                        // then skips the teleport.
                        if (countdownLocations.containsKey(player.getUniqueId())) {
                            performWildernessTeleport(player);
                            player.closeInventory();
                            openMenus.remove(player.getUniqueId());
                            countdownLocations.remove(player.getUniqueId());
                            countdownSeconds.remove(player.getUniqueId());
                        }
                    }, 10L);

                    // After this the task id is gone, so onInventoryClose no longer treats the
                    // player as counting down and drops the menu entry when the inventory closes.
                    cancel();
                    countdownTasks.remove(player.getUniqueId());
                }
            }
        }.runTaskTimer(this, 0L, 20L).getTaskId();

        // Stored so that cancelCountdown, onPlayerQuit and onInventoryClose can find and stop this
        // countdown.
        countdownTasks.put(player.getUniqueId(), taskId);
    }

    /**
     * Chooses colour, glass type and warning from how many seconds are left, and shows a progress
     * bar for the elapsed share of five.
     */
    private void updateCountdownDisplay(Player player, Inventory menu, int secondsLeft) {
        Material[] materials = {Material.RED_STAINED_GLASS, Material.ORANGE_STAINED_GLASS,
                Material.YELLOW_STAINED_GLASS, Material.LIME_STAINED_GLASS, Material.GREEN_STAINED_GLASS};
        String[] colors = {"§c", "§6", "§e", "§a", "§2"};
        String[] warnings = {"§c§lDON'T MOVE!", "§6§lSTAY STILL!", "§e§lHOLD POSITION!",
                "§a§lALMOST THERE!", "§2§lREADY!"};

        // Five seconds left gives index 0, red glass with "DON'T MOVE!"; one second left gives
        // index 4, green with "READY!"; the clamps keep out-of-range values inside the five-entry
        // arrays.
        int index = 5 - secondsLeft;
        if (index < 0) index = 0;
        if (index > 4) index = 4;

        ItemStack countItem = createItem(materials[index],
                colors[index] + "§lTELEPORT IN: " + secondsLeft,
                Arrays.asList(
                        "§7Preparing teleportation...",
                        "",
                        warnings[index],
                        "",
                        "§f" + getProgressBar(5 - secondsLeft, 5),
                        "",
                        "§7Stand still!",
                        "§cMoving will cancel teleport!"
                ), 1, false);
        menu.setItem(13, countItem);
    }

    /**
     * Tears a countdown down from any state; a null message, as sent by onPlayerQuit, skips the
     * chat line but still clears all the maps.
     */
    private void cancelCountdown(UUID playerId, String message) {
        // Cancel task
        Integer taskId = countdownTasks.get(playerId);
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            countdownTasks.remove(playerId);
        }

        // The player is looked up again by UUID because the caller may act after they have left,
        // in which case the close, sound and particles are skipped.
        Player player = Bukkit.getPlayer(playerId);
        if (player != null && player.isOnline()) {
            if (message != null) {
                player.sendMessage(message);
            }
            player.closeInventory();
            playSound(player, Sound.ENTITY_VILLAGER_NO, 1.0f);
            player.spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.05);
        }

        // Removing the saved location also stops onPlayerMove from checking and makes any delayed
        // teleport already scheduled do nothing.
        countdownLocations.remove(playerId);
        countdownSeconds.remove(playerId);
        openMenus.remove(playerId);
    }

    /**
     * Measures from the spot where the countdown began, not from the last move, so many small
     * steps that add up past half a block also cancel.
     */
    private void checkPlayerMovement(Player player, Location currentLocation) {
        UUID playerId = player.getUniqueId();

        if (countdownLocations.containsKey(playerId)) {
            Location originalLocation = countdownLocations.get(playerId);

            // Check if player moved more than half a block
            if (originalLocation.distanceSquared(currentLocation) > 0.25) {
                // A step of 0.6 blocks along x gives a squared distance of 0.36, which is above
                // 0.25 and cancels; a step of 0.4 gives 0.16 and does not.
                cancelCountdown(playerId, "§c✗ Teleport cancelled! You moved!");
                player.sendTitle("§c§lCANCELLED!", "§7You moved during countdown!", 10, 40, 10);
            }
        }
    }

    /**
     * Tries up to 20 random columns within the player's range of world spawn and teleports to the
     * first one where findSafeLocation finds footing; on success it starts the cooldown.
     */
    private void performWildernessTeleport(Player player) {
        Random random = new Random();
        int range = getPlayerRange(player);

        for (int attempt = 0; attempt < 20; attempt++) {
            // nextInt(range * 2) gives 0 to 2·range−1, so the offset runs from −range to range−1;
            // at a range of 1,000 that is −1000 to 999 on each axis.
            int x = random.nextInt(range * 2) - range;
            int z = random.nextInt(range * 2) - range;

            Location worldSpawn = player.getWorld().getSpawnLocation();
            Location teleportLocation = new Location(player.getWorld(),
                    worldSpawn.getX() + x, maxY, worldSpawn.getZ() + z);

            // Only the x and z of this location matter; findSafeLocation starts its own scan at
            // maxY.
            teleportLocation = findSafeLocation(teleportLocation);

            if (teleportLocation != null) {
                // add changes teleportLocation itself, so the later coordinate message uses the
                // shifted location, and its block x and z stay the same.
                player.teleport(teleportLocation.add(0, 1, 0));
                player.sendTitle("§a§lTELEPORTED!", "§7Welcome to the wilderness!", 10, 40, 10);

                // Particles
                player.spawnParticle(Particle.PORTAL, player.getLocation(), 100, 0.5, 1, 0.5, 0.5);
                player.spawnParticle(Particle.FIREWORK, player.getLocation(), 50, 0.5, 1, 0.5, 0.1);

                playSound(player, Sound.ENTITY_ENDERMAN_TELEPORT, 1.5f);
                playSound(player, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f);

                player.sendMessage("§a✨ You have been teleported to the wilderness!");
                player.sendMessage("§7Coordinates: §eX: " + teleportLocation.getBlockX() +
                        " §7| §eZ: " + teleportLocation.getBlockZ());

                // The cooldown is set only after a successful teleport, so a run that fails all 20
                // attempts leaves the player free to retry at once.
                cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (cooldownSeconds * 1000L));
                countdownLocations.remove(player.getUniqueId());
                countdownSeconds.remove(player.getUniqueId());
                return;
            }
        }

        // Only the countdown maps are cleared here; the cooldown is left as it was.
        player.sendMessage("§cFailed to find a safe location after 20 attempts! Try again.");
        player.sendMessage("§cThe world might be too dangerous in that area.");
        playSound(player, Sound.ENTITY_VILLAGER_NO, 1.0f);
        countdownLocations.remove(player.getUniqueId());
        countdownSeconds.remove(player.getUniqueId());
    }

    /**
     * Returns the feet position of the highest spot in the column with solid, non-hazardous ground
     * below it and two passable blocks above it, or null if none exists in the band.
     */
    private Location findSafeLocation(Location start) {
        World world = start.getWorld();
        int startX = start.getBlockX();
        int startZ = start.getBlockZ();

        // Scans top down, so the first match is the highest valid standing spot; minY itself is
        // never tested as a feet position.
        for (int y = maxY; y > minY; y--) {
            Location check = new Location(world, startX, y, startZ);
            Block feet = check.getBlock();
            Block head = check.clone().add(0, 1, 0).getBlock();
            Block aboveHead = check.clone().add(0, 2, 0).getBlock();
            Block underFeet = check.clone().subtract(0, 1, 0).getBlock();

            // The feet block must be non-solid and not water or lava, the block under it solid and
            // not hazardous, and the two blocks above passable; a cactus under the feet fails the
            // hazard test.
            if (!isDangerousBlock(feet.getType()) &&
                    !isDangerousBlock(head.getType()) &&
                    !isDangerousBlock(aboveHead.getType()) &&
                    !feet.getType().isSolid() &&
                    feet.getType() != Material.WATER &&
                    feet.getType() != Material.LAVA &&
                    underFeet.getType().isSolid() &&
                    !isDangerousBlock(underFeet.getType()) &&
                    (head.isEmpty() || head.isPassable()) &&
                    (aboveHead.isEmpty() || aboveHead.isPassable())) {
                return check;
            }
        }
        return null;
    }

    /**
     * Lists materials that hurt, trap or burn a player, checked for each of the four blocks around
     * a candidate spot.
     */
    private boolean isDangerousBlock(Material material) {
        return material == Material.LAVA ||
                material == Material.MAGMA_BLOCK ||
                material == Material.CACTUS ||
                material == Material.SWEET_BERRY_BUSH ||
                material == Material.POWDER_SNOW ||
                material == Material.CAMPFIRE ||
                material == Material.SOUL_CAMPFIRE ||
                material == Material.FIRE ||
                material == Material.SOUL_FIRE;
    }

    /**
     * Plays the opening sound and makes a holder-less inventory; size must be a multiple of 9, and
     * every caller here passes 27.
     */
    private Inventory createAnimatedMenu(Player player, int size, String title, Sound sound) {
        playSound(player, sound, 1.0f);
        return Bukkit.createInventory(null, size, title);
    }

    /**
     * Puts the name and lore on the item's meta and writes the meta back, since changes to meta
     * only take effect after setItemMeta.
     */
    private ItemStack createItem(Material material, String name, List<String> lore, int amount, boolean glow) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);

        // Adds a hidden enchantment with HIDE_ENCHANTS so the item shimmers without showing any
        // enchantment text.
        if (glow) {
            meta.addEnchant(Enchantment.LURE, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Skull meta with the owning player set shows that player's own head in the menu.
     */
    private ItemStack createPlayerHead(Player player, String name, List<String> lore) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(player);
        meta.setDisplayName(name);
        meta.setLore(lore);
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Uses the MASTER sound category at a fixed volume of 0.8, so only the pitch varies between
     * callers, and only this player hears it.
     */
    private void playSound(Player player, Sound sound, float pitch) {
        player.playSound(player.getLocation(), sound, SoundCategory.MASTER, 0.8f, pitch);
    }

    private void playSuccessSound(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
    }

    private void playClickSound(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    private void spawnMenuParticles(Player player) {
        player.spawnParticle(Particle.END_ROD, player.getLocation().add(0, 2, 0), 20, 0.5, 0.5, 0.5, 0.01);
    }

    private void spawnCountdownParticles(Player player) {
        player.spawnParticle(Particle.FIREWORK, player.getLocation(), 30, 0.5, 1, 0.5, 0.05);
        player.spawnParticle(Particle.HEART, player.getLocation().add(0, 2, 0), 5, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Uses the locale's grouping and then swaps commas for dots: with a comma locale, 10000
     * becomes "10.000"; numbers under 1,000 are returned as they are.
     */
    private String formatNumber(int number) {
        if (number >= 1000) {
            return String.format("%,d", number).replace(",", ".");
        }
        return String.valueOf(number);
    }

    /**
     * Remaining time is cut down to whole seconds: 125 s shows as "2m 5s", while exactly 60 s
     * stays "60 seconds" because only values above 60 switch to minutes.
     */
    private String getCooldownStatus(Player player) {
        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        if (cooldownEnd != null && cooldownEnd >= System.currentTimeMillis()) {
            long remainingSeconds = (cooldownEnd - System.currentTimeMillis()) / 1000;
            if (remainingSeconds > 60) {
                long minutes = remainingSeconds / 60;
                long seconds = remainingSeconds % 60;
                return "§e" + minutes + "m " + seconds + "s";
            }
            return "§c" + remainingSeconds + " seconds";
        }
        return "§aReady";
    }

    /**
     * Filled segments are current·10/max using integer division; for the countdown, 0 to 4 elapsed
     * seconds of 5 fill 0, 2, 4, 6 and 8 of the 10 segments.
     */
    private String getProgressBar(int current, int max) {
        StringBuilder bar = new StringBuilder("§8[");
        int segments = 10;
        int filled = (current * segments) / max;

        for (int i = 0; i < segments; i++) {
            if (i < filled) bar.append("§a█");
            else bar.append("§7█");
        }
        bar.append("§8]");
        return bar.toString();
    }

    /**
     * Removes entries whose expiry has passed; the cooldown checks give the same answer with or
     * without an expired entry, so this only bounds the map's size.
     */
    private void cleanupOldCooldowns() {
        long now = System.currentTimeMillis();
        cooldowns.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    /**
     * Cancels a running countdown without a message and drops the player's input mode and menu
     * entry.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (countdownTasks.containsKey(playerId)) {
            cancelCountdown(playerId, null);
        }
        playerInputMode.remove(playerId);
        openMenus.remove(playerId);
    }

    /**
     * Acts only when the clicked view belongs to the inventory stored for this player, then picks
     * the action from the view title and the clicked item's material.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        UUID playerId = player.getUniqueId();

        // The identity check means a different inventory that has the same title is not treated as
        // this plugin's menu.
        if (!openMenus.containsKey(playerId) || !event.getInventory().equals(openMenus.get(playerId))) {
            return;
        }

        // Cancelled before the other checks, so items can't be taken from or moved into the menu,
        // even when the click lands in the player's own inventory below.
        event.setCancelled(true);

        if (!event.getInventory().equals(event.getClickedInventory())) return; // Only the menu's own slots act
        // Empty slots make no sound and do nothing.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        ItemStack item = event.getCurrentItem();
        playClickSound(player);

        // Each title keyword picks one menu; every menu title set in this file contains exactly
        // one of these keywords.
        if (event.getView().getTitle().contains("RTP TELEPORTATION")) {
            if (item.getType() == Material.POLISHED_BLACKSTONE_BUTTON) {
                // Wilderness RTP with countdown
                if (cooldowns.containsKey(playerId) &&
                        cooldowns.get(playerId) > System.currentTimeMillis()) {
                    player.sendMessage("§cYou're on cooldown! " + getCooldownStatus(player));
                    playSound(player, Sound.ENTITY_VILLAGER_NO, 1.0f);
                    return;
                }

                // Checked together with the cooldown before any countdown starts, so a refused
                // click leaves the main menu open.
                if (!player.isOnGround()) {
                    player.sendMessage("§cYou must be on the ground to teleport!");
                    playSound(player, Sound.ENTITY_VILLAGER_NO, 1.0f);
                    return;
                }

                // Closing first fires the close event while no countdown task exists yet, so the
                // main menu's entry is dropped before the countdown stores its own menu.
                player.closeInventory();
                startWildernessCountdown(player);

            } else if (item.getType() == Material.CHEST) {
                player.closeInventory();
                openSettingsMenu(player);
            }
        } else if (event.getView().getTitle().contains("RTP SETTINGS")) {
            // Closes the menu and puts the player into range input mode, so their next chat line
            // or command argument is parsed by handleChatInput.
            if (item.getType() == Material.CLOCK) {
                player.closeInventory();
                player.sendMessage("§a§l✎ SET CUSTOM RANGE");
                player.sendMessage("§7Please type your desired range in §fchat§7:");
                player.sendMessage("§7• §eMinimum: §f1,000 blocks");
                player.sendMessage("§7• §eMaximum: §f100,000 blocks");
                player.sendMessage("");
                player.sendMessage("§7§oExamples: §f1000, 10k, 50000, 100k");
                player.sendMessage("§7§oType now in chat...");
                playerInputMode.put(playerId, "range");
                playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING, 2.0f);

            } else if (item.getType() == Material.GREEN_CONCRETE) {
                // Each preset saves at once and reopens the settings menu, so the clock item's
                // "Current" line shows the new range.
                savePlayerRange(playerId, 1000);
                player.sendMessage("§a✅ Range set to §e1,000 blocks§a!");
                playSuccessSound(player);
                openSettingsMenu(player);

            } else if (item.getType() == Material.YELLOW_CONCRETE) {
                savePlayerRange(playerId, 10000);
                player.sendMessage("§a✅ Range set to §e10,000 blocks§a!");
                playSuccessSound(player);
                openSettingsMenu(player);

            } else if (item.getType() == Material.ORANGE_CONCRETE) {
                savePlayerRange(playerId, 50000);
                player.sendMessage("§a✅ Range set to §e50,000 blocks§a!");
                playSuccessSound(player);
                openSettingsMenu(player);

            } else if (item.getType() == Material.RED_CONCRETE) {
                savePlayerRange(playerId, 100000);
                player.sendMessage("§a✅ Range set to §e100,000 blocks§a!");
                playSuccessSound(player);
                openSettingsMenu(player);

            } else if (item.getType() == Material.ARROW) {
                // Returns to the main menu, which reads the range again and so shows any change
                // made here.
                player.closeInventory();
                openMainMenu(player);
            }
        } else if (event.getView().getTitle().contains("TELEPORTING")) {
            // Any click in the countdown menu cancels
            cancelCountdown(playerId, "§c✗ Teleport cancelled!");
            player.sendTitle("§c§lCANCELLED!", "§7You clicked to cancel!", 10, 40, 10);
        }
    }

    /**
     * Keeps the menu entry while a countdown task is present, so the countdown's own close is
     * handled by its timer check and not here.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (openMenus.containsKey(playerId)) {
            if (!countdownTasks.containsKey(playerId)) {
                openMenus.remove(playerId);
            }
        }
    }

    /**
     * Looks only at players with a stored countdown location, and passes on a move only when x, y
     * or z changed.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (countdownLocations.containsKey(player.getUniqueId())) {
            Location from = event.getFrom();
            Location to = event.getTo();

            // Allow only rotation changes (player looking around is OK)
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                checkPlayerMovement(player, to);
            }
        }
    }
}
