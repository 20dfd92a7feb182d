/*
 * Checks that server ticks alone finish a queued activation: d1 is captured at 100 100, activated
 * with no difficulty given, and after 40 ticks it reports normal difficulty and shows in status.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import org.junit.jupiter.api.Test;

/** The server tick drives a queued activation to completion (MellaVio's ServerTickEvent handler). */
class ActivationTickTest {
    @Test
    void activationCompletesOverTicks() {
        assertTrue(Dungeons.capture("d1", 100, 100).contains("Captured dungeon 'd1'"));
        Host.run("/dungeon activate d1");
        String out = Host.text("/tick 40");
        assertTrue(out.contains("Activated 'd1' (normal). Spawn pad:"), out);
        assertTrue(Host.text("/dungeon status").contains("d1"));
    }
}
