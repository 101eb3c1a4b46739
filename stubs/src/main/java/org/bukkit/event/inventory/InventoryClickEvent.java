// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int slot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    /** The console clicks only the inventory open on the screen. */
    public Inventory getClickedInventory() {
        return view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    /**
     * Reads the top inventory even where Bukkit reads the player's own.
     */
    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(slot);
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
