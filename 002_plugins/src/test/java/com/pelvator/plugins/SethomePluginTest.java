/*
 * Runs the home plugin on a server in a fresh temporary folder with Steve moved to x 5, z 5, so
 * each home he sets lands at 5.0 78.0 5.0 unless he moves again. Tests drive commands, menu clicks
 * and waits through console lines and read the printed text, the homes menu as a list of slots,
 * and config.yml, which holds both the home limit and the saved homes. Restarts are done by hand
 * with stop and start, so the tests can read what was written to disk in between.
 */
package com.pelvator.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Console;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SethomePlugin as the stand-in server loads it from its plugin.yml, driven by console lines. */
class SethomePluginTest {
    /**
     * A new empty directory per test keeps homes saved by one test out of the next.
     */
    @TempDir
    File folder;
    Console console;
    Path config;

    @BeforeEach
    void start() throws Exception {
        console = new Console(folder, new File("target/classes"));
        config = folder.toPath().resolve("plugins/SethomePlugin/config.yml");
        // Homes are set at this spot, so a teleport home shows up as a move back to x 5, z 5.
        console.run("join Steve", "Steve move 5 0 5");
    }

    @Test
    void startCopiesTheDefaultConfig() throws Exception {
        // strip drops the surrounding whitespace, so the file must hold exactly this one line.
        assertEquals("MaxHome: 2", Files.readString(config).strip());
    }

    @Test
    void setKeepsAHomeAndShowsItInTheMenu() throws Exception {
        String out = console.run("Steve /sethome base", "Steve look");
        assertTrue(out.contains("Home 'base' set.") && out.contains("opened Homes Menu"), out);
        // The first home gets a bed at slot 21 with its dye nine slots below at 30, and the axe at
        // 45 changes colours.
        assertTrue(out.contains("21: RED_BED x1 base\n  30: RED_DYE x1 base | Left-Click to teleport / "
                + "Right-Click to delete\n  45: NETHERITE_AXE x1 Change Dye Color"), out);
        out = console.run("Steve /sethome mine", "Steve look");
        // The second home takes the next column, 22 and 31.
        assertTrue(out.contains("22: RED_BED") && out.contains("31: RED_DYE"), out);
        // The default limit of 2 blocks a third home, and a repeated name gets the duplicate
        // message even while at the limit.
        assertTrue(console.run("Steve /sethome third").contains("You have reached the maximum of 2 homes."));
        assertTrue(console.run("Steve /sethome base").contains("You already have a home called 'base'."));
    }

    @Test
    void manyHomesKeepTheirOwnButtonsAndTheAxe() throws Exception {
        // An operator raises the limit to 25 so that the 25 homes a to y all fit.
        console.run("op Steve", "Steve /sethome setting MaxHome 25");
        for (char name = 'a'; name <= 'y'; name++) {
            // Each /sethome opens the menu, as the first test shows, so it is closed before the
            // next command.
            console.run("Steve /sethome " + name, "Steve close");
        }
        String out = console.run("Steve /home", "Steve look");
        // With 25 homes, home a keeps its dye at 30, the tenth home j has its bed at slot 0 and
        // dye at 9, the axe stays at 45, and x, the 24th, ends at 53.
        assertTrue(out.contains("30: RED_DYE x1 a |") && out.contains("\n  0: RED_BED x1 j\n  1:")
                && out.contains("9: RED_DYE x1 j |") && out.contains("45: NETHERITE_AXE")
                && out.contains("53: RED_DYE x1 x |"), out);
    }

    @Test
    void homeAndSethomeAloneOpenTheMenu() throws Exception {
        console.run("join Alex");
        String out = console.run("Alex /home", "Alex look");
        // Alex has no homes, so the menu opens without the axe at 45.
        assertTrue(out.contains("opened Homes Menu") && !out.contains("  45:"), out);
        console.run("Steve /sethome base", "Steve close");
        assertTrue(console.run("Steve /home", "Steve look").contains("21: RED_BED x1 base"));
        assertTrue(console.run("Steve /sethome", "Steve look").contains("21: RED_BED x1 base"));
    }

    @Test
    void leftClickCountsDownThenTeleportsHome() throws Exception {
        console.run("Steve /sethome base", "Steve move 30 0 30");
        // A left click on the dye closes the menu and counts 3, 2, 1 once a second, each both as
        // chat and on the action bar.
        String out = console.run("Steve click 30", "wait 2.1");
        assertTrue(out.contains("closed the inventory"), out);
        assertTrue(out.contains("[Steve] Teleporting in 3...\n[Steve] action bar: Teleporting in 3...\n"
                + "[Steve] Teleporting in 2...\n[Steve] action bar: Teleporting in 2...\n"
                + "[Steve] Teleporting in 1...\n[Steve] action bar: Teleporting in 1..."), out);
        out = console.run("wait 1");
        // About 3.1 s after the click Steve is back at the saved spot, y 78.
        assertTrue(out.contains("Steve teleported to 5.0 78.0 5.0\n[Steve] Teleported to home 'base'!"), out);
    }

