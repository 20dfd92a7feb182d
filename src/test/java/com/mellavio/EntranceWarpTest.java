/*
 * Checks the entrance commands and the warps between overworld entrances and the host dimension
 * while no dungeon is active, so entry lands on the configured spawn at 0.5 64 0.5. Setup
 * registers w1 at the build limit beside lava, and w2 with only its trigger block so no safe spot
 * exists, and puts a floor block under the host spawn. A warp is detected by ticking until the
 * player's level changes. The tests share Dev and the saved return state, and each config edit is
 * undone within the same test.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.EntranceMemory;
import com.mellavio.support.Host;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Entrance commands, warps in and out (no active dungeon: config spawn), pre-rotation refusal, night vision. */
class EntranceWarpTest {
    static ServerPlayer dev;

    @BeforeAll
    static void entrances() {
        dev = Host.get().currentPlayer();
        // chunk (4,4) at the build limit, where the return search's +-1 height clamps to 318: grass floor
        // at 317, lava at foot level in its west half, trigger at 66 318 66
        Host.run("/fill 64 317 64 79 317 79 minecraft:grass_block", "/fill 64 318 64 71 318 79 minecraft:lava",
                "/setblock 66 318 66 minecraft:red_wool", "/tp 66 319 66", "/dungeon entrance set w1",
                // chunk (6,6): nothing but the trigger, so no safe spot
                "/setblock 98 64 98 minecraft:red_wool", "/tp 98 65 98", "/dungeon entrance set w2",
                "/setblock 0 63 0 minecraft:purple_wool javd:void", "/tp 0 64 0", "/tick 20");
    }

    /**
     * The command changes dimension, then the position and rotation are set directly so the yaw
     * and pitch saved on entry are exact.
     */
    static void stand(ServerPlayer p, double x, double y, double z, float yaw, float pitch) {
        Host.run("/tp " + p.m_36316_().getName() + " " + x + " " + y + " " + z + " minecraft:overworld");
        p.m_7678_(x, y, z, yaw, pitch);
    }

    /** Ticks until the player changes dimension (at most 60 ticks). */
    static boolean warp(ServerPlayer p) {
        var from = p.level();
        // The 60-tick cap lets a refused warp return false instead of looping forever.
        for (int i = 0; i < 60 && p.level() == from; i++) Host.get().tick();
        return p.level() != from;
    }

    static String dim(ServerPlayer p) {
        return p.level().m_46472_().m_135782_().toString();
    }

    @Test
    void entranceCommands() {
        // Lays a stone floor over chunk (2,-2) with fire on it, then registers c1 while Dev is in
        // the air at 40 70 -20.
        Host.run("/fill 32 60 -32 47 60 -17 minecraft:stone", "/setblock 40 61 -23 minecraft:fire", "/tp 40 70 -20");
        // Chunk (2,-2) comes from 40 >> 4 = 2 and -20 >> 4 = -2.
        assertTrue(Host.text("/dungeon entrance set c1").contains("Registered entrance 'c1' at minecraft:overworld chunk (2,-2)"));
        assertTrue(Host.text("/dungeon entrance set c1").contains("Entrance 'c1' already exists"));
        assertTrue(Host.text("/dungeon entrance list").contains("c1 @ minecraft:overworld chunk (2,-2)"));
        Host.run("/tp 0 64 0");
        assertTrue(Host.text("/dungeon entrance tp c1").contains("Teleported to entrance 'c1'."));
        // Teleporting to c1 lands at y 61, centred on block 40 -23.
        assertEquals(List.of(40.5, 61.0, -23.5), List.of(dev.getX(), dev.getY(), dev.getZ()));
        assertTrue(Host.text("/dungeon entrance tp nope").contains("No such entrance: nope"));
        assertTrue(Host.text("/dungeon entrance remove c1").contains("Removed entrance 'c1'."));
        assertTrue(Host.text("/dungeon entrance remove c1").contains("No such entrance: c1"));
        // A console sender cannot register an entrance.
        assertTrue(Host.text("console /dungeon entrance set c2").contains("[console] [mellavio] /dungeon entrance set must be run by a player."));
    }

    @Test
    void warpInToConfigSpawnAndOutToSafeSpotWithSavedFacing() {
        // Dev faces yaw 90, pitch -30 on w1's trigger; the test expects that facing back on exit.
        stand(dev, 66.5, 319, 66.5, 90f, -30f);
        assertTrue(warp(dev));
        assertEquals("javd:void", dim(dev));
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(dev.getX(), dev.getY(), dev.getZ()));
        // Resets Dev's facing inside, so any restored facing must come from the saved return
        // point.
        dev.m_7678_(0.5, 64, 0.5, 0f, 0f);
        assertTrue(warp(dev));
        // not on lava, not on the trigger, floor solid
        assertEquals("minecraft:overworld", dim(dev));
        // The lava covers x 64..71, so the exit lies in the east half, x 72..79 of the chunk.
        assertTrue(dev.getX() >= 72 && dev.getX() < 80 && dev.getZ() >= 64 && dev.getZ() < 80, dev.position().toString());
        // y 318 stands on the grass at 317, not higher.
        assertEquals(318.0, dev.getY());
        assertEquals(List.of(90f, -30f), List.of(dev.getYRot(), dev.getXRot()));

