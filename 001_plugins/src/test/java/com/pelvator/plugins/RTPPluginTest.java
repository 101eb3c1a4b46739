/*
 * Boots a server in a temporary folder with the compiled plugin classes, joins Steve, and drives
 * the random-teleport plugin through console lines whose printed text the assertions search. Each
 * test gets a fresh folder, so config.yml starts as the default the plugin writes on first start,
 * and restart edits that file between a stop and a start to try other settings. The helpers open
 * the menu and click slot 11, and check a reported teleport against the range and the block under
 * the landing spot.
 */
package com.pelvator.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Console;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RTPPlugin as the stand-in server loads it from its plugin.yml, driven by console lines. */
class RTPPluginTest {
    /**
     * JUnit makes a new empty directory for each test, so nothing saved by one test reaches
     * another.
     */
    @TempDir
    File folder;
    /**
     * Sends console lines to the server; run returns everything they printed, which the assertions
     * search.
     */
    Console console;
    Path config;

    @BeforeEach
    void start() throws Exception {
        // target/classes is where the build puts the plugin classes and its plugin.yml, which the
        // server loads from.
        console = new Console(folder, new File("target/classes"));
        config = folder.toPath().resolve("plugins/RTPPlugin/config.yml");
        console.run("join Steve");
    }

    /**
     * Opens the menu, waits 2 s, then clicks slot 11, the wilderness button, and returns all the
     * text printed along the way.
     */
    private String clickWilderness(String name) throws Exception {
        return console.run(name + " /rtp", "wait 2", name + " click 11");
    }

    /** Stops the server, replaces text in config.yml (pairs of from and to), and starts it again. */
    private void restart(String... edits) throws Exception {
        // Each edit pair replaces the first text with the second, and the start then reads the
        // edited file; Steve joins again because the tests after a restart act on him.
        console.run("stop");
        console.edit("plugins/RTPPlugin/config.yml", edits);
        console.start();
        console.run("join Steve");
    }

    /** Checks the teleport went within the range of the spawn, and onto ground that is safe to stand on. */
    private void assertTeleportedWithin(String name, String out, int range) throws Exception {
        // The coordinates are printed as decimals; the int casts truncate toward zero, so -123.7
        // becomes -123, and the chat message is expected to show those same whole numbers.
        Matcher to = Pattern.compile(name + " teleported to (\\S+) (\\S+) (\\S+)").matcher(out);
        assertTrue(to.find(), out);
        int x = (int) Double.parseDouble(to.group(1));
        int y = (int) Double.parseDouble(to.group(2));
        int z = (int) Double.parseDouble(to.group(3));
        // Only X and Z are bounded: with range 1000, x = -1000 passes but 1001 fails; Y is checked
        // through the ground below instead.
        assertTrue(Math.abs(x) <= range && Math.abs(z) <= range, out);
        assertTrue(out.contains("Coordinates: X: " + x + " | Z: " + z), out);
        // the player is put one block above the spot, which stands on the ground
        assertTrue(console.run("block " + x + " " + (y - 2) + " " + z).contains("GRASS_BLOCK"));
    }

    @Test
    void startWritesTheDefaultConfig() throws Exception {
        // The file is read right after the setup join, so these are the values written on the
        // plugin's first start.
        String yaml = Files.readString(config);
        for (String line : List.of("rtp-radius: 10000", "cooldown-seconds: 30", "min-y: 64", "max-y: 320")) {
            assertTrue(yaml.contains(line), yaml);
        }
    }

    @Test
    void menuShowsWildernessSettingsAndBorder() throws Exception {
        String out = console.run("Steve /rtp", "wait 2", "Steve look");
        assertTrue(out.contains("opened ⏐ RTP TELEPORTATION ⏐"), out);
        assertTrue(out.contains("11: POLISHED_BLACKSTONE_BUTTON x1 WILDERNESS RTP"), out);
        // Range 10000 is written with a dot as thousands separator, 10.000, and Cooldown reads
        // Ready because Steve has not teleported yet.
        assertTrue(out.contains("13: PLAYER_HEAD x1 head of Steve: YOUR SETTINGS | Current teleport settings: /  / "
                + "Range: 10.000 blocks / Cooldown: Ready"), out);
        assertTrue(out.contains("15: CHEST x1 CUSTOM SETTINGS"), out);
        // Counts panes by splitting on the name, since n occurrences give n + 1 pieces; 24 panes
        // plus the buttons at 11, 13 and 15 make 27 slots.
        assertEquals(24, out.split("BLACK_STAINED_GLASS_PANE").length - 1, out);
    }

    @Test
    void wildernessCountsDownThenTeleportsToASafeSpotWithinRange() throws Exception {
        assertTrue(clickWilderness("Steve").contains("opened ⏐ TELEPORTING... ⏐"));
        // At 0.1 s the counter shows 5, after 4 more seconds it shows 1 with no teleport yet, and
        // 1.5 s later, about 5.6 s after the click, the teleport is done.
        assertTrue(console.run("wait 0.1", "Steve look").contains("TELEPORT IN: 5"));
        String out = console.run("wait 4", "Steve look");
        assertTrue(out.contains("TELEPORT IN: 1") && !out.contains("teleported to"), out);
        assertTeleportedWithin("Steve", console.run("wait 1.5"), 10000);
        // A click right after the teleport meets the default 30 s cooldown.
        assertTrue(clickWilderness("Steve").contains("You're on cooldown!"));
    }

    @Test
    void wildernessNeedsTheGroundUnderThePlayer() throws Exception {
        // Lifting Steve 3 blocks leaves him in the air, which the click must refuse.
        console.run("Steve move 0 3 0");
        assertTrue(clickWilderness("Steve").contains("You must be on the ground to teleport!"));
    }

