// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Witch extends Monster {
    public Witch(Location location) {
        super(EntityType.WITCH, location);
    }
}
