/*
 * Mutable world boss spawner settings. They cover a bounding box from two optional corners, a
 * dimension set read as whitelist or blacklist, a cap on active bosses, a despawn time, a
 * per-minute chance and the candidate MobEntry list. The setters and load clamp the numbers.
 * isRunnable reports whether the settings are complete enough to run. copyFrom overwrites one
 * instance with another, and save and load round-trip it through a CompoundTag.
 */
package com.mellavio.storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class WorldBoss {
    public enum DimMode { WHITELIST, BLACKLIST }

    @Nullable private BlockPos bboxLo;
    @Nullable private BlockPos bboxHi;
    /**
     * Insertion-ordered, so save writes dimensions in the order they were added.
     */
    private final Set<String> dims = new LinkedHashSet<>();
    private DimMode dimMode = DimMode.WHITELIST;
    private int maxActive = 1;
    private int despawnSeconds = 600;
    private double chancePerMinute = 5.0;
    private final List<MobEntry> bosses = new ArrayList<>();

    @Nullable public BlockPos bboxLo() { return bboxLo; }
    @Nullable public BlockPos bboxHi() { return bboxHi; }
    /**
     * dims() and bosses() return the live collections, so changes by callers edit this object
     * directly.
     */
    public Set<String> dims() { return dims; }
    public DimMode dimMode() { return dimMode; }
    public int maxActive() { return maxActive; }
    public int despawnSeconds() { return despawnSeconds; }
    public double chancePerMinute() { return chancePerMinute; }
    public List<MobEntry> bosses() { return bosses; }

    public void setBboxLo(@Nullable BlockPos p) { this.bboxLo = p; }
    public void setBboxHi(@Nullable BlockPos p) { this.bboxHi = p; }
    public void setDimMode(DimMode m) { this.dimMode = m == null ? DimMode.WHITELIST : m; }
    public void setMaxActive(int n) { this.maxActive = Math.max(0, n); }
    public void setDespawnSeconds(int n) { this.despawnSeconds = Math.max(0, n); }
    /**
     * Clamped to 0..100, e.g. 150 becomes 100 and -3 becomes 0.
     */
    public void setChancePerMinute(double v) { this.chancePerMinute = Math.max(0, Math.min(100, v)); }

    public boolean hasBbox() { return bboxLo != null && bboxHi != null; }

    /**
     * A whitelist allows only listed ids. A blacklist allows everything except them, so an empty
     * blacklist allows every dimension.
     */
    public boolean dimAllowed(String dimId) {
        boolean listed = dims.contains(dimId);
        return dimMode == DimMode.WHITELIST ? listed : !listed;
    }

    /**
     * False if either corner is unset, there are no bosses, chance or cap is zero, or the
     * whitelist is empty and would match no dimension.
     */
    public boolean isRunnable() {
        if (!hasBbox()) return false;
        if (bosses.isEmpty()) return false;
        if (chancePerMinute <= 0) return false;
        if (maxActive <= 0) return false;
        if (dimMode == DimMode.WHITELIST && dims.isEmpty()) return false;
        return true;
    }

    /**
     * The set and list are cleared and refilled, so this instance keeps its own collection
     * objects. BlockPos and MobEntry values are shared with other, not copied.
     */
    public void copyFrom(WorldBoss other) {
        this.bboxLo = other.bboxLo;
        this.bboxHi = other.bboxHi;
        this.dims.clear();
        this.dims.addAll(other.dims);
        this.dimMode = other.dimMode;
        this.maxActive = other.maxActive;
        this.despawnSeconds = other.despawnSeconds;
        this.chancePerMinute = other.chancePerMinute;
        this.bosses.clear();
        this.bosses.addAll(other.bosses);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // Each corner is written only when set, as three int keys. load restores a corner only
        // when all three of its keys are present.
        if (bboxLo != null) {
            t.m_128405_("LoX", bboxLo.m_123341_());
            t.m_128405_("LoY", bboxLo.m_123342_());
            t.m_128405_("LoZ", bboxLo.m_123343_());
        }
        if (bboxHi != null) {
            t.m_128405_("HiX", bboxHi.m_123341_());
            t.m_128405_("HiY", bboxHi.m_123342_());
            t.m_128405_("HiZ", bboxHi.m_123343_());
        }
        ListTag dl = new ListTag();
        for (String d : dims) dl.add(StringTag.m_129297_(d));
        t.m_128365_("Dims", dl);
        t.m_128359_("DimMode", dimMode.name());
        t.m_128405_("MaxActive", maxActive);
        t.m_128405_("DespawnSeconds", despawnSeconds);
        t.m_128347_("ChancePerMinute", chancePerMinute);
        ListTag bl = new ListTag();
        for (MobEntry e : bosses) bl.add(e.save());
        t.m_128365_("Bosses", bl);
        return t;
    }

    public static WorldBoss load(CompoundTag t) {
        WorldBoss b = new WorldBoss();
        if (t.m_128441_("LoX") && t.m_128441_("LoY") && t.m_128441_("LoZ")) {
            b.bboxLo = new BlockPos(t.m_128451_("LoX"), t.m_128451_("LoY"), t.m_128451_("LoZ"));
        }
        if (t.m_128441_("HiX") && t.m_128441_("HiY") && t.m_128441_("HiZ")) {
            b.bboxHi = new BlockPos(t.m_128451_("HiX"), t.m_128451_("HiY"), t.m_128451_("HiZ"));
        }
        for (Tag dt : t.m_128437_("Dims", 8)) b.dims.add(dt.m_7916_());
        try {
            // An unknown DimMode name falls back to WHITELIST.
            b.dimMode = DimMode.valueOf(t.m_128461_("DimMode"));
        } catch (IllegalArgumentException ignored) {
            b.dimMode = DimMode.WHITELIST;
        }
        // Stored numbers are re-clamped with the same bounds as the setters.
        b.maxActive = Math.max(0, t.m_128451_("MaxActive"));
        b.despawnSeconds = Math.max(0, t.m_128451_("DespawnSeconds"));
        b.chancePerMinute = Math.max(0, Math.min(100, t.m_128459_("ChancePerMinute")));
        // Each boss compound goes through MobEntry.load, so its defaults and clamping apply.
        for (Tag e : t.m_128437_("Bosses", 10)) b.bosses.add(MobEntry.load((CompoundTag) e));
        return b;
    }
}
