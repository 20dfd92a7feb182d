/*
 * Immutable mob spawn entry: entity id, count range, selection weight and optional item tag. The
 * compact constructor clamps the values, save and load round-trip through a CompoundTag, and the
 * shorter constructors supply weight 1 and an empty tag.
 */
package com.mellavio.storage;

import net.minecraft.nbt.CompoundTag;

public record MobEntry(String entityId, int min, int max, int weight, CompoundTag itemTag) {
    /**
     * min is raised to 1, max to min and weight to 1. e.g. (0, 0, 0) becomes count 1..1 with
     * weight 1.
     */
    public MobEntry {
        if (min < 1) min = 1;
        if (max < min) max = min;
        if (weight < 1) weight = 1;
        if (itemTag == null) itemTag = new CompoundTag();
    }

    public MobEntry(String entityId, int min, int max, int weight) {
        this(entityId, min, max, weight, new CompoundTag());
    }

    public MobEntry(String entityId, int min, int max) {
        this(entityId, min, max, 1, new CompoundTag());
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Id", entityId);
        t.m_128405_("Min", min);
        t.m_128405_("Max", max);
        t.m_128405_("Weight", weight);
        // ItemTag is written only conditionally; load supplies an empty tag when it is absent.
        if (!itemTag.m_128456_()) {
            t.m_128365_("ItemTag", itemTag);
        }
        return t;
    }

    /**
     * A missing Weight defaults to 1. Min and Max are floored at 1 here, and the constructor then
     * lifts Max up to Min, e.g. stored 5 and 2 become 5..5.
     */
    public static MobEntry load(CompoundTag t) {
        int w = t.m_128441_("Weight") ? Math.max(1, t.m_128451_("Weight")) : 1;
        CompoundTag it = t.m_128425_("ItemTag", 10) ? t.m_128469_("ItemTag") : new CompoundTag();
        return new MobEntry(
                t.m_128461_("Id"),
                Math.max(1, t.m_128451_("Min")),
                Math.max(1, t.m_128451_("Max")),
                w,
                it);
    }

    public MobEntry withMin(int m) { return new MobEntry(entityId, m, max, weight, itemTag); }
    public MobEntry withMax(int m) { return new MobEntry(entityId, min, m, weight, itemTag); }
    public MobEntry withWeight(int w) { return new MobEntry(entityId, min, max, w, itemTag); }
}
