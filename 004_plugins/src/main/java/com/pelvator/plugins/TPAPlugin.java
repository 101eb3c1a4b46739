/*
 * Lets a player ask to teleport to another player with /tpa, or ask another player to come to them
 * with /tpahere, and lets the receiver answer with /tpaccept or /tpadeny. Pending requests live in
 * two maps keyed by the receiver's UUID and valued with the requester's UUID, so a receiver holds
 * at most one request of each kind. Sending a request messages the receiver with clickable
 * buttons, schedules a 60-second expiry task and stamps the sender's cooldown. Accepting removes
 * the entries and starts a once-per-second countdown that teleports the travelling player unless
 * they leave their starting block.
 */
package com.pelvator.plugins;

import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TPAPlugin extends JavaPlugin {
    /**
     * Keyed by the player who receives a /tpa request, valued with the player who wants to travel
     * to them.
     */
    private final HashMap<UUID, UUID> tpaRequests = new HashMap<>();
    /**
     * Keyed by the player asked to come over with /tpahere, valued with the requester they would
     * be teleported to.
     */
    private final HashMap<UUID, UUID> tpahereRequests = new HashMap<>();
    /**
     * Last time, in epoch milliseconds, that each player sent a request that went through; /tpa
     * and /tpahere share this one cooldown.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * The key joins the boolean kind and the target UUID with a colon, for example "false:" plus
     * the UUID for /tpa, so each kind of request to one target has its own expiry task.
     */
    private final HashMap<String, BukkitTask> timeouts = new HashMap<>(); // by "here:target"
    /**
     * Also the first number shown in the countdown, which steps down once per second to zero.
     */
    private static final int TELEPORT_DELAY = 3; // seconds
    /**
     * Scheduled as 60 * 20 = 1200 ticks; the "60 seconds" shown in the request message is literal
     * text and does not follow this value.
     */
    private static final int REQUEST_TIMEOUT = 60; // 60 seconds
    private static final int COOLDOWN_TIME = 10; // 10 seconds before sending another request

    @Override
    public void onEnable() {
        getLogger().info("TPA Plugin Initialized - Made By SampleAuthor");

        // getCommand finds these four commands only if they are declared in the plugin descriptor.
        getCommand("tpa").setExecutor((sender, command, label, args) -> {
            // Returning false for a non-player sender makes the server show the command's usage
            // text.
            if (!(sender instanceof Player player)) return false;
            if (args.length != 1) {
                player.sendMessage(color("&cUsage: /tpa <player>"));
                return true;
            }

            // isOnCooldown has already told the player how long to wait, so nothing more is sent
            // here.
            if (isOnCooldown(player)) return true;
            // Only a full player name matches, not a prefix of one.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null || !target.isOnline()) {
                player.sendMessage(color("&cPlayer not found or offline."));
                return true;
            }

            // A second /tpa to the same target is turned away instead of replacing the first; a
            // /tpahere to that target is tracked separately.
            if (tpaRequests.containsKey(target.getUniqueId())) {
                player.sendMessage(color("&eThat player already has a pending request."));
                return true;
            }

            tpaRequests.put(target.getUniqueId(), player.getUniqueId());
            sendTpaRequest(player, target, false);
            startTimeout(target.getUniqueId(), false);
            // The cooldown is stamped only after a request is sent, so rejected attempts do not
            // start the wait.
            setCooldown(player);
            return true;
        });

        getCommand("tpahere").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player player)) return false;
            if (args.length != 1) {
                player.sendMessage(color("&cUsage: /tpahere <player>"));
                return true;
            }

            if (isOnCooldown(player)) return true;
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null || !target.isOnline()) {
                player.sendMessage(color("&cPlayer not found or offline."));
                return true;
            }

            if (tpahereRequests.containsKey(target.getUniqueId())) {
                player.sendMessage(color("&eThat player already has a pending request."));
                return true;
            }

            tpahereRequests.put(target.getUniqueId(), player.getUniqueId());
            sendTpaRequest(player, target, true);
            startTimeout(target.getUniqueId(), true);
            setCooldown(player);
            return true;
        });

        getCommand("tpaccept").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player target)) return false;

            // Both entries are removed at once, so one /tpaccept answers a pending /tpa and a
            // pending /tpahere together, and a later expiry task finds nothing to expire.
            UUID requesterId = tpaRequests.remove(target.getUniqueId());
            UUID requesterHereId = tpahereRequests.remove(target.getUniqueId());

            if (requesterId == null && requesterHereId == null) {
                target.sendMessage(color("&cNo pending teleport requests."));
                return true;
            }

            // If both requests exist, process both
            if (requesterId != null) {
                handleTeleportAccept(target, requesterId, false);
            }
            // When both kinds were pending, two countdown tasks run side by side, one moving the
            // requester and one moving the target.
            if (requesterHereId != null) {
                handleTeleportAccept(target, requesterHereId, true);
            }
            return true;
        });

        getCommand("tpadeny").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player target)) return false;

            // Denying also clears both kinds at once, and each requester is told separately.
            UUID requesterId = tpaRequests.remove(target.getUniqueId());
            UUID requesterHereId = tpahereRequests.remove(target.getUniqueId());

            if (requesterId == null && requesterHereId == null) {
                target.sendMessage(color("&cNo pending teleport requests."));
                return true;
            }

            if (requesterId != null) {
                denyRequest(target, requesterId);
            }
            if (requesterHereId != null) {
                denyRequest(target, requesterHereId);
            }
            return true;
        });
    }

    private void sendTpaRequest(Player requester, Player target, boolean here) {
        // A true here value means the target travels to the requester, so the wording names who
        // moves.
        String message = here ?
                "&b" + requester.getName() + " &7wants you to teleport to them." :
                "&b" + requester.getName() + " &7wants to teleport to you.";
        target.sendMessage(color("&8--------------------------------"));
        target.sendMessage(color(message));
        target.sendMessage(color("&7You have &e60 seconds &7to respond."));
        sendClickableOptions(target);
        target.sendMessage(color("&8--------------------------------"));

        // Play sound to notify the player
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);

        requester.sendMessage(color("&aTeleport request sent to &b" + target.getName() + "&a."));
    }

    private void sendClickableOptions(Player target) {
        // Clicking a button makes the client run the command as that player, so it goes through
        // the same handlers as typing it.
        net.md_5.bungee.api.chat.TextComponent accept = new net.md_5.bungee.api.chat.TextComponent(color("&a[Accept] "));
        accept.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/tpaccept"));

        net.md_5.bungee.api.chat.TextComponent deny = new net.md_5.bungee.api.chat.TextComponent(color("&c[Deny]"));
        deny.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND, "/tpadeny"));

        // Deny is attached as an extra of accept, so both buttons arrive on one chat line.
        accept.addExtra(deny);
        target.spigot().sendMessage(accept);
    }

    private void handleTeleportAccept(Player target, UUID requesterId, boolean here) {
        // The requester may have left while the request waited; their entry is already removed, so
        // the request is simply dropped.
        Player requester = Bukkit.getPlayer(requesterId);
        if (requester == null || !requester.isOnline()) {
            target.sendMessage(color("&cThe player is no longer online."));
            return;
        }

        requester.sendMessage(color("&7Teleport accepted."));
        target.sendMessage(color("&aYou accepted the request from &b" + requester.getName()));

        // Copies of the starting spots are kept for the movement checks; only the travelling
        // player's copy is ever compared.
        Location initialRequesterLocation = requester.getLocation().clone();
        Location initialTargetLocation = target.getLocation().clone();

        // The task runs at once and then every 20 ticks: with a delay of 3 it shows 3, 2 and 1 at
        // ticks 0, 20 and 40, then teleports at tick 60, about three seconds after accepting.
        new BukkitRunnable() {
            int countdown = TELEPORT_DELAY;

            @Override
            public void run() {
                // If either player leaves, the countdown stops without any message.
                if (!requester.isOnline() || !target.isOnline()) {
                    cancel();
                    return;
                }

                // Only the travelling player must stay put: the requester for /tpa, the target for
                // /tpahere.
                if (!here && hasMoved(requester, initialRequesterLocation)) {
                    requester.sendMessage(color("&cTeleport cancelled because you moved."));
                    target.sendMessage(color("&cTeleport cancelled because the requester moved."));
                    cancel();
                    return;
                }

                if (here && hasMoved(target, initialTargetLocation)) {
                    requester.sendMessage(color("&cTeleport cancelled because the target moved."));
                    target.sendMessage(color("&cTeleport cancelled because you moved."));
                    cancel();
                    return;
                }

                if (countdown <= 0) {
                    if (here) {
                        // The destination is read when the teleport happens, so the traveller
                        // lands where the other player stands now, not where they stood on
                        // accepting.
                        target.teleport(requester.getLocation());
                        target.sendMessage(color("&aYou have been teleported to &b" + requester.getName()));
                    } else {
                        requester.teleport(target.getLocation());
                        requester.sendMessage(color("&aYou have been teleported to &b" + target.getName()));
                    }
                    cancel();
                } else {
                    requester.sendMessage(color("&7Teleporting in &e" + countdown + "..."));
                    target.sendMessage(color("&7Teleporting in &e" + countdown + "..."));
                    countdown--;
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    /**
     * Only block coordinates are compared, so turning the head or stepping inside one block is not
     * moving; x going from 10.2 to 10.9 stays block 10.
     */
    private boolean hasMoved(Player player, Location initialLocation) {
        Location current = player.getLocation();
        return current.getBlockX() != initialLocation.getBlockX() ||
                current.getBlockY() != initialLocation.getBlockY() ||
                current.getBlockZ() != initialLocation.getBlockZ();
    }

    private void denyRequest(Player target, UUID requesterId) {
        Player requester = Bukkit.getPlayer(requesterId);
        // The requester is told only if online, while the target always gets a confirmation.
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(color("&c" + target.getName() + " denied your teleport request."));
        }
        target.sendMessage(color("&eYou denied the request."));
    }

    private void startTimeout(UUID targetId, boolean here) {
        // A new request to the target replaces the timeout of the one before it
        BukkitTask previous = timeouts.put(here + ":" + targetId, new BukkitRunnable() {
            @Override
            public void run() {
                // The target is told only if the entry was still present; a request already
                // accepted or denied ends without a message.
                if (here ? tpahereRequests.remove(targetId) != null : tpaRequests.remove(targetId) != null) {
                    Player target = Bukkit.getPlayer(targetId);
                    if (target != null) {
                        target.sendMessage(color("&7Your pending teleport request has expired."));
                    }
                }
            }
        }.runTaskLater(this, REQUEST_TIMEOUT * 20L)); // Timeout after 60 seconds
        if (previous != null) {
            previous.cancel();
        }
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private boolean isOnCooldown(Player player) {
        if (!cooldowns.containsKey(player.getUniqueId())) return false;
        // Integer division rounds the elapsed seconds down: after 3,900 ms this gives 3, so the
        // player is told to wait 7s although about 6.1s remain.
        long timeSinceLastRequest = (System.currentTimeMillis() - cooldowns.get(player.getUniqueId())) / 1000;
        if (timeSinceLastRequest < COOLDOWN_TIME) {
            player.sendMessage(color("&cPlease wait &e" + (COOLDOWN_TIME - timeSinceLastRequest) + "s &cbefore sending another request."));
            return true;
        }
        return false;
    }

    private String color(String msg) {
        // Each '&' followed by a valid color or format code becomes a section-sign code; for
        // example "&c" turns the text red.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
