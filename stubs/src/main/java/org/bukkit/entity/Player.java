// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player: what reaches their screen is printed as "[NAME] text"; particles and sounds do nothing. */
public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Inventory openInventory;
    private boolean op;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        // Every player gets the offline-mode UUID made from their name, whatever mode the server
        // runs in.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators have every permission; others those that a plugin.yml gives by default. */
    public boolean hasPermission(String permission) {
        // Spigot does not give operators permissions whose default is false or not-op, and
        // attachments can grant or revoke permissions there. This stub checks neither.
        return op || Bukkit.getServer().isDefaultPermission(permission);
    }

    @Override
    public boolean teleport(Location location) {
        System.out.println(name + " teleported to " + location);
        return super.teleport(location);
    }

    public boolean isOnGround() {
        // This checks whether the block one below the feet is solid. Spigot instead reports the
        // on-ground state that the server tracks for the player.
        return getLocation().subtract(0, 1, 0).getBlock().getType().isSolid();
    }

    /** Shows the inventory, closing the one open before. */
    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is called, unlike Spigot, where a listener can cancel the opening.
        // Only the closing of the previous inventory reaches listeners.
        closeInventory();
        openInventory = inventory;
        sendMessage("opened " + getOpenInventory().getTitle());
    }

    public void closeInventory() {
        if (openInventory != null) {
            openInventory = null;
            sendMessage("closed the inventory");
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
        }
    }

    /** The open inventory, or the player's own when none is open. */
    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory != null ? openInventory : inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title: " + title + " / " + subtitle);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** Chat components: their text, each click command after it in brackets. */
    public class Spigot {
        public void sendMessage(BaseComponent component) {
            Player.this.sendMessage(text(component).strip());
        }

        public void sendMessage(ChatMessageType type, BaseComponent component) {
            Player.this.sendMessage((type == ChatMessageType.ACTION_BAR ? "action bar: " : "") + text(component).strip());
        }

        private String text(BaseComponent component) {
            StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.getText().strip() : "");
            if (component.getClickEvent() != null) {
                text.append(" (").append(component.getClickEvent().getValue()).append(")");
            }
            if (component.getExtra() != null) {
                component.getExtra().forEach(extra -> text.append(" ").append(text(extra)));
            }
            return text.toString();
        }
    }
}