    @Test
    void rightClickAsksBeforeDeleting() throws Exception {
        console.run("Steve /sethome base");
        // A right click opens a confirm menu instead of deleting: slot 3 confirms, and slot 5
        // cancels and keeps the home.
        String out = console.run("Steve click 30 right", "Steve look");
        assertTrue(out.contains("inventory: Confirm Delete"), out);
        assertTrue(out.contains("3: GREEN_DYE") && out.contains("5: RED_DYE x1 Cancel"), out);
        console.run("Steve click 5");
        assertTrue(console.run("Steve /home", "Steve look").contains("21: RED_BED x1 base"));
        assertTrue(console.run("Steve click 30 right", "Steve click 3").contains("Home 'base' deleted."));
        assertFalse(console.run("Steve /home", "Steve look").contains("base"));
    }

    @Test
    void delhomeDeletesOnlyAKnownHome() throws Exception {
        console.run("Steve /sethome base");
        // Deleting an unknown name must leave base in place and print no deletion.
        String out = console.run("Steve /delhome nope", "Steve /home", "Steve look");
        assertTrue(out.contains("21: RED_BED x1 base") && !out.contains("deleted"), out);
        assertTrue(console.run("Steve /delhome base").contains("Home 'base' deleted."));
        assertFalse(console.run("Steve /home", "Steve look").contains("base"));
    }

    @Test
    void axeCyclesThroughTheColours() throws Exception {
        console.run("Steve /sethome base");
        String colours = "";
        for (int click = 0; click < 9; click++) {
            String out = console.run("Steve click 45", "Steve look");
            // Reads the colour word between slot 21's entry and _BED, then checks that the dye at
            // 30 uses the same word.
            String colour = out.substring(out.indexOf("21: ") + 4, out.indexOf("_BED"));
            assertTrue(out.contains("30: " + colour + "_DYE"), out);
            colours += colour + " ";
        }
        // Nine clicks from RED pass through eight colours and come back to RED.
        assertEquals("ORANGE YELLOW GREEN BLUE PURPLE PINK WHITE BLACK RED ", colours);
    }

    @Test
    void operatorsSetTheMaximumOfHomes() throws Exception {
        // Only operators may change settings, and a value that is not a number is refused.
        assertTrue(console.run("Steve /sethome setting MaxHome 3").contains("You do not have permission."));
        console.run("op Steve");
        assertTrue(console.run("Steve /sethome setting MaxHome x").contains("Invalid number."));
        assertTrue(console.run("Steve /sethome setting MaxHome 3").contains("Max homes set to 3"));
        assertTrue(Files.readString(config).contains("MaxHome: 3"));
        // With the limit at 3, a third home is now accepted.
        assertTrue(console.run("Steve /sethome a", "Steve /sethome b", "Steve /sethome c").contains("Home 'c' set."));
    }

    @Test
    void homesOutlastARestart() throws Exception {
        assertTrue(console.run("Steve /sethome a.b").contains("Home names cannot contain dots."));
        console.run("Steve /sethome base", "stop");
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        // Homes are stored under homes, then the player's offline UUID, then the home name, with
        // the world and coordinates beneath.
        assertTrue(Files.readString(config).contains("homes:\n  " + uuid + ":\n    base:\n      world: world\n"
                + "      x: 5.0\n      y: 78.0\n      z: 5.0\n"));
        console.start();
        // After the start the home must come from the file: Steve joins again and teleports to it.
        String out = console.run("join Steve", "Steve /home", "Steve click 30", "wait 4");
        assertTrue(out.contains("Steve teleported to 5.0 78.0 5.0"), out);
    }

    @Test
    void homesInAWorldNotLoadedAreKeptOnSave() throws Exception {
        console.run("Steve /sethome base", "stop");
        // Renames the saved world to one the server has not loaded; saving after a new home must
        // keep that entry's world as written.
        console.edit("plugins/SethomePlugin/config.yml", "world: world", "world: nether");
        console.start();
        console.run("join Steve", "Steve /sethome mine", "stop");
        String yaml = Files.readString(config);
        assertTrue(yaml.contains("base:\n      world: nether\n") && yaml.contains("mine:\n      world: world\n"), yaml);
    }
}
