/*
 * Holds one weighted loot chest: an entry list and a weight that the compact constructor forces to
 * at least 1. save always writes both Weight and Entries, which are the keys
 * DungeonLootOverrides.load uses to tell a chest apart from a flat entry.
 */
package com.mellavio.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** One weighted loot chest holding a list of {@link LootEntry}; the weight is at least 1. */
public record LootChest(List<LootEntry> entries, int weight) {
    /**
     * Every constructor path passes through here, so a null list becomes an empty one and a weight
     * of 0 or below becomes 1.
     */
    public LootChest {
        if (entries == null) entries = new ArrayList<>();
        if (weight < 1) weight = 1;
    }

    public static LootChest empty() { return new LootChest(new ArrayList<>(), 1); }

    /**
     * The given list is copied, so the new chest does not share it with the caller.
     */
    public LootChest withEntries(List<LootEntry> e) { return new LootChest(new ArrayList<>(e), weight); }

    /**
     * The entry list is shared with this chest, and the weight is clamped; for example
     * withWeight(0) and withWeight(-5) both give weight 1.
     */
    public LootChest withWeight(int w) { return new LootChest(entries, w); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Weight", weight);
        ListTag lt = new ListTag();
        for (LootEntry e : entries) lt.add(e.save());
        t.m_128365_("Entries", lt);
        return t;
    }

    public static LootChest load(CompoundTag t) {
        // A missing Weight gives 1, and a stored 0 or a negative value is raised to 1 by Math.max
        // before the constructor clamps it again.
        int w = t.m_128441_("Weight") ? Math.max(1, t.m_128451_("Weight")) : 1;
        List<LootEntry> list = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (t.m_128425_("Entries", 9)) {
            for (Tag e : t.m_128437_("Entries", 10)) {
                list.add(LootEntry.load((CompoundTag) e));
            }
        }
        return new LootChest(list, w);
    }
}
