/*
 * Runs a Bukkit survival plugin that rotates seasons, steers world weather, starts random world
 * events and tracks a per-player level. onEnable builds the config manager first, because the
 * season and event managers read its values while scheduling their repeating tasks, and then
 * registers this class as listener, command executor and tab completer. Scheduler tasks advance
 * the season, reroll the weather and roll for a Blood Moon or meteor shower. The event handlers
 * read the current season and active event to cancel growth, scale spawns and damage, award XP and
 * drop loot chests where meteors land. Season, event and level state live only in memory and are
 * shared by the tasks, the handlers and the /survival command.
 */
package com.pelvator.plugins;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Witch;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * One plugin instance serves as its own listener, command executor and tab completer, so every
 * handler and command reaches the managers through its fields. The managers are inner classes and
 * call getLogger, getDataFolder and the scheduler on this instance.
 */
public class SurvivalRealms extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    // ============================================
    // CONFIGURAÇÃO
    // ============================================

    private ConfigManager configManager;

    /**
     * Holds the parsed config.yml values in public fields that the other managers read directly.
     * Durations given in seconds are turned into ticks here, by multiplying by 20. Durations given
     * in minutes stay in minutes and are multiplied by 1200 where they are used.
     */
    private class ConfigManager {
        private FileConfiguration config;
        private File configFile;

        // Season settings
        public int seasonDuration;
        /**
         * Chances and multipliers below are compared against ThreadLocalRandom.nextDouble(), which
         * returns a value in [0, 1), so a value of 1.0 or more always passes and 0 or less never
         * does.
         */
        public double winterGrowthMultiplier;
        public double winterCropGrowthMultiplier;
        public double summerSpawnMultiplier;

        // Weather settings
        public boolean enableSeasonalWeather;
        /**
         * In ticks. The default of 60 seconds becomes 1200 ticks, read once when the weather timer
         * is scheduled.
         */
        public int weatherCheckInterval;
        public double springRainChance;
        public double summerClearChance;
        public double autumnRainChance;
        public double winterSnowChance;
        public int minWeatherDuration;
        public int maxWeatherDuration;

        // Event settings
        public double bloodMoonChance;
        /**
         * The meteor chance is checked after the Blood Moon chance against the same random draw,
         * so the two chances add up rather than overlap.
         */
        public double meteorShowerChance;
        public int meteorShowerRadius;
        public int meteorShowerCount;
        public int bloodMoonDuration;
        public int meteorShowerDuration;

        public ConfigManager() {
            createConfig();
            loadConfig();
        }

        /**
         * Writes defaults only when config.yml does not exist yet, so an existing file is never
         * overwritten. The keys and values written here match the fallbacks in loadConfig, which
         * makes a missing key behave the same as a fresh file.
         */
        private void createConfig() {
            if (!getDataFolder().exists())
                getDataFolder().mkdirs();

            configFile = new File(getDataFolder(), "config.yml");

            // If createNewFile or save throws, the error is logged and config stays unset here.
            // loadConfig then reads the file again on its own, and any missing key falls back to
            // its default.
            if (!configFile.exists()) {
                try {
                    configFile.createNewFile();
                    config = YamlConfiguration.loadConfiguration(configFile);

                    // Season defaults
                    config.set("seasons.duration-days", 7);
                    config.set("seasons.winter.growth-multiplier", 0.5);
                    config.set("seasons.winter.crop-growth-multiplier", 0.3);
                    config.set("seasons.summer.spawn-multiplier", 1.5);

                    // Weather defaults
                    config.set("weather.enable-seasonal-weather", true);
                    config.set("weather.check-interval-seconds", 60);
                    config.set("weather.spring.rain-chance", 0.7);
                    config.set("weather.summer.clear-chance", 0.8);
                    config.set("weather.autumn.rain-chance", 0.6);
                    config.set("weather.winter.snow-chance", 0.9);
                    config.set("weather.min-duration-seconds", 300); // 5 minutes
                    config.set("weather.max-duration-seconds", 1800); // 30 minutes

                    // Event defaults
                    config.set("events.blood-moon.chance", 0.1);
                    config.set("events.blood-moon.duration-minutes", 10);
                    config.set("events.meteor-shower.chance", 0.05);
                    config.set("events.meteor-shower.duration-minutes", 5);
                    config.set("events.meteor-shower.radius", 10);
                    config.set("events.meteor-shower.crates", 3);

                    // Bukkit's set calls only change the in-memory YAML, so this save is what puts
                    // the defaults on disk.
                    config.save(configFile);
                    getLogger().info("Created default config.yml with default values");

                } catch (IOException e) {
                    getLogger().severe("Could not create config.yml!");
                    e.printStackTrace();
                }
            } else {
                config = YamlConfiguration.loadConfiguration(configFile);
            }
        }

        /**
         * Reparses the file from disk on every call, so edits made while the server runs are
         * picked up by reload. Each getter carries the same default as createConfig.
         */
        private void loadConfig() {
            config = YamlConfiguration.loadConfiguration(configFile);

            seasonDuration = config.getInt("seasons.duration-days", 7);
            winterGrowthMultiplier = config.getDouble("seasons.winter.growth-multiplier", 0.5);
            winterCropGrowthMultiplier = config.getDouble("seasons.winter.crop-growth-multiplier", 0.3);
            summerSpawnMultiplier = config.getDouble("seasons.summer.spawn-multiplier", 1.5);

            enableSeasonalWeather = config.getBoolean("weather.enable-seasonal-weather", true);
            // Seconds times 20 gives ticks. The timer in SeasonManager takes this value once when
            // it starts, so a later reload does not change its period.
            weatherCheckInterval = config.getInt("weather.check-interval-seconds", 60) * 20;
            springRainChance = config.getDouble("weather.spring.rain-chance", 0.7);
            summerClearChance = config.getDouble("weather.summer.clear-chance", 0.8);
            autumnRainChance = config.getDouble("weather.autumn.rain-chance", 0.6);
            winterSnowChance = config.getDouble("weather.winter.snow-chance", 0.9);
            // Both bounds are converted to ticks. 300 seconds becomes 6000 ticks and 1800 seconds
            // becomes 36000.
            minWeatherDuration = config.getInt("weather.min-duration-seconds", 300) * 20;
            maxWeatherDuration = config.getInt("weather.max-duration-seconds", 1800) * 20;

            bloodMoonChance = config.getDouble("events.blood-moon.chance", 0.1);
            // Kept in minutes. EventManager turns this into ticks as 1200 * minutes, so the
            // default 10 becomes 12000 ticks.
            bloodMoonDuration = config.getInt("events.blood-moon.duration-minutes", 10);
            meteorShowerChance = config.getDouble("events.meteor-shower.chance", 0.05);
            meteorShowerDuration = config.getInt("events.meteor-shower.duration-minutes", 5);
            meteorShowerRadius = config.getInt("events.meteor-shower.radius", 10);
            meteorShowerCount = config.getInt("events.meteor-shower.crates", 3);

            getLogger().info("Configuration loaded successfully");
        }

        /**
         * Only refreshes the field values. Tasks that were already scheduled keep the periods they
         * were created with.
         */
        public void reload() {
            loadConfig();
            getLogger().info("Configuration reloaded");
        }
    }

    // ============================================
    // SISTEMA DE ESTAÇÕES
    // ============================================

    private SeasonManager seasonManager;

    /**
     * Seasons in cycle order, each with a display name that carries & colour codes and a set of
     * multipliers. Only spawnMultiplier is read by the event handlers shown. Winter growth uses
     * the config values instead of this enum.
     */
    private enum Season {
        SPRING("&aSpring", 1.0, 1.0, 1.0, "rain"),
        SUMMER("&eSummer", 1.2, 1.5, 1.0, "clear"),
        AUTUMN("&6Autumn", 0.9, 1.0, 1.0, "rain"),
        WINTER("&bWinter", 0.3, 0.8, 0.5, "snow");

        private final String displayName;
        private final double cropGrowthMultiplier;
        private final double spawnMultiplier;
        private final double blockGrowthMultiplier;
        private final String defaultWeather;

        Season(String displayName, double cropGrowthMultiplier, double spawnMultiplier,
                double blockGrowthMultiplier, String defaultWeather) {
            this.displayName = displayName;
            this.cropGrowthMultiplier = cropGrowthMultiplier;
            this.spawnMultiplier = spawnMultiplier;
            this.blockGrowthMultiplier = blockGrowthMultiplier;
            this.defaultWeather = defaultWeather;
        }

        /**
         * Turns the & codes into colour codes each time it is called, so the stored name keeps its
         * raw & form.
         */
        public String getDisplayName() {
            return ChatColor.translateAlternateColorCodes('&', displayName);
        }

        public double getCropGrowthMultiplier() {
            return cropGrowthMultiplier;
        }

        public double getSpawnMultiplier() {
            return spawnMultiplier;
        }

        public double getBlockGrowthMultiplier() {
            return blockGrowthMultiplier;
        }

        public String getDefaultWeather() {
            return defaultWeather;
        }

        /**
         * Wraps around through modulo over the four constants. WINTER has ordinal 3, so (3 + 1) %
         * 4 = 0, which gives SPRING.
         */
        public Season next() {
            return values()[(this.ordinal() + 1) % values().length];
        }
    }

    /**
     * Owns the season clock and the seasonal weather. Its constructor starts both timers, so
     * configManager has to exist before one is built.
     */
    private class SeasonManager {
        /**
         * Every start begins in SPRING with a day count of zero, because neither value is stored
         * anywhere.
         */
        private Season currentSeason = Season.SPRING;
        private int dayCount = 0;
        private BukkitTask seasonTask;
        private BukkitTask weatherTask;
        /**
         * Set to true only around world.setStorm in updateWeather. onWeatherChange reads it to let
         * the plugin's own storm changes through while it cancels all others.
         */
        private boolean changingWeather;

        public SeasonManager() {
            startSeasonCycle();
            startWeatherCycle();
            getLogger().info("Season Manager initialized - Current season: " + currentSeason.name());
        }

        /**
         * Each run counts as one "day". With the 6000-tick period and the default seasonDuration
         * of 7, a season lasts 7 × 5 = 35 minutes of server time.
         */
        private void startSeasonCycle() {
            seasonTask = new BukkitRunnable() {
                @Override
                public void run() {
                    checkSeasonChange();
                }
            }.runTaskTimer(SurvivalRealms.this, 6000L, 6000L); // 5-minute cycles
        }

        /**
         * When seasonal weather is turned off, no timer is created and weatherTask stays null.
         * stop checks for that null.
         */
        private void startWeatherCycle() {
            if (!configManager.enableSeasonalWeather)
                return;

            weatherTask = new BukkitRunnable() {
                @Override
                public void run() {
                    updateWeather();
                }
            }.runTaskTimer(SurvivalRealms.this, configManager.weatherCheckInterval, configManager.weatherCheckInterval);
        }

        /**
         * Rerolls the weather in every NORMAL-environment world from the current season's chances.
         * Each affected world is then given a fresh weather duration of one real hour, unless the
         * spring roll came up clear.
         */
        private void updateWeather() {
            for (World world : getServer().getWorlds()) {
                // The weather calls are made only for overworld-type worlds, so Nether and End
                // worlds are skipped.
                if (world.getEnvironment() != World.Environment.NORMAL)
                    continue;

                boolean shouldRain = false;
                boolean shouldThunder = false;
                // A clear spring sky keeps the current weather duration
                boolean setDuration = true;
                // 72000 ticks at 20 ticks per second is 3600 seconds.
                int duration = 72000; // 1 hour in ticks

                // The chances set whether a storm happens. With the defaults, spring rains 70% of
                // the time, summer 20% (rain only when the draw is at least 0.8), autumn 60% and
                // winter 90%.
                switch (currentSeason) {
                    case SPRING:
                        if (ThreadLocalRandom.current().nextDouble() < configManager.springRainChance) {
                            shouldRain = true;
                            shouldThunder = false; // Spring rain is usually gentle
                        } else {
                            setDuration = false;
                        }
                        break;
                    case SUMMER:
                        // The summer setting is a chance of clear skies, so rain happens on the
                        // complement. With a draw of 0.85 and a clear chance of 0.8, this gives
                        // true and it rains.
                        shouldRain = ThreadLocalRandom.current().nextDouble() >= configManager.summerClearChance;
                        shouldThunder = false;
                        break;
                    case AUTUMN:
                        shouldRain = ThreadLocalRandom.current().nextDouble() < configManager.autumnRainChance;
                        // On the day count of 5, autumn rain comes without thunder. On every other
                        // day, thunder follows the rain roll.
                        if (dayCount == 5) {
                            shouldThunder = false;
                        } else {
                            shouldThunder = shouldRain; // Autumn storms
                        }
                        break;
                    case WINTER:
                        shouldRain = ThreadLocalRandom.current().nextDouble() < configManager.winterSnowChance; // "Rain" in winter
                        shouldThunder = false; // Snowstorm, not thunder
                        break;
                }

                changingWeather = true; // setStorm raises WeatherChangeEvent, which is ours to let through
                world.setStorm(shouldRain);
                changingWeather = false;
                // This call sits outside the changingWeather window. It raises Bukkit's separate
                // thunder event rather than WeatherChangeEvent, which onWeatherChange does not
                // handle.
                world.setThundering(shouldThunder);

                // When setDuration is false, the world keeps the weather duration it already had,
                // while the storm is still turned off.
                if (setDuration) {
                    world.setWeatherDuration(duration);
                }
            }
        }

        /**
         * Called by the season timer. Once dayCount reaches seasonDuration, it resets the count to
         * zero, moves to the next season, then messages players and rerolls the weather at once
         * instead of waiting for the weather timer.
         */
        private void checkSeasonChange() {
            dayCount++;
            // Using >= means a seasonDuration of 0 or 1 changes the season on every run.
            if (dayCount >= configManager.seasonDuration) {
                dayCount = 0;
                Season oldSeason = currentSeason;
                currentSeason = currentSeason.next();

                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                        "&6* &fThe season has changed from " + oldSeason.getDisplayName() + " &fto " +
                                currentSeason.getDisplayName() + "&f!"));

                applySeasonEffects();
                updateWeather(); // Update weather when season changes
            }
        }

        /**
         * Sends each player, world by world, the message for the new season. Winter also calls
         * freezeWater for that world.
         */
        private void applySeasonEffects() {
            for (World world : Bukkit.getWorlds()) {
                switch (currentSeason) {
                    case SPRING:
                        for (Player player : world.getPlayers()) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    "&a* &fSpring is here! Flowers begin to bloom. &a*"));
                        }
                        break;
                    case SUMMER:
                        for (Player player : world.getPlayers()) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    "&e* &fSummer heat brings more mobs at night! &e*"));
                        }
                        break;
                    case AUTUMN:
                        for (Player player : world.getPlayers()) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    "&6* &fAutumn winds blow through the leaves. &6*"));
                        }
                        break;
                    case WINTER:
                        for (Player player : world.getPlayers()) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    "&b* &fWinter has arrived! The world is covered in snow. &b*"));
                        }
                        freezeWater(world);
                        break;
                }
            }
        }

        private void freezeWater(World world) {
            for (Player player : world.getPlayers()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&b* &fThe water begins to freeze as winter settles in..."));
            }
        }

        public Season getCurrentSeason() {
            return currentSeason;
        }

        /**
         * Used by /survival setseason. It resets the day count so the chosen season runs its full
         * length, and it rerolls the weather straight away. It does not send the per-season
         * messages of applySeasonEffects.
         */
        public void setCurrentSeason(Season season) {
            this.currentSeason = season;
            this.dayCount = 0;
            updateWeather(); // Update weather when manually setting season
        }

        /**
         * Both tasks are null-checked, because weatherTask is never created when seasonal weather
         * is turned off.
         */
        public void stop() {
            if (seasonTask != null)
                seasonTask.cancel();
            if (weatherTask != null)
                weatherTask.cancel();
        }
    }

    // ============================================
    // SISTEMA DE EVENTOS
    // ============================================

    private EventManager eventManager;

    /**
     * Timed world events. At most one is active at a time, and it is held in
     * EventManager.activeEvent.
     */
    private enum WorldEvent {
        BLOOD_MOON("&4Blood Moon"),
        METEOR_SHOWER("&6Meteor Shower");

        private final String displayName;

        WorldEvent(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return ChatColor.translateAlternateColorCodes('&', displayName);
        }
    }

    /**
     * Rolls for and runs timed world events. activeEvent is the shared state: onCreatureSpawn,
     * onEntityDeath and onEntityDamageByEntity read it, and the /survival event command clears it
     * directly before it calls startEvent.
     */
    private class EventManager {
        /**
         * Null means no event is running. The random scheduler only rolls while it is null.
         */
        private WorldEvent activeEvent;
        private BukkitTask eventTask;
        private BukkitTask endTask;
        private BukkitTask meteorTask;
        /**
         * A fixed list that onProjectileHit reads when it fills meteor chests. Each pick is
         * uniform, so every material has an equal chance.
         */
        private final List<Material> LOOT_TABLE = Arrays.asList(
                Material.DIAMOND, Material.IRON_INGOT, Material.GOLD_INGOT,
                Material.EMERALD, Material.EXPERIENCE_BOTTLE, Material.ENCHANTED_GOLDEN_APPLE,
                Material.OBSIDIAN, Material.ENDER_PEARL, Material.NETHERITE_SCRAP,
                Material.DIAMOND_SWORD, Material.IRON_CHESTPLATE, Material.GOLDEN_APPLE);

        public EventManager() {
            startEventScheduler();
            getLogger().info("Event Manager initialized");
        }

        /**
         * Every 15 minutes, with no event running, it makes one draw. With the default chances of
         * 0.1 and 0.05, a draw below 0.1 starts a Blood Moon, a draw from 0.1 up to 0.15 starts a
         * meteor shower, and anything else starts nothing.
         */
        private void startEventScheduler() {
            eventTask = new BukkitRunnable() {
                @Override
                public void run() {
                    if (activeEvent != null)
                        return;

                    double random = ThreadLocalRandom.current().nextDouble();
                    if (random < configManager.bloodMoonChance) {
                        startEvent(WorldEvent.BLOOD_MOON);
                    } else if (random < configManager.bloodMoonChance + configManager.meteorShowerChance) {
                        startEvent(WorldEvent.METEOR_SHOWER);
                    }
                }
            }.runTaskTimer(SurvivalRealms.this, 18000L, 18000L); // 15 minutes
        }

        /**
         * Also called by the command, which may replace a running event. The previous end timer
         * and meteor timer are cancelled before the new event is set, so an old end task cannot
         * clear or announce the end of the new event.
         */
        public void startEvent(WorldEvent event) {
            // A new event replaces the one before it, with its end timer and meteors
            if (endTask != null)
                endTask.cancel();
            if (meteorTask != null)
                meteorTask.cancel();
            this.activeEvent = event;

            switch (event) {
                case BLOOD_MOON:
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            "&4* &cA Blood Moon is rising... &4*"));
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            "&cHostile mobs are stronger and more numerous tonight!"));

                    // The Blood Moon has no repeating work. Its effects come from the handlers
                    // that check activeEvent, and this task ends it by clearing that field after
                    // bloodMoonDuration minutes.
                    endTask = new BukkitRunnable() {
                        @Override
                        public void run() {
                            activeEvent = null;
                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                                    "&aThe Blood Moon has passed."));
                        }
                    }.runTaskLater(SurvivalRealms.this, 1200L * configManager.bloodMoonDuration);
                    break;

                case METEOR_SHOWER:
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            "&6* &eA meteor shower is approaching! &6*"));
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            "&eLook for crates with valuable loot!"));

                    // Fires once at once and then every 100 ticks (5 seconds) while the shower
                    // lasts.
                    meteorTask = new BukkitRunnable() {
                        @Override
                        public void run() {
                            // This check lets the meteor task stop itself when another event or a
                            // cleared activeEvent has replaced the shower, even if nothing
                            // cancelled it from outside.
                            if (activeEvent != WorldEvent.METEOR_SHOWER) {
                                cancel();
                                return;
                            }
                            spawnMeteors();
                        }
                    }.runTaskTimer(SurvivalRealms.this, 0L, 100L);

                    // The end task acts only if the shower is still the active event. This way a
                    // shower ended early by the command does not clear a later event or announce a
                    // false end.
                    endTask = new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (activeEvent == WorldEvent.METEOR_SHOWER) {
                                activeEvent = null;
                                meteorTask.cancel();
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                                        "&eThe meteor shower has ended."));
                            }
                        }
                    }.runTaskLater(SurvivalRealms.this, 1200L * configManager.meteorShowerDuration);
                    break;
            }

            getLogger().info("Started event: " + event.name());
        }

        /**
         * For each online player, it drops meteorShowerCount fireballs near them. With the default
         * of 3 and 4 players online, each wave spawns 12 fireballs, and a wave comes every 5
         * seconds.
         */
        private void spawnMeteors() {
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (int i = 0; i < configManager.meteorShowerCount; i++) {
                    // nextInt(-50, 51) gives offsets from -50 to 50 inclusive, so meteors land
                    // within a 101 × 101 block square around the player.
                    int x = player.getLocation().getBlockX() + ThreadLocalRandom.current().nextInt(-50, 51);
                    int z = player.getLocation().getBlockZ() + ThreadLocalRandom.current().nextInt(-50, 51);
                    // Starts 20 blocks above the highest block at that column, so the fireball
                    // spawns in open air above the terrain.
                    int y = player.getWorld().getHighestBlockYAt(x, z) + 20;

                    Location spawnLoc = new Location(player.getWorld(), x, y, z);
                    LargeFireball fireball = (LargeFireball) player.getWorld().spawnEntity(spawnLoc, EntityType.FIREBALL);
                    fireball.setDirection(new Vector(0, -1, 0));
                    fireball.setVelocity(new Vector(0, -2, 0));
                    fireball.setYield(4f);
                    fireball.setIsIncendiary(true);
                    // The "Meteor" tag is how onEntityDamageByEntity and onProjectileHit tell
                    // these fireballs apart from any other projectile.
                    fireball.setMetadata("Meteor", new FixedMetadataValue(SurvivalRealms.this, true));
                }

                player.sendMessage(ChatColor.YELLOW + "Look up! Meteors are falling!");
            }
        }

        public WorldEvent getActiveEvent() {
            return activeEvent;
        }

        public void stop() {
            if (eventTask != null)
                eventTask.cancel();
        }
    }

    // ============================================
    // SISTEMA DE NÍVEIS
    // ============================================

    private LevelManager levelManager;

    /**
     * Keeps a custom level and XP total for each player, keyed by UUID and held only in memory. An
     * unknown player counts as level 1 with 0 XP, and going from level n to n + 1 takes n * 100
     * XP.
     */
    private class LevelManager {
        /**
         * Both maps are filled lazily. A player has no entry until their first addXP, and the
         * getters then return the defaults.
         */
        private final Map<UUID, Integer> playerLevels = new HashMap<>();
        private final Map<UUID, Integer> playerXP = new HashMap<>();

        public LevelManager() {
            getLogger().info("Level Manager initialized");
        }

        /**
         * Adds the amount and levels up for as long as the total reaches the threshold, carrying
         * the overflow into the next level through recursion. For example, at level 1 with 80 XP,
         * adding 50 gives 130, which reaches 100. levelUp moves the player to level 2 and sets XP
         * to 0, and the recursive call adds the leftover 30, which is below 200.
         */
        public void addXP(Player player, int amount) {
            UUID uuid = player.getUniqueId();
            int currentXP = playerXP.getOrDefault(uuid, 0);
            int newXP = currentXP + amount;

            int currentLevel = playerLevels.getOrDefault(uuid, 1);
            int xpForNextLevel = currentLevel * 100;

            playerXP.put(uuid, newXP);

            // When the total meets the threshold exactly, the recursive call adds 0, and that call
            // stops because 0 is below the next threshold.
            if (newXP >= xpForNextLevel) {
                levelUp(player);
                addXP(player, newXP - xpForNextLevel); // the excess counts towards the next level
            }
        }

        /**
         * Raises the level by one, sets the stored XP to zero before addXP adds back any overflow,
         * and gives the player five experience bottles. addItem leaves out anything that does not
         * fit in a full inventory.
         */
        private void levelUp(Player player) {
            UUID uuid = player.getUniqueId();
            int newLevel = playerLevels.getOrDefault(uuid, 1) + 1;
            playerLevels.put(uuid, newLevel);
            playerXP.put(uuid, 0);

            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&a* &eCongratulations! You reached Survival Level " + newLevel + "!"));
            player.getInventory().addItem(new ItemStack(Material.EXPERIENCE_BOTTLE, 5));
        }

        public int getLevel(Player player) {
            return playerLevels.getOrDefault(player.getUniqueId(), 1);
        }

        public int getXP(Player player) {
            return playerXP.getOrDefault(player.getUniqueId(), 0);
        }

        /**
         * This is the size of the current level's threshold, not the XP still missing. At level 3
         * it returns 300 whatever the current XP is.
         */
        public int getXPToNextLevel(Player player) {
            int level = getLevel(player);
            return level * 100;
        }
    }

    // ============================================
    // PERMISSÕES
    // ============================================

    private boolean hasPermission(CommandSender sender, String permission) {
        // Operators pass every check whatever their permission nodes, so the (OP) tags in the help
        // text match this shortcut.
        if (sender.isOp())
            return true;
        return sender.hasPermission(permission);
    }

    // ============================================
    // CICLO DE VIDA DO PLUGIN
    // ============================================

    @Override
    public void onEnable() {
        // Inicializar gerenciadores na ordem correta
        this.configManager = new ConfigManager();
        // configManager must be assigned before this line, because the SeasonManager constructor
        // reads configManager.enableSeasonalWeather and weatherCheckInterval while it schedules
        // its timers. All managers are also built before registerEvents, since every handler
        // dereferences them.
        this.seasonManager = new SeasonManager();
        this.eventManager = new EventManager();
        this.levelManager = new LevelManager();

        // Registrar eventos
        getServer().getPluginManager().registerEvents(this, this);

        // Registrar comandos
        Objects.requireNonNull(getCommand("survival")).setExecutor(this);
        Objects.requireNonNull(getCommand("survival")).setTabCompleter(this);

        // Informação detalhada de inicialização
        String authorName = "Unknown";
        List<String> authors = getDescription().getAuthors();
        if (authors != null && !authors.isEmpty())
            authorName = authors.get(0);

        getLogger().info("==========================================");
        getLogger().info("SurvivalRealms v" + getDescription().getVersion() + " INITIALIZED!");
        getLogger().info("Author: " + authorName);
        getLogger().info("Current season: " + seasonManager.getCurrentSeason().name());
        getLogger().info("Weather: " + (configManager.enableSeasonalWeather ? "Enabled" : "Disabled"));
        getLogger().info("Configuration: Auto-created at plugins/SurvivalRealms/config.yml");
        getLogger().info("==========================================");

        // Broadcast inicial
        Bukkit.getScheduler().runTaskLater(this, () -> {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                    "&a* &fSurvivalRealms v" + getDescription().getVersion() + " &aenabled!"));
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                    "&6Current season: " + seasonManager.getCurrentSeason().getDisplayName()));
        }, 20L);
    }

    /**
     * The managers may be null if onEnable failed before creating them, which is why each one is
     * checked.
     */
    @Override
    public void onDisable() {
        if (seasonManager != null)
            seasonManager.stop();
        if (eventManager != null)
            eventManager.stop();

        getLogger().info("==========================================");
        getLogger().info("SurvivalRealms v" + getDescription().getVersion() + " disabled!");
        getLogger().info("==========================================");
    }

    // ============================================
    // LISTENERS DE EVENTOS
    // ============================================

    @EventHandler
    public void onWeatherChange(WeatherChangeEvent event) {
        // While seasonal weather is on, every weather change is cancelled unless updateWeather is
        // making it, which it marks with seasonManager.changingWeather. This includes the game's
        // own end of a rain spell, so the plugin's timer alone decides when a storm starts or
        // stops.
        if (!configManager.enableSeasonalWeather || event.isCancelled() || seasonManager.changingWeather)
            return;

        // Block other weather changes while seasonal weather is enabled
        event.setCancelled(true);
    }

    /**
     * In winter, each crop growth step goes through only when the draw is at or below
     * winterCropGrowthMultiplier, so the default 0.3 lets about 30% through. In spring, 20% of
     * growth events also raise the block's current age by one stage.
     */
    @EventHandler
    public void onBlockGrow(BlockGrowEvent event) {
        Season currentSeason = seasonManager.getCurrentSeason();

        if (currentSeason == Season.WINTER) {
            if (ThreadLocalRandom.current().nextDouble() > configManager.winterCropGrowthMultiplier)
                event.setCancelled(true);
        } else if (currentSeason == Season.SPRING) {
            if (ThreadLocalRandom.current().nextDouble() < 0.2) {
                Block block = event.getBlock();
                if (block.getBlockData() instanceof Ageable ageable) {
                    // The extra stage is applied only when the age is at least two below the
                    // maximum. For wheat, with a maximum age of 7, age 5 goes up to 6, while age 6
                    // is left alone.
                    if (ageable.getAge() < ageable.getMaximumAge() - 1) {
                        ageable.setAge(ageable.getAge() + 1);
                        block.setBlockData(ageable);
                    }
                }
            }
        }
    }

    /**
     * Spreading blocks are thinned in winter only. With the default winterGrowthMultiplier of 0.5,
     * about half of the spread events are cancelled.
     */
    @EventHandler
    public void onBlockSpread(BlockSpreadEvent event) {
        Season currentSeason = seasonManager.getCurrentSeason();

        if (currentSeason == Season.WINTER) {
            if (ThreadLocalRandom.current().nextDouble() > configManager.winterGrowthMultiplier)
                event.setCancelled(true);
        }
    }

    /**
     * Scales Monster spawns only. The season multiplier is doubled during a Blood Moon. A result
     * below one cancels that share of spawns, and a result above one adds extra copies of natural
     * spawns.
     */
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof Monster))
            return;

        double multiplier = 1.0;
        multiplier *= seasonManager.getCurrentSeason().getSpawnMultiplier();

        if (eventManager.getActiveEvent() == WorldEvent.BLOOD_MOON) {
            multiplier *= 2.0;

            // Blood Moon monsters get 1.5 times their base max health and start at full health. A
            // mob with 20 base health becomes 30/30. The attribute can be missing, which is why it
            // is null-checked.
            if (event.getEntity().getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                double newHealth = event.getEntity()
                        .getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() * 1.5;
                event.getEntity()
                        .getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(newHealth);
                event.getEntity().setHealth(newHealth);
            }
        }

        // In winter the multiplier is 0.8, so a draw above 0.8 cancels the spawn and about 20% are
        // cancelled. In summer during a Blood Moon it is 1.5 × 2 = 3.0: extra 2.0 and then extra
        // 1.0 always pass, extra 0 stops, so two copies are added. In summer alone, extra 0.5 adds
        // one copy half the time.
        if (multiplier < 1.0 && ThreadLocalRandom.current().nextDouble() > multiplier)
            event.setCancelled(true);
        // Above one, the multiplier spawns more: one for each whole part, and one more by chance for the rest
        else if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.NATURAL)
            for (double extra = multiplier - 1; ThreadLocalRandom.current().nextDouble() < extra; extra--)
                event.getEntity().getWorld().spawnEntity(event.getEntity().getLocation(), event.getEntity().getType());
    }

    /**
     * Awards custom XP for blocks whose material name contains one of the listed fragments, so
     * deepslate ore variants also match. The order matters: DEEPSLATE_COAL_ORE meets the COAL_ORE
     * check before the DEEPSLATE one and earns 10, not 1.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        if (!event.isCancelled()) {
            Material type = event.getBlock().getType();
            String blockName = type.name();

            // These are substring checks, not exact matches. Any name containing STONE, such as
            // COBBLESTONE or REDSTONE_ORE, reaches the last branch and earns 1 XP.
            if (blockName.contains("DIAMOND_ORE") || blockName.contains("EMERALD_ORE"))
                levelManager.addXP(player, 50);
            else if (blockName.contains("GOLD_ORE") || blockName.contains("IRON_ORE"))
                levelManager.addXP(player, 25);
            else if (blockName.contains("COAL_ORE") || blockName.contains("COPPER_ORE"))
                levelManager.addXP(player, 10);
            else if (blockName.contains("STONE") || blockName.contains("DEEPSLATE"))
                levelManager.addXP(player, 1);
        }
    }

    /**
     * Only kills with a player killer count. The boss types are checked before the Monster test,
     * so a Warden or Wither earns its fixed bonus rather than the general 20.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity().getKiller() == null) return;

        Player killer = event.getEntity().getKiller();
        EntityType entityType = event.getEntityType();

        if (entityType == EntityType.ENDER_DRAGON || entityType == EntityType.WITHER)
            levelManager.addXP(killer, 500);
        else if (entityType == EntityType.ELDER_GUARDIAN || entityType == EntityType.WARDEN)
            levelManager.addXP(killer, 250);
        else if (event.getEntity() instanceof Monster)
            levelManager.addXP(killer, 20);
        else if (event.getEntity() instanceof Animals)
            levelManager.addXP(killer, 5);

        // The Blood Moon bonus is added on top of any kill a player makes, including kills of
        // types that earn nothing above. A zombie killed during a Blood Moon gives 20 + 10 = 30.
        if (eventManager.getActiveEvent() == WorldEvent.BLOOD_MOON)
            levelManager.addXP(killer, 10);
    }

    /**
     * During a Blood Moon, any hit from a Monster, or from a potion thrown by a Witch, deals a
     * flat 10 damage whatever it would have done. Meteor hits are set last, so their 16 damage
     * wins over any other value.
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (eventManager.getActiveEvent() == WorldEvent.BLOOD_MOON) {
            if (event.getDamager() instanceof Monster)
                event.setDamage(10.0);
            else if (event.getDamager() instanceof ThrownPotion potion) {
                if (potion.getShooter() instanceof Witch)
                    event.setDamage(10.0);
            }
        }
        
        if (event.getDamager().hasMetadata("Meteor"))
            event.setDamage(16);
    }

    /**
     * A meteor impact turns the hit location's block into a chest one second (20 ticks) later and
     * fills it with random loot. The location is copied into a final local so the delayed task can
     * use it.
     */
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (event.getEntity().hasMetadata("Meteor")) {
            final Location loc = event.getEntity().getLocation();

            new BukkitRunnable() {
                @Override
                public void run() {
                    Block block = loc.getBlock();
                    block.setType(Material.CHEST);

                    // The state is checked because setType may not leave a chest in place. Once it
                    // is a chest, the Chest snapshot's inventory is filled.
                    if (block.getState() instanceof Chest) {
                        Chest chest = (Chest) block.getState();
                        List<Material> lootTable = eventManager.LOOT_TABLE;
                        // nextInt(3, 8) gives 3 to 7 rolls. Each roll picks a slot from 0 to 26 of
                        // the single chest and a stack of 1 to 3 items. Slots may repeat, so a
                        // later roll can overwrite an earlier one and leave fewer stacks than
                        // rolls.
                        int lootCount = ThreadLocalRandom.current().nextInt(3, 8);

                        for (int i = 0; i < lootCount; i++) {
                            int randomSlot = ThreadLocalRandom.current().nextInt(27);
                            chest.getInventory().setItem(
                                    randomSlot,
                                    new ItemStack(
                                            lootTable.get(ThreadLocalRandom.current().nextInt(lootTable.size())),
                                            ThreadLocalRandom.current().nextInt(1, 4)));
                        }
                    }
                }
            }.runTaskLater(this, 20L);
        }
    }

    // ============================================
    // COMANDOS
    // ============================================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Handles /survival. It returns false only for a command of another name, and true in
        // every other case, including permission failures and usage errors, so Bukkit never prints
        // the plugin.yml usage line.
        if (!command.getName().equalsIgnoreCase("survival"))
            return false;

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload":
                if (!hasPermission(sender, "survivalrealms.reload")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission!");
                    return true;
                }
                configManager.reload();
                sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
                break;

            case "season":
                if (!hasPermission(sender, "survivalrealms.use")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission!");
                    return true;
                }
                if (sender instanceof Player player) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            "&6Current season: " + seasonManager.getCurrentSeason().getDisplayName()));
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            "&7Weather: " + getCurrentWeatherDescription(player.getWorld())));
                } else
                    sender.sendMessage("Current season: " + seasonManager.getCurrentSeason().name());
                break;

            case "setseason":
                if (!hasPermission(sender, "survivalrealms.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /survival setseason <spring|summer|autumn|winter>");
                    return true;
                }
                try {
                    // valueOf needs an exact constant name, so the argument is uppercased first.
                    // An unknown name throws IllegalArgumentException, which the catch below turns
                    // into the usage message.
                    Season newSeason = Season.valueOf(args[1].toUpperCase());
                    Season oldSeason = seasonManager.getCurrentSeason();
                    seasonManager.setCurrentSeason(newSeason);
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                            "&6* &f" + sender.getName() + " changed the season from " + oldSeason.getDisplayName()
                                    + " &fto " + newSeason.getDisplayName() + "&f!"));
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid season! Use: spring, summer, autumn, winter");
                }
                break;

            case "event":
                if (!hasPermission(sender, "survivalrealms.event")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission!");
                    return true;
                }
                if (args.length < 3 || !args[1].equalsIgnoreCase("start")) {
                    sender.sendMessage(ChatColor.RED + "Usage: /survival event start <bloodmoon|meteor>");
                    return true;
                }
                // Clearing activeEvent first makes the old meteor task stop itself and keeps the
                // old end task from acting. startEvent then cancels those tasks as well.
                if (eventManager.activeEvent != null) {
                    sender.sendMessage(ChatColor.YELLOW + "Stopping current event " +
                            eventManager.activeEvent.getDisplayName() + " to start new one.");
                    eventManager.activeEvent = null;
                }

                switch (args[2].toLowerCase()) {
                    case "bloodmoon":
                        eventManager.startEvent(WorldEvent.BLOOD_MOON);
                        sender.sendMessage(ChatColor.GREEN + "Started Blood Moon event!");
                        break;
                    case "meteor":
                        eventManager.startEvent(WorldEvent.METEOR_SHOWER);
                        sender.sendMessage(ChatColor.GREEN + "Started Meteor Shower event!");
                        break;
                    default:
                        sender.sendMessage(ChatColor.RED + "Unknown event! Use bloodmoon or meteor.");
                }
                break;

            case "level":
                if (!hasPermission(sender, "survivalrealms.use")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission!");
                    return true;
                }
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("Only players can check their level!");
                    return true;
                }

                int level = levelManager.getLevel(player);
                int xp = levelManager.getXP(player);
                int xpNeeded = levelManager.getXPToNextLevel(player);

                // Computed in double and then truncated. 30 XP out of 200 is 15%, and 199 out of
                // 200 is 99%.
                int progress = (int) (((double) xp / xpNeeded) * 100);

                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6=== &eSurvival Level &6==="));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eLevel: &f" + level));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&eXP: &f" + xp + "&7/&f" + xpNeeded + " &8(" + progress + "%)"));

                StringBuilder bar = new StringBuilder("&7[");
                // Integer division gives one filled bar per full 10%. At 15%, one of the ten bars
                // is green.
                int filledBars = progress / 10;
                for (int i = 0; i < 10; i++) {
                    if (i < filledBars)
                        bar.append("&a|");
                    else
                        bar.append("&7|");
                }
                bar.append("&7]");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', bar.toString()));
                break;

            default:
                sendHelp(sender);
        }

        return true;
    }

    /**
     * The checks run in order: no storm means clear, thunder comes before rain, and any
     * non-thundering storm in winter is called snow whatever the biome.
     */
    private String getCurrentWeatherDescription(World world) {
        if (!world.hasStorm())
            return ChatColor.YELLOW + "Clear Skies";
        if (world.isThundering())
            return ChatColor.DARK_RED + "Thunderstorm";
        if (seasonManager.getCurrentSeason() == Season.WINTER)
            return ChatColor.AQUA + "Snowing";
        return ChatColor.BLUE + "Raining";
    }

    /**
     * The (OP) tags reflect that operators pass hasPermission. Other players need the matching
     * survivalrealms permission nodes.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&6=== &eSurvivalRealms Commands &6==="));
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&e/survival reload &7- Reload configuration &8(OP)"));
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&e/survival season &7- Check current season and weather"));
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&e/survival setseason <season> &7- Change the season &8(OP)"));
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&e/survival event start <bloodmoon|meteor> &7- Start an event &8(OP)"));
        sender.sendMessage(
                ChatColor.translateAlternateColorCodes('&', "&e/survival level &7- Check your survival level"));
    }

    // ============================================
    // TAB COMPLETER
    // ============================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests only the subcommands and arguments the sender has permission for. The list is
        // not narrowed by what has already been typed in the current argument.
        List<String> completions = new ArrayList<>();

        // The first argument lists the subcommands. The second and third arguments are completed
        // only for setseason and for event start, matching the argument positions onCommand reads.
        if (args.length == 1) {
            if (hasPermission(sender, "survivalrealms.use")) {
                completions.add("season");
                completions.add("level");
            }
            if (hasPermission(sender, "survivalrealms.admin"))
                completions.add("setseason");
            if (hasPermission(sender, "survivalrealms.reload"))
                completions.add("reload");
            if (hasPermission(sender, "survivalrealms.event"))
                completions.add("event");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("setseason") &&
                hasPermission(sender, "survivalrealms.admin")) {
            completions.add("spring");
            completions.add("summer");
            completions.add("autumn");
            completions.add("winter");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("event") &&
                hasPermission(sender, "survivalrealms.event")) {
            completions.add("start");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("event") &&
                args[1].equalsIgnoreCase("start") &&
                hasPermission(sender, "survivalrealms.event")) {
            completions.add("bloodmoon");
            completions.add("meteor");
        }

        return completions;
    }
}
