// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

/** The meta of a player head: whose head it is. */
public class SkullMeta extends ItemMeta {
    private Player owningPlayer;

    public boolean setOwningPlayer(Player owningPlayer) {
        this.owningPlayer = owningPlayer;
        return true;
    }

    @Override
    public String toString() {
        return "head of " + owningPlayer.getName() + ": " + super.toString();
    }
}
