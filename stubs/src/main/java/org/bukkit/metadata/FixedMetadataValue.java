// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

/** A value a plug-in attaches to an entity under a key. */
public class FixedMetadataValue {
    private final JavaPlugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }
}
