// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
