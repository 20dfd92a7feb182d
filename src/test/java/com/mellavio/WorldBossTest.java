/*
 * Tests the world boss through the shared host: the bbox command, the /worldboss listing, spawns
 * on each 1200-tick minute, forced chunks that follow a boss, despawn by age, the maxActive cap,
 * allowed dimensions and weighted picks. Bosses are found by the mellavio.world_boss flag in an
 * entity's persistent data. summonBoss fakes one with a chosen spawn time, so age rules can be
 * tested without waiting. Every test calls reset first, because bosses and settings carry over
 * between tests.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;
import com.mellavio.storage.WorldBoss;
import com.mellavio.support.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/** /dungeon worldboss bbox, the world boss (spawn, chunks, despawn, death) and /worldboss. */
class WorldBossTest {
    private static final String OW = "minecraft:overworld";

    private static MinecraftServer server() { return Host.get().server; }

    private static WorldBoss boss() { return DungeonsSavedData.get(server()).worldBoss(); }

    /** Ticks up to the next multiple of 1200 server ticks, where WorldBossManager runs its minute. */
    private static String minute() { return Host.text("/tick " + (1200 - server().tickCount % 1200)); }

    /** Kills the bosses left by an earlier test and clears the world-boss settings. */
    private static void reset() {
        Host.run("/kill minecraft:zombie", "/kill minecraft:husk", "/tick 1");
        // Copies a fresh WorldBoss into the saved instance rather than replacing it, so later
        // boss() calls keep returning the same object.
        boss().copyFrom(new WorldBoss());
    }

    private static List<Entity> bosses() {
        List<Entity> out = new ArrayList<>();
        for (ServerLevel l : server().m_129785_())
            for (Entity e : l.m_8583_()) if (e.getPersistentData().m_128471_("mellavio.world_boss")) out.add(e);
        return out;
    }

    /** Summons a zombie tagged as a world boss spawned at spawnMs; returns its UUID. */
    private static String summonBoss(int x, int z, String dim, long spawnMs) {
        String out = Host.text("/summon minecraft:zombie " + x + " 64 " + z + " " + dim
                + " {ForgeData:{\"mellavio.world_boss\":1b,\"mellavio.world_boss_spawn_ms\":" + spawnMs + "L}}");
        // The summon reply ends with the new entity's UUID, taken as the text after the last
        // space.
        return out.substring(out.lastIndexOf(' ') + 1);
    }

    /**
     * Sets up a state that can spawn: a one-block box at 0, 64, 0 so any spawn lands exactly
     * there, the overworld in the dimension list, chance 100 and one boss with the given weight.
     */
    private static void runnable(String mob, int weight) {
        WorldBoss wb = boss();
        wb.setBboxLo(new BlockPos(0, 64, 0));
        wb.setBboxHi(new BlockPos(0, 64, 0));
        wb.dims().add(OW);
        wb.setChancePerMinute(100);
        wb.bosses().add(new MobEntry(mob, 1, 1, weight));
    }

    @Test
    void poolFromGuiSpawnsInBoxIsFollowedByChunksAndDies() {
        reset();
        assertTrue(Host.text("/worldboss").contains("No active world bosses."));
        // The corners are given high first; the reply shows them ordered low to high.
        assertTrue(Host.text("/dungeon worldboss bbox 10 70 10 0 64 0").contains("Updated world-boss bbox 0, 64, 0 .. 10, 70, 10."));
        // the pool gets the egg from the cursor, the overworld is allowed, chance 100 through the anvil
        Host.run("/give minecraft:zombie_spawn_egg 1", "/dungeon manage", "/click 45", "/click 21", "/click 81", "/click 0",
                "/click 53", "/click 23", "/click 20", "/click 0", "/click 53", "/click 25", "/rename 100", "/click 2", "/close");
        String spawn = minute();
        Matcher m = Pattern.compile("\\[all] A boss has spawned at (-?\\d+), (-?\\d+), (-?\\d+) in minecraft:overworld!").matcher(spawn);
        assertTrue(m.find(), spawn);
        int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        assertTrue(x >= 0 && x <= 10 && y >= 64 && y <= 70 && z >= 0 && z <= 10, spawn);
        List<Entity> live = bosses();
        assertEquals(1, live.size());
        Entity b = live.get(0);
        assertEquals(EntityType.ZOMBIE, b.m_6095_());
        assertTrue(b.getPersistentData().m_128454_("mellavio.world_boss_spawn_ms") > 0);
        String loc = Host.text("/worldboss");
        assertTrue(loc.contains("Boss at " + x + ", " + y + ", " + z + " in minecraft:overworld") && loc.contains("Active world bosses: 1."), loc);
        // Nine tickets form a 3 × 3 square of chunks around the boss.
        assertTrue(Host.text("/chunks").contains("9 forced chunk ticket(s)"));
        String id = b.m_20148_().toString();
        // At 100, 64, 100 the boss is in chunk 6,6, so the square moves to chunks 5..7 and nothing
        // near chunk 0 stays forced.
        String moved = Host.text("/tp " + id + " 100 64 100", "/tick 1", "/chunks");
        assertTrue(moved.contains("chunk 5,5 ticking") && moved.contains("chunk 7,7 ticking") && !moved.contains("chunk 0,")
                && moved.contains("9 forced chunk ticket(s)"), moved);
        String died = Host.text("/kill " + id, "/chunks");
        assertTrue(died.contains("[all] The boss at 100, 64, 100 in minecraft:overworld has been slain!")
                && died.contains("0 forced chunk ticket(s)"), died);
    }

