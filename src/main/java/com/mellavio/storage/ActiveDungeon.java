/*
 * Holds the live dungeon as an immutable record: its name, difficulty, two corner positions, an
 * optional spawn pad, and the boss reveal and gate positions packed into long arrays. The two
 * shorter constructors fill any missing array with an empty one. withBossReveal and withBossGate
 * build a new record that differs from the old one in a single array. save and load round-trip the
 * record through a compound tag in which the pad and both arrays are optional keys, so an absent
 * array always comes back as an empty one.
 */
package com.mellavio.storage;

import com.mellavio.core.Difficulty;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * The currently-live dungeon: its bounds, difficulty, optional spawn pad and the packed
 * boss reveal/gate positions.
 */
public record ActiveDungeon(String name, Difficulty difficulty, BlockPos min, BlockPos max,
                            @Nullable BlockPos spawnPad, long[] bossReveal, long[] bossGate) {
    /**
     * Without boss data both arrays start empty, so save writes neither array key.
     */
    public ActiveDungeon(String name, Difficulty difficulty, BlockPos min, BlockPos max,
                         @Nullable BlockPos spawnPad) {
        this(name, difficulty, min, max, spawnPad, new long[0], new long[0]);
    }
    public ActiveDungeon(String name, Difficulty difficulty, BlockPos min, BlockPos max,
                         @Nullable BlockPos spawnPad, long[] bossReveal) {
        this(name, difficulty, min, max, spawnPad, bossReveal, new long[0]);
    }
    /**
     * Returns a new record and leaves this one unchanged; the given array is stored as passed, so
     * later writes to it show through.
     */
    public ActiveDungeon withBossReveal(long[] reveal) {
        return new ActiveDungeon(name, difficulty, min, max, spawnPad, reveal, bossGate);
    }

    public ActiveDungeon withBossGate(long[] gate) {
        return new ActiveDungeon(name, difficulty, min, max, spawnPad, bossReveal, gate);
    }


    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", name);
        t.m_128359_("Difficulty", difficulty.name());
        t.m_128405_("MinX", min.m_123341_()); t.m_128405_("MinY", min.m_123342_()); t.m_128405_("MinZ", min.m_123343_());
        t.m_128405_("MaxX", max.m_123341_()); t.m_128405_("MaxY", max.m_123342_()); t.m_128405_("MaxZ", max.m_123343_());
        // The pad coordinates are written only when a pad exists, and HasPad is the flag that load
        // tests before it reads them back.
        if (spawnPad != null) {
            t.m_128405_("PadX", spawnPad.m_123341_()); t.m_128405_("PadY", spawnPad.m_123342_()); t.m_128405_("PadZ", spawnPad.m_123343_());
            t.m_128379_("HasPad", true);
        }
        // Null and empty arrays are both left out, so either one reloads as an empty array; a
        // record never comes back from load with null arrays.
        if (bossReveal != null && bossReveal.length > 0) t.m_128388_("BossReveal", bossReveal);
        if (bossGate != null && bossGate.length > 0) t.m_128388_("BossGate", bossGate);
        return t;
    }

    public static ActiveDungeon load(CompoundTag t) {
        BlockPos min = new BlockPos(t.m_128451_("MinX"), t.m_128451_("MinY"), t.m_128451_("MinZ"));
        BlockPos max = new BlockPos(t.m_128451_("MaxX"), t.m_128451_("MaxY"), t.m_128451_("MaxZ"));
        // If HasPad is absent the pad coordinates are not read at all, and the pad comes back as
        // null.
        BlockPos pad = t.m_128471_("HasPad")
                ? new BlockPos(t.m_128451_("PadX"), t.m_128451_("PadY"), t.m_128451_("PadZ")) : null;
        Difficulty d = Difficulty.parse(t.m_128461_("Difficulty"));
        // 12 = long array tag
        long[] reveal = t.m_128425_("BossReveal", 12) ? t.m_128467_("BossReveal") : new long[0];
        long[] gate = t.m_128425_("BossGate", 12) ? t.m_128467_("BossGate") : new long[0];
        return new ActiveDungeon(t.m_128461_("Name"), d, min, max, pad, reveal, gate);
    }

    /**
     * Overrides the record accessor only so that the return value carries the Nullable annotation.
     */
    @Nullable
    public BlockPos spawnPad() {
        return spawnPad;
    }
}
