/*
 * Holds the bounds of the live boss room together with the name of the dungeon it belongs to, and
 * turns them into a compound tag and back using the keys Name and MinX through MaxZ.
 */
package com.mellavio.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** The currently-live boss room and the dungeon it belongs to. */
public record ActiveBossRoom(String parentName, BlockPos min, BlockPos max) {

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", parentName);
        t.m_128405_("MinX", min.m_123341_()); t.m_128405_("MinY", min.m_123342_()); t.m_128405_("MinZ", min.m_123343_());
        t.m_128405_("MaxX", max.m_123341_()); t.m_128405_("MaxY", max.m_123342_()); t.m_128405_("MaxZ", max.m_123343_());
        return t;
    }

    /**
     * No key is checked for presence before reading, unlike ActiveDungeon.load, which tests HasPad
     * and the boss arrays first.
     */
    public static ActiveBossRoom load(CompoundTag t) {
        BlockPos min = new BlockPos(t.m_128451_("MinX"), t.m_128451_("MinY"), t.m_128451_("MinZ"));
        BlockPos max = new BlockPos(t.m_128451_("MaxX"), t.m_128451_("MaxY"), t.m_128451_("MaxZ"));
        return new ActiveBossRoom(t.m_128461_("Name"), min, max);
    }
}
