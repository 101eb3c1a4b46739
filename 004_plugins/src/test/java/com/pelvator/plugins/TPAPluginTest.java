/*
 * Runs the teleport request plugin with Alex at spawn and Steve moved 10 blocks along x, so each
 * finished teleport shows as a move onto the other player's spot. Tests cover sending, accepting,
 * denying and expiring requests, the 3-second countdown after an accept and what cancels it, and
 * the checks a request must pass first. Waits move time forward, which lets the tests land just
 * before and after the 60 s expiry.
 */
package com.pelvator.plugins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Console;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TPAPlugin as the stand-in server loads it from its plugin.yml, driven by console lines. */
class TPAPluginTest {
    @TempDir
    File folder;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(folder, new File("target/classes"));
        // Steve stands at x 10, while Alex stays at x 0; both are at y 78, as the teleport lines
        // show.
        console.run("join Steve", "join Alex", "Steve move 10 0 0");
    }

    @Test
    void acceptWithNothingPendingSaysSo() throws Exception {
        assertTrue(console.run("Steve /tpaccept").contains("[Steve] No pending teleport requests."));
    }

    @Test
    void tpaAsksTheTargetWithAcceptAndDeny() throws Exception {
        String out = console.run("Alex /tpa Steve");
        assertTrue(out.contains("[Steve] Alex wants to teleport to you.\n[Steve] You have 60 seconds to respond.\n"
                + "[Steve] [Accept] (/tpaccept) [Deny] (/tpadeny)"), out);
        assertTrue(out.contains("[Alex] Teleport request sent to Steve."), out);
    }

    @Test
    void tpaRefusesBadRequests() throws Exception {
        console.run("join Bob");
        assertTrue(console.run("Alex /tpa").contains("[Alex] Usage: /tpa <player>"));
        // A second argument also gets the usage line.
        assertTrue(console.run("Alex /tpa Steve Bob").contains("[Alex] Usage: /tpa <player>"));
        assertTrue(console.run("Alex /tpa Nobody").contains("[Alex] Player not found or offline."));
        console.run("Alex /tpa Steve");
        // Steve already holds Alex's pending request, so Bob is refused, and Alex, who has just
        // sent one, must wait 10 s before the next.
        assertTrue(console.run("Bob /tpa Steve").contains("[Bob] That player already has a pending request."));
        assertTrue(console.run("Alex /tpa Bob").contains("[Alex] Please wait 10s before sending another request."));
        // The console is answered with the usage line.
        assertTrue(console.run("console /tpa Steve").contains("[console] /tpa <player>"));
    }

    @Test
    void acceptCountsDownThenMovesTheRequester() throws Exception {
        console.run("Alex /tpa Steve");
        // Both sides see 3, 2, 1 within 2.5 s; one more second completes the move of Alex, the
        // requester, to Steve at x 10.
        String out = console.run("Steve /tpaccept", "wait 2.5");
        for (String name : new String[] {"Alex", "Steve"}) {
            for (int second = 3; second > 0; second--) {
                assertTrue(out.contains("[" + name + "] Teleporting in " + second + "..."), out);
            }
        }
        assertTrue(console.run("wait 1").contains("Alex teleported to 10.0 78.0 0.0\n"
                + "[Alex] You have been teleported to Steve"));
    }

    @Test
    void tpahereMovesTheTargetToTheRequester() throws Exception {
        assertTrue(console.run("Alex /tpahere Steve").contains("[Steve] Alex wants you to teleport to them."));
        // With tpahere the player who accepts is the one moved: Steve goes to Alex at x 0.
        assertTrue(console.run("Steve /tpaccept", "wait 3.5").contains("Steve teleported to 0.0 78.0 0.0"));
    }

    @Test
    void changingBlockDuringTheCountdownCancels() throws Exception {
        console.run("Alex /tpa Steve", "Steve /tpaccept", "wait 0.5");
        // Alex starts at x 0, z 0: a move of 0.5 keeps him in the same block and does not cancel,
        // while the next move to x 1.5 enters another block and does.
        assertFalse(console.run("Alex move 0.5 0 0.5", "wait 1").contains("cancelled"));
        String out = console.run("Alex move 1 0 0", "wait 3");
        assertTrue(out.contains("[Alex] Teleport cancelled because you moved.\n"
                + "[Steve] Teleport cancelled because the requester moved."), out);
        assertFalse(out.contains("teleported to"), out);
    }

    @Test
    void acceptAfterTheRequesterLeftSaysSo() throws Exception {
        console.run("Alex /tpa Steve", "quit Alex");
        // The request is still there after Alex quits, but accepting it finds him offline.
        assertTrue(console.run("Steve /tpaccept").contains("[Steve] The player is no longer online."));
    }

    @Test
    void denyTellsBoth() throws Exception {
        console.run("Alex /tpa Steve");
        String out = console.run("Steve /tpadeny");
        assertTrue(out.contains("[Alex] Steve denied your teleport request.\n[Steve] You denied the request."), out);
    }

    @Test
    void anUnansweredRequestExpires() throws Exception {
        console.run("Alex /tpa Steve");
        // The 60 s limit: nothing at 59 s, the expiry by 61 s, and nothing left to accept
        // afterwards.
        assertFalse(console.run("wait 59").contains("expired"));
        assertTrue(console.run("wait 2").contains("[Steve] Your pending teleport request has expired."));
        assertTrue(console.run("Steve /tpaccept").contains("No pending teleport requests."));
    }

    @Test
    void anAnsweredRequestsTimeoutLeavesTheNextOneAlone() throws Exception {
        // Alex's request starts at 0 and is denied at 30, and Bob's is sent at 30; at 61 the first
        // request's 60 s timer has passed without touching Bob's, which expires at 90, inside the
        // following 30 s.
        console.run("join Bob", "Alex /tpa Steve", "wait 30", "Steve /tpadeny", "Bob /tpa Steve");
        assertFalse(console.run("wait 31").contains("expired"));
        assertTrue(console.run("wait 30").contains("[Steve] Your pending teleport request has expired."));
    }
}
