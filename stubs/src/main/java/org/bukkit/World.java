// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Witch;
import org.bukkit.event.weather.WeatherChangeEvent;

/**
 * The one world of the stand-in server. Every column has ground: its height and top block are a fixed function of
 * x and z (grass on dirt on stone, 64 to 90 high, some columns topped with water or lava). Blocks are kept once
 * looked at, so what a plug-in sets stays.
 */
public class World {
    public enum Environment {
        NORMAL
    }

    final List<Entity> entities = new ArrayList<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private final String name;
    private boolean storm;
    private boolean thundering;
    private int weatherDuration;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return Environment.NORMAL;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, groundHeight(0, 0) + 1, 0);
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(x, y, z, naturalBlock(x, y, z)));
    }

    /** The highest block that is not air in the column. */
    public int getHighestBlockYAt(int x, int z) {
        int y = groundHeight(x, z);
        while (getBlockAt(x, y + 1, z).getType() != Material.AIR) {
            y++;
        }
        return y;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case FIREBALL -> new LargeFireball(location);
            case WITCH -> new Witch(location);
            case COW, PIG, SHEEP, CHICKEN -> new Animals(type, location);
            case VILLAGER, ENDER_DRAGON, PLAYER -> new LivingEntity(type, location);
            default -> new Monster(type, location);
        };
        // No spawn event is raised here; Bukkit's spawnEntity raises CreatureSpawnEvent with
        // reason CUSTOM for living entities.
        entities.add(entity);
        return entity;
    }

    /** As on a real server, a change raises WeatherChangeEvent and is not made if a plug-in cancels it. */
    public void setStorm(boolean storm) {
        if (storm != this.storm && !Bukkit.getPluginManager().callEvent(new WeatherChangeEvent()).isCancelled()) {
            this.storm = storm;
        }
    }

    public void setThundering(boolean thundering) {
        // No ThunderChangeEvent is raised here; a real server raises one, and cancelling it keeps
        // the old value.
        this.thundering = thundering;
    }

    public void setWeatherDuration(int ticks) {
        weatherDuration = ticks;
    }

    public boolean hasStorm() {
        return storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    String weather() {
        return (storm ? thundering ? "thunderstorm" : "rain" : "clear") + " for " + weatherDuration / 20 + " s";
    }

    private static int groundHeight(int x, int z) {
        return 77 + (int) Math.round(13 * Math.sin(x / 40.0) * Math.cos(z / 40.0));
    }

    private static Material naturalBlock(int x, int y, int z) {
        int height = groundHeight(x, z);
        if (y > height) {
            return Material.AIR;
        }
        if (y == height) {
            int kind = Math.floorMod(x * 7 + z * 11, 10);
            return kind == 3 ? Material.WATER : kind == 6 ? Material.LAVA : Material.GRASS_BLOCK;
        }
        return y > height - 4 ? Material.DIRT : Material.STONE;
    }
}
