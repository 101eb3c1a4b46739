// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.inventory;

/** What a player has open: an inventory and the title given when it was made. */
public class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public String getTitle() {
        return topInventory.title;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