    @Test
    void despawnAgeMaxActiveAndAllowedDimensions() {
        reset();
        runnable("minecraft:husk", 1);
        long now = System.currentTimeMillis();
        // Spawned 601 s ago against 500 s for the next one: only this one vanishes, so the despawn
        // age lies between the two.
        summonBoss(40, 40, OW, now - 601_000);
        String fresh = summonBoss(80, 80, OW, now - 500_000);
        // A spawn time of 0 in a dimension outside the list: this boss neither vanishes nor counts
        // toward maxActive.
        String untimed = summonBoss(5, 5, "minecraft:the_nether", 0);
        String out = minute() + Host.text("/chunks");
        assertTrue(out.contains("[all] The boss at 40, 64, 40 in minecraft:overworld has vanished."), out);
        // Chunk 2,2 holds the vanished boss at 40, 40, whose tickets must be released.
        assertFalse(out.contains("80, 64, 80") || out.contains("the_nether has vanished") || out.contains("chunk 2,2 "), out);
        // the fresh overworld boss fills maxActive 1; the nether one is outside the allowed dimensions
        assertFalse(out.contains("A boss has spawned"), out);
        assertEquals(Set.of(fresh, untimed), bosses().stream().map(e -> e.m_20148_().toString()).collect(Collectors.toSet()));
        Host.run("/kill " + fresh);
        // Killing the fresh boss frees the single maxActive place, so the next minute spawns a
        // husk in the one-block box.
        assertTrue(minute().contains("A boss has spawned at 0, 64, 0 in minecraft:overworld!"));
        boss().setChancePerMinute(0);
        Host.run("/kill minecraft:husk");
        // With chance 0 nothing spawns, even with a free place.
        assertFalse(minute().contains("A boss has spawned"));
    }

    @Test
    void sharedChunksStayForcedWhileEitherBossHoldsThem() {
        reset();
        String a = summonBoss(8, 8, OW, 0);
        String b = summonBoss(24, 8, OW, 0);
        // Bosses at x 8 and 24 are in chunk columns 0 and 1. Their 3 × 3 squares overlap, so the
        // union is columns -1..2 by three rows, 4 × 3 = 12 tickets.
        assertTrue(Host.text("/tick 1", "/chunks").contains("12 forced chunk ticket(s)"));
        String s = Host.text("/tp " + a + " 200 64 200 minecraft:the_nether", "/tick 1", "/chunks");
        // A moves to chunk 12,12 in the nether. B's square (columns 0..2) keeps 9 overworld
        // tickets, and A adds 9 in the nether, giving 18. Column -1 belonged only to A and is
        // released.
        assertTrue(s.contains("18 forced") && s.contains("overworld: mellavio owner 0,0,0 chunk 0,0 ticking")
                && !s.contains("chunk -1,0 ticking") && s.contains("the_nether: mellavio owner 0,0,0 chunk 12,12 ticking"), s);
        s = Host.text("/kill " + b, "/chunks");
        // Killing B leaves only A's nine nether tickets.
        assertTrue(s.contains("9 forced") && !s.contains("overworld:"), s);
        assertTrue(Host.text("/kill " + a, "/chunks").contains("0 forced chunk ticket(s)"));
    }

    @Test
    void poolPickFollowsWeights() {
        reset();
        runnable("minecraft:zombie", 9);
        boss().bosses().add(new MobEntry("minecraft:husk", 1, 1, 1));
        boss().setMaxActive(1000);
        boss().setDespawnSeconds(0);
        // Advances to the multiple of 1200 that lies 100 minutes ahead, so exactly 100 spawn
        // checks run. With chance 100 and maxActive 1000, each check adds a boss.
        Host.run("/tick " + (120_000 - server().tickCount % 1200));
        List<Entity> all = bosses();
        long husks = all.stream().filter(e -> e.m_6095_() == EntityType.HUSK).count();
        assertEquals(100, all.size());
        // Husk has weight 1 of 10, so about 10 of 100 are expected; the 1..25 window leaves room
        // for randomness.
        assertTrue(husks >= 1 && husks <= 25, "husks " + husks);
        reset();
    }
}