    @Test
    void wildernessTellsWhenTwentyTriesFindNoSafeSpot() throws Exception {
        restart("min-y: 64", "min-y: 300"); // no ground stands that high
        // Six seconds covers the countdown plus a search that gives up after 20 tries.
        String out = clickWilderness("Steve") + console.run("wait 6");
        assertTrue(out.contains("Failed to find a safe location after 20 attempts!"), out);
        assertFalse(out.contains("teleported to"), out);
    }

    @Test
    void movingMoreThanHalfABlockCancelsTheCountdown() throws Exception {
        clickWilderness("Steve");
        // Movement is measured from where the countdown began: 0.4 stays within half a block, and
        // the next 0.2 brings the total to 0.6, which cancels.
        assertFalse(console.run("wait 1", "Steve move 0.4 0 0", "wait 1").contains("cancelled"));
        String out = console.run("Steve move 0.2 0 0", "wait 6");
        assertTrue(out.contains("Teleport cancelled! You moved!"), out);
        assertFalse(out.contains("teleported to"), out);
    }

    @Test
    void clickingClosingOrQuittingCancelsTheCountdown() throws Exception {
        // Each way of cancelling is tried on a fresh countdown; 7 s is longer than the countdown,
        // so a cancel that failed would show up as a teleport.
        for (String cancel : List.of("Steve click 0", "Steve close")) {
            clickWilderness("Steve");
            String out = console.run(cancel, "wait 7");
            assertTrue(out.contains("Teleport cancelled!"), out);
            assertFalse(out.contains("teleported to"), out);
        }
        clickWilderness("Steve");
        // A player who quits sees no message, so only the absence of a teleport is checked.
        assertFalse(console.run("quit Steve", "wait 7").contains("teleported to"));
    }

    @Test
    void presetRangesAreSavedShownAndUsed() throws Exception {
        console.run("Steve /rtp", "wait 2", "Steve click 15", "wait 2");
        // Bukkit's offline-mode UUID is the name-based UUID of "OfflinePlayer:" plus the name, and
        // the ranges are saved under that key.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        int[] ranges = {1000, 10000, 50000, 100000};
        // Clicks slots 15 down to 12, each saving ranges[slot - 12]: slot 15 saves 100000 and slot
        // 12 saves 1000, so the last saved range is 1000.
        for (int slot = 15; slot >= 12; slot--) {
            assertTrue(console.run("Steve click " + slot, "wait 2").contains("opened ⏐ RTP SETTINGS ⏐"));
            assertTrue(Files.readString(config).contains(uuid + ": " + ranges[slot - 12]));
        }
        // Slot 18 leads back to the main menu, which now shows the 1000 range the loop saved last.
        String out = console.run("Steve click 18", "wait 2", "Steve look");
        assertTrue(out.contains("opened ⏐ RTP TELEPORTATION ⏐") && out.contains("Range: 1.000 blocks"), out);
        console.run("Steve click 11");
        assertTeleportedWithin("Steve", console.run("wait 6"), 1000);
    }

    @Test
    void customRangeIsTypedInChatUnseenByOthers() throws Exception {
        // Alex joins so that any chat line shown to other players would appear in the output.
        console.run("join Alex", "Steve /rtp", "wait 2", "Steve click 15", "wait 2");
        assertTrue(console.run("Steve click 11").contains("Please type your desired range in chat"));
        // 25k is read as 25000.
        String out = console.run("Steve chat 25k", "wait 0.1");
        assertTrue(out.contains("Successfully set RTP range to 25.000 blocks!"), out);
        assertFalse(out.contains("<Steve>"), out);
    }

    @Test
    void customRangeKeepsAskingUntilANumberInBounds() throws Exception {
        console.run("Steve /rtp", "wait 2", "Steve click 15", "wait 2", "Steve click 11");
        // A rejected entry does not end the prompt, so the next chat line is taken as a range
        // again: 500 is under 1000, and 2m is 2,000,000.
        assertTrue(console.run("Steve chat 500", "wait 0.1").contains("Minimum range is 1,000 blocks!"));
        assertTrue(console.run("Steve chat 2m", "wait 0.1").contains("Maximum range is 100,000 blocks!"));
        assertTrue(console.run("Steve chat abc", "wait 0.1").contains("Invalid number!"));
        // A range can also be given straight to /rtp; a word that is not a number gets the usage
        // line, and the console is refused.
        assertTrue(console.run("Steve /rtp 20000").contains("Successfully set RTP range to 20.000 blocks!"));
        assertTrue(console.run("Steve /rtp x").contains("Usage: /rtp"));
        assertTrue(console.run("console /rtp").contains("Only players can use this command!"));
    }

    @Test
    void restartKeepsSavedRangesAndReadsTheConfig() throws Exception {
        // Alex's click on slot 14 saves 50000 for him before the restart.
        console.run("join Alex", "Alex /rtp", "wait 2", "Alex click 15", "wait 2", "Alex click 14");
        // Radius 2000 becomes the range of Steve, who saved none, and cooldown 0 lets him go again
        // at once.
        restart("rtp-radius: 10000", "rtp-radius: 2000", "cooldown-seconds: 30", "cooldown-seconds: 0");
        console.run("join Alex");
        assertTrue(console.run("Alex /rtp", "wait 2", "Alex look").contains("Range: 50.000 blocks"));
        assertTrue(console.run("Steve /rtp", "wait 2", "Steve look").contains("Range: 2.000 blocks"));
        console.run("Steve click 11");
        assertTeleportedWithin("Steve", console.run("wait 6"), 2000);
        console.run("Steve move 0 -1 0"); // down onto the ground
        assertTrue(clickWilderness("Steve").contains("opened ⏐ TELEPORTING... ⏐"));
    }
}
