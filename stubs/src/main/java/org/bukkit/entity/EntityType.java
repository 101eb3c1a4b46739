// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, FIREBALL, ENDER_DRAGON, WITHER, ELDER_GUARDIAN, WARDEN, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN,
    WITCH, COW, PIG, SHEEP, CHICKEN, VILLAGER
}
