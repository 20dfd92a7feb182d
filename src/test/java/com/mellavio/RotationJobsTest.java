/*
 * Covers rotation and deactivation on the shared host, run in method-name order because each test
 * builds on the state the previous one left. t1 sees an empty index. t2 captures r1 and r2 and
 * rotates between them. t3 shortens the interval to watch a timed rotation warn players and evict
 * them. t4 deactivates partway through activations. rotated() pulls the dungeon name out of a
 * command reply.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.config.MellaVioConfig;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.EntranceMemory;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Deactivation, manual and timed rotation. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class RotationJobsTest {
    /**
     * Takes the text between "Rotated to '" (12 characters, hence i + 12) and the next quote; for
     * example "Rotated to 'r2' ..." gives r2. The test fails if the phrase is absent.
     */
    static String rotated(String out) {
        int i = out.indexOf("Rotated to '");
        assertTrue(i >= 0, out);
        return out.substring(i + 12, out.indexOf('\'', i + 12));
    }

    @Test
    void t1_nothingToDeactivateOrRotate() {
        assertTrue(Host.text("/dungeon deactivate").contains("No dungeon is currently active."));
        assertTrue(Host.text("/dungeon rotate").contains("Rotation skipped (no dungeons in index"));
    }

    @Test
    void t2_rotateFromQueueThenDeactivate() {
        Dungeons.capture("r1", 100, 100);
        Dungeons.capture("r2", 200, 200);
        String first = rotated(Host.text("/dungeon rotate"));
        String out = Host.text("/tick 20");
        assertTrue(out.contains("[all] [mellavio] A new ") && out.contains(" dungeon has spawned: " + first), out);
        out = Host.text("/dungeon status");
        // The captured box sits at the host origin (0..6 × 64..68), and the spawn is at 1, 65, 1.
        // After 20 ticks, just under three hours remain.
        assertTrue(out.contains("Active: '" + first + "' (") && out.contains(") bbox 0, 64, 0 .. 6, 68, 6 spawn=1, 65, 1. Next rotation in 2h59m"), out);
        // the shuffle queue never hands out the active dungeon while another one is left
        String second = rotated(Host.text("/dungeon rotate"));
        assertNotEquals(first, second);
        Host.run("/tick 20");
        // With only two dungeons, each rotation must switch to the other one.
        assertNotEquals(second, rotated(Host.text("/dungeon rotate")));
        Host.run("/tick 20");

        // Deactivation must leave the box empty, with no entities and no forced chunk tickets in
        // the host dimension.
        assertTrue(Host.text("/dungeon deactivate").contains("' (cleared 0, 64, 0 .. 6, 68, 6)."));
        assertTrue(Host.text("/blocks 0 64 0 6 68 6 javd:void").contains("0 non-air block(s)"));
        assertTrue(Host.text("/entities javd:void").contains("0 entities"));
        assertTrue(Host.text("/chunks javd:void").contains("0 forced chunk ticket(s)"));
        assertTrue(Host.text("/dungeon status").contains("No dungeon active. Next rotation in"));
    }

    @Test
    void t3_timedRotationWarnsRemindsAndClearsPlayers() {
        MinecraftServer server = Host.get().server;
        // A 60 s interval with a 30 s warning makes a full timed rotation fit into one run of
        // ticks.
        MellaVioConfig.COMMON.rotationIntervalSeconds.set(60);
        MellaVioConfig.COMMON.preRotationWarningSeconds.set(30);
        Host.run("/dungeon activate r1", "/tick 20", "/login Bob", "/login Cat", "/login Zed",
                "/tp Dev 3 65 3 javd:void", "/tp Bob 2 65 2 javd:void", "/tp Cat 4 65 4 javd:void",
                "/effect Dev minecraft:speed 100000", "/effect Cat minecraft:speed 100000");
        ServerPlayer dev = Host.get().currentPlayer(), bob = server.getPlayerList().getPlayerByName("Bob"),
                cat = server.getPlayerList().getPlayerByName("Cat");
        // Bob and Cat get this ability flag and Dev does not; the eviction checks below expect
        // different outcomes for them.
        bob.m_150110_().f_35934_ = true;
        cat.m_150110_().f_35934_ = true;
        // Only Bob has a remembered return point (50.5, 70, 50.5), so only he should land there;
        // Cat falls back to x 0.5.
        DungeonsSavedData.get(server).rememberReturn(bob.m_20148_(), new EntranceMemory(server.m_129783_().m_46472_(), 50.5, 70, 50.5, 0, 0));
        assertTrue(Host.text("/dungeon status").contains("Next rotation in 59s"));

        // 1250 ticks is 62.5 s at 20 ticks a second, which covers the 59 s left. So exactly one
        // warning and one rotation occur.
        String out = Host.text("/tick 1250");
        // Splitting on the broadcast text and subtracting one counts its occurrences, which must
        // be exactly one.
        assertEquals(1, out.split("\\[all] \\[mellavio] dungeon rotates in ", -1).length - 1, out);
        assertTrue(out.contains("s — leave before it wipes\n[to Cat] [mellavio] dungeon rotates in "), out);
        // Zed logged in but never entered the host dimension, so he gets no personal reminder.
        assertTrue(out.contains("[to Dev] [mellavio] dungeon rotates in ") && !out.contains("[to Zed]"), out);
        assertTrue(out.contains(" dungeon has spawned: r"), out);
        // killed: respawned at the overworld spawn without effects; invulnerable: sent to the return point or the spawn
        assertTrue(dev.m_9236_() == server.m_129783_() && dev.getActiveEffects().isEmpty() && dev.m_20185_() == 0.5);
        assertTrue(bob.m_9236_() == server.m_129783_() && bob.m_20185_() == 50.5 && bob.m_20186_() == 70);
        assertTrue(cat.m_9236_() == server.m_129783_() && !cat.getActiveEffects().isEmpty() && cat.m_20185_() == 0.5);
        assertFalse(Host.text("/dungeon status").contains("No dungeon active"));
    }

    @Test
    void t4_deactivateMidActivationClearsWhatItTouched() {
        // Deactivating one tick into an activation must undo what that tick placed and release its
        // chunk tickets.
        Host.run("/dungeon deactivate", "/dungeon activate r1", "/tick 1", "/dungeon deactivate");
        assertTrue(Host.text("/blocks 0 64 0 6 68 6 javd:void").contains("0 non-air block(s)"));
        assertTrue(Host.text("/chunks javd:void").contains("0 forced chunk ticket(s)"));
        // a 16x5x16 previous box cleared at 1024 cells a tick is still half done when deactivated
        Host.run("/fill 400 64 400 415 68 415 minecraft:stone", "/dungeon set big 400 64 400 415 68 415",
                "/dungeon activate big", "/tick 20");
        // At 1024 cells a tick, clearing big's 16 × 5 × 16 = 1280 cells takes two ticks, so
        // deactivating after one tick interrupts it. The rate is raised back to 65536 right after.
        MellaVioConfig.COMMON.activationClearCellsPerTick.set(1024);
        Host.run("/dungeon activate r1", "/tick 1", "/dungeon deactivate");
        MellaVioConfig.COMMON.activationClearCellsPerTick.set(65536);
        // The check spans 0..15 to cover the 16-wide footprint of the previous dungeon, not just
        // r1's 7-wide box.
        assertTrue(Host.text("/blocks 0 64 0 15 68 15 javd:void").contains("0 non-air block(s)"));
        assertTrue(Host.text("/chunks javd:void").contains("0 forced chunk ticket(s)"));
    }
}
