/*
 * Immutable loot-table row. It holds an item's stored tag, a count range, a drop chance, a
 * durability range and an enchantment mode. The compact constructor normalises every value, so
 * every instance stays in range. The with* methods build changed copies through that same
 * constructor. save and load turn an entry into and out of a CompoundTag; load also accepts an
 * older durability key and strips display names containing "right-click to edit" from the item.
 */
package com.mellavio.storage;

import net.minecraft.nbt.CompoundTag;

public record LootEntry(CompoundTag itemTag, int min, int max, int chancePct,
                        int durMinPct, int durMaxPct, EnchantMode enchant) {

    public enum EnchantMode {
        KEEP, OFF, RANDOM;

        /**
         * Steps KEEP to OFF to RANDOM and back to KEEP, so three calls return to the starting
         * mode.
         */
        public EnchantMode cycle() {
            return switch (this) {
                case KEEP -> OFF;
                case OFF -> RANDOM;
                case RANDOM -> KEEP;
            };
        }
    }

    /**
     * Out-of-range values are clamped, never rejected. min is at least 1 and max at least min,
     * chance is 0..100, and each durability bound is -1..100, where -1 is what load uses when no
     * durability is stored. When both bounds are set, max is raised to min; e.g. durMin 80 with
     * durMax 30 becomes 80..80.
     */
    public LootEntry {
        if (itemTag == null) itemTag = new CompoundTag();
        if (min < 1) min = 1;
        if (max < min) max = min;
        if (chancePct < 0) chancePct = 0;
        if (chancePct > 100) chancePct = 100;
        if (durMinPct < -1) durMinPct = -1;
        if (durMinPct > 100) durMinPct = 100;
        if (durMaxPct < -1) durMaxPct = -1;
        if (durMaxPct > 100) durMaxPct = 100;
        if (durMinPct >= 0 && durMaxPct >= 0 && durMaxPct < durMinPct) durMaxPct = durMinPct;
        if (enchant == null) enchant = EnchantMode.KEEP;
    }

    public LootEntry withMin(int v) { return new LootEntry(itemTag, v, max, chancePct, durMinPct, durMaxPct, enchant); }
    public LootEntry withMax(int v) { return new LootEntry(itemTag, min, v, chancePct, durMinPct, durMaxPct, enchant); }
    public LootEntry withChance(int v) { return new LootEntry(itemTag, min, max, v, durMinPct, durMaxPct, enchant); }
    /**
     * Raising the lower durability bound drags the upper one along. e.g. 20..50 with v=70 gives
     * 70..70, and an unset upper bound (-1) also becomes v.
     */
    public LootEntry withDurMin(int v) { return new LootEntry(itemTag, min, max, chancePct, v, Math.max(v, durMaxPct), enchant); }
    /**
     * Lowering the upper bound pulls a set lower bound down to it. An unset lower bound (-1) takes
     * v, so setting max 60 on -1..-1 yields 60..60.
     */
    public LootEntry withDurMax(int v) { return new LootEntry(itemTag, min, max, chancePct, Math.min(durMinPct < 0 ? v : durMinPct, v), v, enchant); }
    public LootEntry withEnchant(EnchantMode m) { return new LootEntry(itemTag, min, max, chancePct, durMinPct, durMaxPct, m); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // The Item key may be left out; load then falls back to an empty tag.
        if (!itemTag.m_128456_()) t.m_128365_("Item", itemTag);
        t.m_128405_("Min", min);
        t.m_128405_("Max", max);
        t.m_128405_("Chance", chancePct);
        t.m_128405_("DurMin", durMinPct);
        t.m_128405_("DurMax", durMaxPct);
        t.m_128359_("Enchant", enchant.name());
        return t;
    }

    public static LootEntry load(CompoundTag t) {
        // A missing Item gives an empty tag, and any matching editor name is removed before the
        // entry is built.
        CompoundTag it = t.m_128425_("Item", 10) ? t.m_128469_("Item") : new CompoundTag();
        scrubEditorName(it);
        // Absent keys default to min 1, max equal to min and chance 100; the constructor re-clamps
        // whatever is read.
        int min = t.m_128441_("Min") ? Math.max(1, t.m_128451_("Min")) : 1;
        int max = t.m_128441_("Max") ? Math.max(min, t.m_128451_("Max")) : min;
        int chance = t.m_128441_("Chance") ? t.m_128451_("Chance") : 100;
        int durMin, durMax;
        // If either newer key exists, a missing DurMax copies DurMin. Otherwise a single
        // Durability value fixes both bounds, e.g. 40 gives 40..40. With neither, both bounds stay
        // -1.
        if (t.m_128441_("DurMin") || t.m_128441_("DurMax")) {
            durMin = t.m_128441_("DurMin") ? t.m_128451_("DurMin") : -1;
            durMax = t.m_128441_("DurMax") ? t.m_128451_("DurMax") : durMin;
        } else if (t.m_128441_("Durability")) {
            int d = t.m_128451_("Durability"); durMin = d; durMax = d;
        } else {
            durMin = -1; durMax = -1;
        }
        EnchantMode mode = EnchantMode.KEEP;
        if (t.m_128425_("Enchant", 8)) {
            String raw = t.m_128461_("Enchant");
            // The stored names ON and BOTH map to RANDOM. Any other unknown name keeps KEEP
            // instead of failing the load.
            if ("ON".equals(raw) || "BOTH".equals(raw)) mode = EnchantMode.RANDOM;
            else try { mode = EnchantMode.valueOf(raw); } catch (IllegalArgumentException ignored) {}
        }
        return new LootEntry(it, min, max, chance, durMin, durMax, mode);
    }

    /**
     * Removes display Name only when it contains "right-click to edit". It then drops display, and
     * after it tag, when m_128456_ holds for them, checking child before parent.
     */
    public static void scrubEditorName(CompoundTag itemTag) {
        if (itemTag == null || itemTag.m_128456_()) return;
        if (!itemTag.m_128425_("tag", 10)) return;
        CompoundTag tag = itemTag.m_128469_("tag");
        if (!tag.m_128425_("display", 10)) return;
        CompoundTag display = tag.m_128469_("display");
        if (!display.m_128425_("Name", 8)) return;
        String name = display.m_128461_("Name");
        if (name == null || !name.contains("right-click to edit")) return;
        display.m_128473_("Name");
        if (display.m_128456_()) tag.m_128473_("display");
        if (tag.m_128456_()) itemTag.m_128473_("tag");
    }
}
