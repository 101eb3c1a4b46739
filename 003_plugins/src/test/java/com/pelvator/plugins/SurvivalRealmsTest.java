/*
 * Runs the survival plugin with Steve and Alex online and Steve an operator, and checks its
 * seasons, seasonal weather and growth, its Blood Moon and meteor shower events, and its
 * experience levels. Settings come from config.yml: restart rewrites chosen values between a stop
 * and a start so the plugin reads them on load, and one test uses the reload command instead. Each
 * test starts in a fresh folder, and the season is Spring at first. Output is checked by searching
 * the printed text, and count is used where the number of events matters, such as meteors per
 * player.
 */
package com.pelvator.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Console;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SurvivalRealms as the stand-in server loads it from its plugin.yml, driven by console lines. */
class SurvivalRealmsTest {
    @TempDir
    File folder;
    Console console;
    Path config;

    @BeforeEach
    void start() throws Exception {
        console = new Console(folder, new File("target/classes"));
        config = folder.toPath().resolve("plugins/SurvivalRealms/config.yml");
        // Steve is made operator for the admin subcommands; Alex stays a plain player for the
        // permission checks.
        console.run("join Steve", "join Alex", "op Steve");
    }

    /** Stops the server, edits config.yml, and starts it again with the same players. */
    private void restart(String... edits) throws Exception {
        console.run("stop");
        console.edit("plugins/SurvivalRealms/config.yml", edits);
        console.start();
        // The same players rejoin and Steve is made operator again, since the tests act on both
        // after a restart.
        console.run("join Steve", "join Alex", "op Steve");
    }