        stand(dev, 98.5, 65, 98.5, 0f, 0f);
        assertTrue(warp(dev));
        Host.run("/tp 0.5 64 0.5 javd:void");
        assertTrue(warp(dev));
        // With no safe spot near w2, exit returns Dev to the exact trigger position.
        assertEquals(List.of(98.5, 65.0, 98.5), List.of(dev.getX(), dev.getY(), dev.getZ()));
    }

    @Test
    void exitKeepsTheReturnPointWhileItsDimensionIsMissingAndDeathLeavesNoCooldown() {
        DungeonsSavedData state = DungeonsSavedData.get(Host.get().server);
        // A dimension key that does not exist on the server, used as a return point.
        var gone = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("gone", "world"));
        state.rememberReturn(dev.m_20148_(), new EntranceMemory(gone, 1, 64, 1, 0, 0));
        Host.run("/tp 0.5 64 0.5 javd:void");
        // Exit is refused while the return dimension is missing, and the return point is kept
        // instead of consumed.
        assertFalse(warp(dev));
        EntranceMemory kept = state.takeReturn(dev.m_20148_());
        assertTrue(kept != null && kept.dimension() == gone);

        // the respawned player's own tick count starts again; the warp cooldown doesn't follow it
        Host.run("/tick 200");
        stand(dev, 66.5, 319, 66.5, 0f, 0f);
        assertTrue(warp(dev));
        // Dying and entering again at once succeeds, so no cooldown is left behind by the death.
        Host.run("/kill Dev");
        stand(dev, 66.5, 319, 66.5, 0f, 0f);
        assertTrue(warp(dev));
    }

    @Test
    void entryRefusedInsidePreRotationCooldown() {
        // Raises the pre-rotation cooldown so entry falls inside it.
        Host.editConfig("preRotationCooldownSeconds = 300", "preRotationCooldownSeconds = 20000");
        stand(dev, 66.5, 319, 66.5, 0f, 0f);
        String out = Host.text("/tick 45");
        // The value is put back before asserting, so a failed assert cannot leave it raised.
        Host.editConfig("preRotationCooldownSeconds = 20000", "preRotationCooldownSeconds = 300");
        assertTrue(out.matches("(?s).*\\[to Dev\\] \\[mellavio\\] dungeon rotates in 10\\d\\d\\ds — try again after the rotation.*"), out);
        assertEquals("minecraft:overworld", dim(dev));
        // With the cooldown back at 300, the same trigger warps Dev in.
        assertTrue(warp(dev));
    }

    @Test
    void nightVisionWhileInsideAndPriorEffectRestored() {
        Host.editConfig("dungeonNightVision = false", "dungeonNightVision = true");
        var nv = MobEffects.f_19611_;
        stand(dev, 66.5, 319, 66.5, 0f, 0f);
        // Clears any night vision, then gives a 1000-tick, amplifier-1 effect that should be saved
        // and restored.
        dev.m_21195_(nv);
        dev.m_7292_(new MobEffectInstance(nv, 1000, 1));
        long t0 = dev.level().m_46467_();
        assertTrue(warp(dev));
        Host.run("/tick 3");
        // Three ticks after entry the previous effect has been removed and the new grant is not
        // yet applied.
        assertNull(dev.m_21124_(nv));
        Host.run("/tick 1");
        // On the next tick the granted night vision has infinite duration (-1).
        assertEquals(-1, dev.m_21124_(nv).m_19557_());
        Host.run("/tp 3 64 3 javd:void", "/tick 100", "/tp 0.5 64 0.5 javd:void");
        assertTrue(warp(dev));
        MobEffectInstance back = dev.m_21124_(nv);
        // The restored effect keeps amplifier 1 and loses the game ticks spent since t0; for
        // example, 130 ticks inside leaves 870.
        assertEquals(List.of(1000 - (int) (dev.level().m_46467_() - t0), 1), List.of(back.m_19557_(), back.m_19564_()));

        // death drops the pending apply and the snapshot: nothing granted, nothing restored on exit
        stand(dev, 66.5, 319, 66.5, 0f, 0f);
        // Dies after entering with a fresh effect, to check that nothing is granted or restored
        // after death.
        dev.m_7292_(new MobEffectInstance(nv, 1000, 0));
        assertTrue(warp(dev));
        Host.run("/kill Dev", "/tick 10");
        assertNull(dev.m_21124_(nv));
        Host.run("/tp 0.5 64 0.5 javd:void");
        assertTrue(warp(dev));
        assertNull(dev.m_21124_(nv));

        // logout drops the pending apply too
        Host.run("/login Nia");
        ServerPlayer nia = Host.get().server.getPlayerList().getPlayerByName("Nia");
        stand(nia, 66.5, 319, 66.5, 0f, 0f);
        assertTrue(warp(nia));
        // Logging out right after entering drops the pending grant, so the rejoined Nia has no
        // night vision.
        Host.run("/logout Nia", "/login Nia", "/tick 10");
        assertNull(Host.get().server.getPlayerList().getPlayerByName("Nia").m_21124_(nv));
        // logged out inside after the grant, which the game keeps across the rejoin: cleared on exit
        nia = Host.get().server.getPlayerList().getPlayerByName("Nia");
        // Gives infinite night vision as if granted earlier, then exits; exit clears it.
        Host.run("/effect Nia minecraft:night_vision -1", "/tp Nia 0.5 64 0.5 javd:void");
        assertTrue(warp(nia));
        assertNull(nia.m_21124_(nv));
        Host.editConfig("dungeonNightVision = true", "dungeonNightVision = false");
    }
}
