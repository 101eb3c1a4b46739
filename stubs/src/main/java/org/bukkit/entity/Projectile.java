// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Projectile {
    Location getLocation();

    boolean hasMetadata(String key);
}
