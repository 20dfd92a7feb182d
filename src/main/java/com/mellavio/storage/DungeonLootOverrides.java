/*
 * Keeps one dungeon's loot overrides as a list of weighted LootChest values for each Tier. get
 * hands out the live list for a tier, while set stores a copy of the given list. save writes one
 * list tag for each non-empty tier under the tier's name. load also accepts flat entries, which
 * carry neither Entries nor Weight, and merges them into the tier's first chest.
 */
package com.mellavio.storage;

import com.mellavio.core.Tier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Per-dungeon loot pool overrides, keyed by tier. */
public final class DungeonLootOverrides {
    /**
     * The EnumMap iterates in Tier declaration order, and save and load walk Tier.values() in that
     * same order.
     */
    private final Map<Tier, List<LootChest>> byTier = new EnumMap<>(Tier.class);

    /**
     * Every tier starts with an empty list, so get normally finds a list already there and
     * computeIfAbsent is only a fallback.
     */
    public DungeonLootOverrides() {
        for (Tier t : Tier.values()) byTier.put(t, new ArrayList<>());
    }

    /**
     * Returns the stored list itself, so a caller's edits change these overrides directly.
     */
    public List<LootChest> get(Tier tier) {
        return byTier.computeIfAbsent(tier, k -> new ArrayList<>());
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the stored one.
     */
    public void set(Tier tier, List<LootChest> chests) {
        byTier.put(tier, new ArrayList<>(chests));
    }

    public boolean isEmpty() {
        for (List<LootChest> v : byTier.values()) if (v != null && !v.isEmpty()) return false;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Tier t : Tier.values()) {
            List<LootChest> list = byTier.get(t);
            // Empty tiers produce no key, and on load such a tier keeps the empty list the
            // constructor gave it.
            if (list == null || list.isEmpty()) continue;
            ListTag lt = new ListTag();
            for (LootChest c : list) lt.add(c.save());
            tag.m_128365_(t.name(), lt);
        }
        return tag;
    }

    public static DungeonLootOverrides load(CompoundTag tag) {
        DungeonLootOverrides o = new DungeonLootOverrides();
        for (Tier t : Tier.values()) {
            // 9 = list tag, 10 = compound tag
            if (tag.m_128425_(t.name(), 9)) {
                List<LootChest> list = o.get(t);
                ListTag lt = tag.m_128437_(t.name(), 10);
                for (Tag raw : lt) {
                    CompoundTag c = (CompoundTag) raw;
                    // A chest saves Entries/Weight; an entry without either is a flat legacy
                    // entry and is added to the first chest (created if there is none).
                    if (c.m_128425_("Entries", 9) || c.m_128441_("Weight")) {
                        list.add(LootChest.load(c));
                    } else {
                        // Example: a tier list that holds a chest followed by two flat entries
                        // loads as one chest with those two entries appended; a list of two flat
                        // entries and nothing else loads as a new weight-1 chest that holds both.
                        if (list.isEmpty()) list.add(LootChest.empty());
                        list.get(0).entries().add(LootEntry.load(c));
                    }
                }
            }
        }
        return o;
    }
}
