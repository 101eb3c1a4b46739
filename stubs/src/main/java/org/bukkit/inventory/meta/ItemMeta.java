// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/** An item's name, lore and enchantment. */
public class ItemMeta {
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private String displayName;
    private List<String> lore = new ArrayList<>();
    private Enchantment enchantment;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        this.enchantment = enchantment;
        return true;
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    /** As "look" shows it: name, glow (and enchantment, unless hidden), lore. */
    @Override
    public String toString() {
        String glow = enchantment == null ? "" : flags.contains(ItemFlag.HIDE_ENCHANTS) ? " (glowing)"
                : " (glowing, " + enchantment + ")";
        return ChatColor.stripColor((displayName == null ? "" : displayName) + glow
                + (lore.isEmpty() ? "" : " | " + String.join(" / ", lore)));
    }
}
