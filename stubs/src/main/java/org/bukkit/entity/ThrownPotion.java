// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

/** A thrown potion: the stand-in server throws none. */
public interface ThrownPotion extends Projectile {
    Entity getShooter();
}