    private static int count(String out, String text) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts: "a x
        // a" split on "a" gives three pieces, two matches; quote makes the text literal rather
        // than a regex.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void startWritesTheDefaultConfigAndSurvivalShowsHelp() throws Exception {
        String yaml = Files.readString(config);
        // A sample of the defaults written on first start, among them the values other tests
        // rewrite.
        for (String line : List.of("duration-days: 7", "crop-growth-multiplier: 0.3", "enable-seasonal-weather: true",
                "rain-chance: 0.7", "max-duration-seconds: 1800", "chance: 0.1", "duration-minutes: 5", "crates: 3")) {
            assertTrue(yaml.contains(line), yaml);
        }
        // The bare command prints the help list, and the console gets it too.
        String out = console.run("console /survival");
        assertTrue(out.contains("[console] === SurvivalRealms Commands ===\n[console] /survival reload"), out);
        assertTrue(out.contains("[console] /survival level - Check your survival level"), out);
    }

    @Test
    void reloadTakesTheChangedConfig() throws Exception {
        assertTrue(console.run("Alex /survival reload").contains("[Alex] You don't have permission!"));
        // The file is edited while the server runs; after the reload a meteor start drops one
        // meteor per player in the first second.
        console.edit("plugins/SurvivalRealms/config.yml", "crates: 3", "crates: 1");
        assertTrue(console.run("console /survival reload").contains("Configuration reloaded successfully!"));
        String out = console.run("Steve /survival event start meteor", "wait 1");
        assertEquals(2, count(out, "FIREBALL landed"), out); // one meteor for each of the two players
    }

    @Test
    void seasonsFollowInOrderAfterTheirDays() throws Exception {
        // With two days per season, the turn comes after 600 s of waiting: still Spring at 599 s,
        // Summer one second later.
        restart("duration-days: 7", "duration-days: 2");
        String out = console.run("Steve /survival season", "wait 599");
        assertTrue(out.contains("[Steve] Current season: Spring\n[Steve] Weather: "), out);
        assertFalse(out.contains("season has changed"), out);
        out = console.run("wait 1");
        assertTrue(out.contains("[broadcast] * The season has changed from Spring to Summer!\n"
                + "[Steve] * Summer heat brings more mobs at night! *"), out);
        out = console.run("wait 600");
        assertTrue(out.contains("Summer to Autumn!\n[Steve] * Autumn winds blow through the leaves. *"), out);
        out = console.run("wait 600");
        assertTrue(out.contains("Autumn to Winter!\n[Steve] * Winter has arrived! The world is covered in snow. *"),
                out);
        // Winter's arrival also sends a message about the water freezing.
        assertTrue(out.contains("[Steve] * The water begins to freeze as winter settles in..."), out);
        out = console.run("wait 600");
        assertTrue(out.contains("Winter to Spring!\n[Steve] * Spring is here! Flowers begin to bloom. *"), out);
    }

    @Test
    void setseasonChangesTheSeasonAndItsWeather() throws Exception {
        // Edits run in pairs; setting the four chances to 1.0 fixes the weather each season gets,
        // so the loop below does not depend on chance.
        restart("rain-chance: 0.7", "rain-chance: 1.0", "clear-chance: 0.8", "clear-chance: 1.0",
                "rain-chance: 0.6", "rain-chance: 1.0", "snow-chance: 0.9", "snow-chance: 1.0");
        // The broadcast names who changed the season and which season it left.
        assertTrue(console.run("Steve /survival setseason winter")
                .contains("[broadcast] * Steve changed the season from Spring to Winter!"));
        String[][] weathers = {{"winter", "Snowing"}, {"summer", "Clear Skies"}, {"autumn", "Thunderstorm"},
                {"spring", "Raining"}};
        for (String[] weather : weathers) {
            String out = console.run("Steve /survival setseason " + weather[0], "Steve /survival season");
            assertTrue(out.contains("Weather: " + weather[1]), out);
        }
        // A bad season name, a missing name and a non-operator are each refused.
        assertTrue(console.run("Steve /survival setseason foo").contains("Invalid season!"));
        assertTrue(console.run("Steve /survival setseason").contains("Usage: /survival setseason"));
        assertTrue(console.run("Alex /survival setseason winter").contains("You don't have permission!"));
    }

    @Test
    void weatherTurnsAreCancelledWhileSeasonalWeatherIsOn() throws Exception {
        // The console weather line starts rain; seasonal weather cancels that change, and with the
        // option off it goes through.
        assertTrue(console.run("weather").contains("(the change was cancelled)"));
        restart("enable-seasonal-weather: true", "enable-seasonal-weather: false");
        String out = console.run("weather");
        assertTrue(out.contains("weather: rain") && !out.contains("cancelled"), out);
    }

    @Test
    void winterCutsGrowthSpreadAndMonsterSpawns() throws Exception {
        // Zero multipliers make the winter effects certain, so grow and spread must both fail.
        restart("crop-growth-multiplier: 0.3", "crop-growth-multiplier: 0.0",
                "growth-multiplier: 0.5", "growth-multiplier: 0.0");
        console.run("Steve /survival setseason winter");
        // 2 79 0 is the wheat block the grow line acts on, still at age 0.
        assertTrue(console.run("grow").contains("the wheat did not grow: 2 79 0: WHEAT age 0"));
        assertTrue(console.run("spread").contains("the grass did not spread"));
        String zombies = "";
        String cows = "";
        // Zombie spawns are cancelled at random in winter, so 80 tries should give some cancelled
        // and some not; cows are never cancelled.
        for (int i = 0; i < 80; i++) {
            zombies += console.run("spawn ZOMBIE");
            cows += console.run("spawn COW");
        }
        int cancelled = count(zombies, "spawn was cancelled");
        assertTrue(cancelled > 0 && cancelled < 80, zombies); // 0.8 of them may spawn
        assertEquals(0, count(cows, "cancelled"), cows);
    }

    @Test
    void springSometimesGrowsACropAStageMore() throws Exception {
        boolean grewTwice = false;
        // The extra stage is random, so up to 20 tries are made, each beginning with a restart,
        // and the loop stops at the first crop that reaches age 7.
        for (int start = 0; start < 20 && !grewTwice; start++) {
            restart();
            // six stages take the crop from 0 to 6 unless one of them grew it by two
            grewTwice = console.run("grow", "grow", "grow", "grow", "grow", "grow").contains("WHEAT age 7");
        }
        assertTrue(grewTwice);
    }

    @Test
    void bloodMoonStrengthensMonstersUntilItPasses() throws Exception {
        assertTrue(console.run("Steve /survival event start bloodmoon")
                .contains("[broadcast] * A Blood Moon is rising... *"));
        // During the Blood Moon a zombie spawns with 30 max health instead of 20, one spawn gives
        // two, it hits for 10 instead of 2, and a kill gives 30 XP where the levels test shows 20.
        assertTrue(console.run("spawn ZOMBIE").contains("max health 30.0, health 30.0; 2 spawned in all"));
        assertTrue(console.run("Steve hurt-by ZOMBIE").contains("Steve was hurt by ZOMBIE for 10.0"));
        assertTrue(console.run("Steve kill ZOMBIE", "Steve /survival level").contains("XP: 30/100"));
        // The event lasts 600 s: no end at 599 s, the notice one second later, and zombies are
        // back to normal after it.
        String out = console.run("wait 599");
        assertFalse(out.contains("passed"), out);
        assertTrue(console.run("wait 1").contains("[broadcast] The Blood Moon has passed."));
        assertTrue(console.run("spawn ZOMBIE").contains("max health 20.0, health 20.0; 1 spawned in all"));
        assertTrue(console.run("Steve hurt-by ZOMBIE").contains("for 2.0"));
    }

    @Test
    void meteorShowerDropsCratesUntilItEnds() throws Exception {
        // A one-minute shower keeps the test short; it ends about 60 s after the start.
        restart("duration-minutes: 5", "duration-minutes: 1");
        assertTrue(console.run("Steve /survival event start meteor")
                .contains("[broadcast] * A meteor shower is approaching! *"));
        String out = console.run("wait 0.1");
        assertTrue(out.contains("[Steve] Look up! Meteors are falling!") && out.contains("[Alex] Look up!"), out);
        // A meteor's fireball hits for 16.
        assertTrue(console.run("Steve hurt-by FIREBALL").contains("Steve was hurt by FIREBALL for 16.0"));
        out = console.run("wait 0.5");
        // Within half a second each of the two players gets crates = 3 meteors, 3 × 2 = 6.
        assertEquals(6, count(out, "FIREBALL landed"), out);
        Matcher landed = Pattern.compile("FIREBALL landed at (\\S+ \\S+ \\S+)").matcher(out);
        // The first landing spot is AIR at once and holds a CHEST one second later.
        landed.find();
        assertTrue(console.run("block " + landed.group(1)).contains(": AIR"));
        out = console.run("wait 1", "block " + landed.group(1));
        assertTrue(out.contains(": CHEST\n  "), out);
        assertEquals(6, count(console.run("wait 5"), "FIREBALL landed")); // every 5 s
        // At 0.1 + 0.5 + 1 + 5 + 54 = 60.6 s after the start the shower has ended, and no more
        // warnings come in the next 10 s.
        out = console.run("wait 54");
        assertTrue(out.contains("[broadcast] The meteor shower has ended."), out);
        assertEquals(0, count(console.run("wait 10"), "Look up!"));
    }

    @Test
    void eventCommandChecksItsWordsAndReplacesARunningEvent() throws Exception {
        assertTrue(console.run("Alex /survival event start meteor").contains("You don't have permission!"));
        assertTrue(console.run("Steve /survival event").contains("Usage: /survival event start <bloodmoon|meteor>"));
        assertTrue(console.run("Steve /survival event start foo").contains("Unknown event! Use bloodmoon or meteor."));
        console.run("Steve /survival event start bloodmoon");
        String out = console.run("Steve /survival event start meteor");
        // Starting a second event stops the first by name, and the Blood Moon's effects go with
        // it: zombies spawn at 20 max health again.
        assertTrue(out.contains("Stopping current event Blood Moon to start new one."), out);
        assertTrue(console.run("spawn ZOMBIE").contains("max health 20.0"));
        console.run("wait 2");
        // Meteor is started again 2 s into a shower; the 2 warnings counted, one per player, come
        // only from the new shower.
        out = console.run("Steve /survival event start meteor", "wait 5");
        assertEquals(2, count(out, "Look up!"), out); // the replaced shower drops no more meteors
        // The first Blood Moon would end 600 s after its start, which is 300 s into the second;
        // the second must still run its own full 600 s.
        console.run("Steve /survival event start bloodmoon", "wait 300");
        out = console.run("Steve /survival event start bloodmoon", "wait 599");
        assertFalse(out.contains("passed"), out); // the replaced Blood Moon's end does not end this one
        assertTrue(console.run("wait 1").contains("[broadcast] The Blood Moon has passed."));
    }

    @Test
    void blocksAndKillsGiveExperienceAndLevels() throws Exception {
        // Each row is an action and Steve's XP after it, from level 1 at 0/100. Gains read off the
        // rows: stone 1, coal 10, iron 25, dirt 0, cow 5, zombie 20, diamond 50. A level needs
        // level × 100 XP and the excess carries: 97 + 50 = 147 gives level 2 at 47/200, and 97 +
        // 250 from the warden is 347, level 3 at 147/300.
        String[][] steps = {{"break STONE", "1/100"}, {"break DEEPSLATE", "2/100"}, {"break COAL_ORE", "12/100"},
            {"break COPPER_ORE", "22/100"}, {"break IRON_ORE", "47/100"}, {"break GOLD_ORE", "72/100"},
            {"break DIRT", "72/100"}, {"kill COW", "77/100"}, {"kill ZOMBIE", "97/100"},
            {"break DIAMOND_ORE", "47/200"}, {"break EMERALD_ORE", "97/200"}, {"kill WARDEN", "147/300"},
            {"kill ELDER_GUARDIAN", "97/400"}, {"kill WITHER", "197/500"}, {"kill ENDER_DRAGON", "197/600"}};
        for (String[] step : steps) {
            String out = console.run("Steve " + step[0], "Steve /survival level");
            assertTrue(out.contains("XP: " + step[1]), step[0] + "\n" + out);
        }
    }

    @Test
    void levelUpIsToldAndRewarded() throws Exception {
        // Two diamonds give exactly 100, so Steve reaches level 2 at 0/200, and the reward of five
        // experience bottles lands in slot 0.
        String out = console.run("Steve break DIAMOND_ORE", "Steve break DIAMOND_ORE", "Steve look");
        assertTrue(out.contains("[Steve] * Congratulations! You reached Survival Level 2!"), out);
        assertTrue(out.contains("0: EXPERIENCE_BOTTLE x5"), out);
        console.run("Steve break EMERALD_ORE");
        out = console.run("Steve /survival level");
        // An emerald adds 50, so 50/200 is shown as 25%.
        assertTrue(out.contains("[Steve] Level: 2\n[Steve] XP: 50/200 (25%)\n[Steve] [||||||||||]"), out);
        assertTrue(console.run("console /survival level").contains("[console] Only players can check their level!"));
    }

    @Test
    void helpAndCompletionFollowPermissions() throws Exception {
        assertTrue(console.run("Alex /survival foo").contains("[Alex] === SurvivalRealms Commands ==="));
        // A non-operator is offered only season and level, an operator all five subcommands, and
        // each later word's options follow the word before it.
        assertTrue(console.run("Alex tab /survival ").contains("completions: season, level\n"));
        assertTrue(console.run("Steve tab /survival ").contains("completions: season, level, setseason, reload, event"));
        assertTrue(console.run("Steve tab /survival setseason ").contains("completions: spring, summer, autumn, winter"));
        assertTrue(console.run("Steve tab /survival event ").contains("completions: start\n"));
        assertTrue(console.run("Steve tab /survival event start ").contains("completions: bloodmoon, meteor"));
        assertTrue(console.run("Alex tab /survival event start ").contains("completions: \n"));
    }
}
