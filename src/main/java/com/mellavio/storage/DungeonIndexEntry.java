/*
 * Records one dungeon in the index by name, with an optional boss room given as a pair of offsets.
 * The room counts as present only when both offsets are set. It is added with withBossRoom and
 * dropped with withoutBossRoom, each of which returns a new entry. The entry is saved to a
 * compound tag in which the offsets and the HasBossRoom flag are written only when a room exists.
 */
package com.mellavio.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/** What we remember about each dungeon: its name and optional boss room offsets. */
public record DungeonIndexEntry(String name, @Nullable BlockPos bossOffsetMin, @Nullable BlockPos bossOffsetMax) {
    /**
     * Builds an entry with no boss room, the same form that load returns when HasBossRoom is
     * missing.
     */
    public DungeonIndexEntry(String name) { this(name, null, null); }

    /**
     * An entry with only one offset set counts as having no room, and save then writes neither
     * offset.
     */
    public boolean hasBossRoom() { return bossOffsetMin != null && bossOffsetMax != null; }

    /**
     * Both arguments must be non-null because m_7949_ is called on each; the name is kept and both
     * offsets are replaced.
     */
    public DungeonIndexEntry withBossRoom(BlockPos min, BlockPos max) {
        return new DungeonIndexEntry(name, min.m_7949_(), max.m_7949_());
    }

    public DungeonIndexEntry withoutBossRoom() { return new DungeonIndexEntry(name, null, null); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", name);
        // HasBossRoom is written last and only here, and load tests it before reading the six
        // offset keys.
        if (hasBossRoom()) {
            t.m_128405_("BossOffMinX", bossOffsetMin.m_123341_());
            t.m_128405_("BossOffMinY", bossOffsetMin.m_123342_());
            t.m_128405_("BossOffMinZ", bossOffsetMin.m_123343_());
            t.m_128405_("BossOffMaxX", bossOffsetMax.m_123341_());
            t.m_128405_("BossOffMaxY", bossOffsetMax.m_123342_());
            t.m_128405_("BossOffMaxZ", bossOffsetMax.m_123343_());
            t.m_128379_("HasBossRoom", true);
        }
        return t;
    }

    public static DungeonIndexEntry load(CompoundTag t) {
        String name = t.m_128461_("Name");
        // Without the flag the offset keys are never read, even if they happen to be present in
        // the tag.
        if (!t.m_128471_("HasBossRoom")) return new DungeonIndexEntry(name);
        BlockPos min = new BlockPos(t.m_128451_("BossOffMinX"), t.m_128451_("BossOffMinY"), t.m_128451_("BossOffMinZ"));
        BlockPos max = new BlockPos(t.m_128451_("BossOffMaxX"), t.m_128451_("BossOffMaxY"), t.m_128451_("BossOffMaxZ"));
        return new DungeonIndexEntry(name, min, max);
    }

    @Nullable
    public BlockPos bossOffsetMin() {
        return bossOffsetMin;
    }

    @Nullable
    public BlockPos bossOffsetMax() {
        return bossOffsetMax;
    }
}
