/*
 * Keeps one dungeon's mob overrides as a list of MobEntry values for each Tier. get returns the
 * live list for a tier, and set replaces it with a copy. save writes each non-empty tier as a list
 * tag under the tier's name, and load rebuilds those lists while every other tier stays empty.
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

/** Per-dungeon mob pool overrides, keyed by tier. */
public final class DungeonMobOverrides {
    private final Map<Tier, List<MobEntry>> byTier = new EnumMap<>(Tier.class);

    public DungeonMobOverrides() {
        for (Tier t : Tier.values()) byTier.put(t, new ArrayList<>());
    }

    /**
     * The returned list is the stored one, so edits to it change the overrides directly.
     */
    public List<MobEntry> get(Tier tier) {
        return byTier.computeIfAbsent(tier, k -> new ArrayList<>());
    }

    /**
     * The copy cuts the stored list off from any later changes to the caller's list.
     */
    public void set(Tier tier, List<MobEntry> entries) {
        byTier.put(tier, new ArrayList<>(entries));
    }

    public boolean isEmpty() {
        // No null check is needed here because the constructor, get and set only ever store new
        // lists.
        for (List<MobEntry> v : byTier.values()) if (!v.isEmpty()) return false;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Tier t : Tier.values()) {
            List<MobEntry> list = byTier.get(t);
            // Tiers with nothing in them get no key, so an object whose tiers are all empty saves
            // as an empty compound.
            if (list == null || list.isEmpty()) continue;
            ListTag lt = new ListTag();
            for (MobEntry e : list) lt.add(e.save());
            tag.m_128365_(t.name(), lt);
        }
        return tag;
    }

    public static DungeonMobOverrides load(CompoundTag tag) {
        DungeonMobOverrides o = new DungeonMobOverrides();
        for (Tier t : Tier.values()) {
            // 9 = list tag, 10 = compound tag
            if (tag.m_128425_(t.name(), 9)) {
                List<MobEntry> list = o.get(t);
                ListTag lt = tag.m_128437_(t.name(), 10);
                // Entries are appended in the order they appear in the tag, so saving and then
                // loading keeps their order.
                for (Tag e : lt) list.add(MobEntry.load((CompoundTag) e));
            }
        }
        return o;
    }
}
