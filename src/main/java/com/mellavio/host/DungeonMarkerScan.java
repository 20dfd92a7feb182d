/*
 * Reads every block in an inclusive box and sorts blocks found in the MarkerPalette sets into
 * spawn pads, tiered mob and chest markers, and boss-reveal and boss-gate markers. scan returns
 * absolute positions in a Result. scanOffsets returns a MarkerIndex of packed offsets from the lo
 * corner; save and load move that index to and from NBT, and fromIndex later rebuilds a Result
 * around any anchor. Both scans test the sets in the same order, so a block that sits in several
 * sets counts only once.
 */
package com.mellavio.host;

import com.mellavio.core.MarkerPalette;
import com.mellavio.core.Tier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Walks a dungeon bbox in a {@link ServerLevel} and harvests the marker block
 * positions defined by {@link MarkerPalette}. Pure function of (level, bbox) — no state.
 */
public final class DungeonMarkerScan {

    public record TieredMarker(BlockPos pos, Tier tier) {}

    /**
     * scan fills these lists in x, then y, then z visit order, with tiers interleaved in the
     * tiered lists; fromIndex fills them grouped by tier instead.
     */
    public static final class Result {
        public final List<BlockPos>      spawnPads       = new ArrayList<>();
        public final List<TieredMarker>  mobMarkers      = new ArrayList<>();
        public final List<TieredMarker>  chestMarkers    = new ArrayList<>();
        public final List<BlockPos>      bossRevealMarkers = new ArrayList<>();
        public final List<BlockPos>      bossGateMarkers   = new ArrayList<>();
    }

    /**
     * Primitive-array-backed marker storage: offsets are packed as longs
     * into flat {@code long[]} arrays — no per-entry object allocation.
     * Each set is saved as a long array tag.
     */
    public static final class MarkerIndex {
        /**
         * Each array holds BlockPos-packed offsets from the scanned lo corner. The tier maps built
         * by scanOffsets hold only tiers that have at least one marker, and save never writes
         * empty tiers.
         */
        public final long[]                  spawnPads;
        public final Map<Tier, long[]>       mobsByTier;
        public final Map<Tier, long[]>       chestsByTier;
        public final long[]                  bossReveal;
        public final long[]                  bossGate;

        public MarkerIndex(long[] spawnPads, Map<Tier, long[]> mobsByTier,
                           Map<Tier, long[]> chestsByTier,
                           long[] bossReveal, long[] bossGate) {
            this.spawnPads    = spawnPads;
            this.mobsByTier   = mobsByTier;
            this.chestsByTier = chestsByTier;
            this.bossReveal   = bossReveal;
            this.bossGate     = bossGate;
        }

        /** Total number of markers across all categories. */
        public int totalCount() {
            // Sums every array length; for example 2 pads, 3 mobs across tiers and 1 gate give 6.
            int n = spawnPads.length + bossReveal.length + bossGate.length;
            for (long[] a : mobsByTier.values()) n += a.length;
            for (long[] a : chestsByTier.values()) n += a.length;
            return n;
        }

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            // Empty categories are left out of the tag rather than stored as empty arrays; load
            // turns a missing key back into an empty array, so a save and load round trip keeps
            // every marker.
            if (spawnPads.length > 0) t.m_128388_("SpawnPads", spawnPads);
            CompoundTag mobs = new CompoundTag();
            // Tiers are keyed by enum name, and load reads only those names, so a renamed Tier
            // constant's stored data is skipped on load.
            for (Tier tt : Tier.values()) {
                long[] arr = mobsByTier.get(tt);
                if (arr != null && arr.length > 0) mobs.m_128388_(tt.name(), arr);
            }
            if (!mobs.m_128456_()) t.m_128365_("MobsByTier", mobs);
            CompoundTag chests = new CompoundTag();
            for (Tier tt : Tier.values()) {
                long[] arr = chestsByTier.get(tt);
                if (arr != null && arr.length > 0) chests.m_128388_(tt.name(), arr);
            }
            if (!chests.m_128456_()) t.m_128365_("ChestsByTier", chests);
            if (bossReveal.length > 0) t.m_128388_("BossReveal", bossReveal);
            if (bossGate.length > 0)   t.m_128388_("BossGate",   bossGate);
            return t;
        }

        // Tag type ids: 10 = compound, 12 = long array.
        public static MarkerIndex load(CompoundTag t) {
            // A key that is missing or has another tag type yields an empty array instead of
            // failing.
            long[] pads = t.m_128425_("SpawnPads", 12)
                    ? t.m_128467_("SpawnPads")
                    : new long[0];
            // EnumMap iterates in Tier declaration order, which fixes the order fromIndex emits
            // tiered markers.
            EnumMap<Tier, long[]> mobs   = new EnumMap<>(Tier.class);
            EnumMap<Tier, long[]> chests = new EnumMap<>(Tier.class);
            if (t.m_128425_("MobsByTier", 10)) {
                CompoundTag c = t.m_128469_("MobsByTier");
                for (Tier tt : Tier.values()) {
                    if (c.m_128425_(tt.name(), 12)) {
                        mobs.put(tt, c.m_128467_(tt.name()));
                    }
                }
            }
            if (t.m_128425_("ChestsByTier", 10)) {
                CompoundTag c = t.m_128469_("ChestsByTier");
                for (Tier tt : Tier.values()) {
                    if (c.m_128425_(tt.name(), 12)) {
                        chests.put(tt, c.m_128467_(tt.name()));
                    }
                }
            }
            long[] reveal = t.m_128425_("BossReveal", 12)
                    ? t.m_128467_("BossReveal") : new long[0];
            long[] gate   = t.m_128425_("BossGate",   12)
                    ? t.m_128467_("BossGate") : new long[0];
            return new MarkerIndex(pads, mobs, chests, reveal, gate);
        }
    }

    /** Mutable append-only growable {@code long[]}, used by the scanner. */
    private static final class LongList {
        /**
         * Starts with 16 slots and doubles when full, so the 17th add grows it to 32; toArray
         * trims the copy to size.
         */
        long[] data = new long[16];
        int size   = 0;
        void add(long v) {
            if (size == data.length) data = Arrays.copyOf(data, data.length * 2);
            data[size++] = v;
        }
        long[] toArray() { return Arrays.copyOf(data, size); }
        boolean isEmpty() { return size == 0; }
    }

    private DungeonMarkerScan() {}

    public static Result scan(ServerLevel level, BlockPos min, BlockPos max) {
        Result r = new Result();

        // The palette sets are fetched once, before the loop, rather than once per block.
        Set<Block> spawnPadBlocks = MarkerPalette.spawnPadBlocks();
        Set<Block> bossRevealBlocks = MarkerPalette.bossRevealBlocks();
        Set<Block> bossGateBlocks  = MarkerPalette.bossGateBlocks();

        // Build block-to-tier lookup maps once per scan.
        Map<Block, Tier> mobTier  = new HashMap<>();
        Map<Block, Tier> chestTier = new HashMap<>();
        // A block listed under several tiers maps to the last such tier in Tier order, because
        // later put calls overwrite earlier ones.
        for (Tier t : Tier.values()) {
            for (Block b : MarkerPalette.tierSpawnBlocks(t)) mobTier.put(b, t);
            for (Block b : MarkerPalette.tierChestBlocks(t)) chestTier.put(b, t);
        }

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Bounds are inclusive on each axis: a box from (0,0,0) to (9,9,9) reads 1000 blocks.
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    mp.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(mp);
                    Block block = state.m_60734_();

                    // Each hit ends with continue, so a block found in several marker sets is
                    // recorded only under the first match, in this order: spawn pad, mob tier,
                    // chest tier, reveal, gate.
                    if (spawnPadBlocks.contains(block)) {
                        // m_7949_ stores a separate copy; because mp is reused, adding mp itself
                        // would leave every entry at the last visited block.
                        r.spawnPads.add(mp.m_7949_());
                        continue;
                    }
                    Tier mt = mobTier.get(block);
                    if (mt != null) {
                        r.mobMarkers.add(new TieredMarker(mp.m_7949_(), mt));
                        continue;
                    }
                    Tier ct = chestTier.get(block);
                    if (ct != null) {
                        r.chestMarkers.add(new TieredMarker(mp.m_7949_(), ct));
                        continue;
                    }
                    if (bossRevealBlocks.contains(block)) {
                        r.bossRevealMarkers.add(mp.m_7949_());
                        continue;
                    }
                    if (bossGateBlocks.contains(block)) {
                        r.bossGateMarkers.add(mp.m_7949_());
                    }
                }
            }
        }
        return r;
    }

    /**
     * Allocation-light scan that returns offsets (relative to {@code lo}) instead
     * of absolute positions.
     */
    public static MarkerIndex scanOffsets(ServerLevel level, BlockPos lo, BlockPos hi) {
        Set<Block> spawnPadBlocks = MarkerPalette.spawnPadBlocks();
        Set<Block> bossRevealBlocks = MarkerPalette.bossRevealBlocks();
        Set<Block> bossGateBlocks  = MarkerPalette.bossGateBlocks();

        Map<Block, Tier> mobTier  = new HashMap<>();
        Map<Block, Tier> chestTier = new HashMap<>();
        for (Tier t : Tier.values()) {
            for (Block b : MarkerPalette.tierSpawnBlocks(t)) mobTier.put(b, t);
            for (Block b : MarkerPalette.tierChestBlocks(t)) chestTier.put(b, t);
        }

        LongList pads = new LongList();
        EnumMap<Tier, LongList> mobs   = new EnumMap<>(Tier.class);
        EnumMap<Tier, LongList> chests = new EnumMap<>(Tier.class);
        for (Tier t : Tier.values()) {
            mobs.put(t,   new LongList());
            chests.put(t, new LongList());
        }
        LongList reveal = new LongList();
        LongList gate   = new LongList();

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // The lo corner is the origin, so every offset inside the box is non-negative, and
        // fromIndex must add an anchor back.
        int ox = lo.m_123341_(), oy = lo.m_123342_(), oz = lo.m_123343_();

        for (int x = lo.m_123341_(); x <= hi.m_123341_(); x++) {
            for (int y = lo.m_123342_(); y <= hi.m_123342_(); y++) {
                for (int z = lo.m_123343_(); z <= hi.m_123343_(); z++) {
                    mp.m_122178_(x, y, z);
                    Block b = level.m_8055_(mp).m_60734_();

                    // Cheap reject: only marker blocks survive.
                    if (!spawnPadBlocks.contains(b)
                            && !mobTier.containsKey(b)
                            && !chestTier.containsKey(b)
                            && !bossRevealBlocks.contains(b)
                            && !bossGateBlocks.contains(b)) {
                        continue;
                    }
                    // Example: with lo (100,64,-20), a block at (103,70,-18) gives offset (3,6,2),
                    // which BlockPos packs into one long.
                    long off = BlockPos.m_121882_(x - ox, y - oy, z - oz);

                    if (spawnPadBlocks.contains(b)) { pads.add(off); continue; }
                    Tier mt = mobTier.get(b);
                    if (mt != null) { mobs.get(mt).add(off); continue; }
                    Tier ct = chestTier.get(b);
                    if (ct != null) { chests.get(ct).add(off); continue; }
                    if (bossRevealBlocks.contains(b)) { reveal.add(off); continue; }
                    // No test is needed here: a block that passed the reject and matched none of
                    // the four checks above can only be a gate block.
                    gate.add(off);
                }
            }
        }

        // Only tiers that collected markers reach the output maps, matching what save writes.
        EnumMap<Tier, long[]> mobsOut   = new EnumMap<>(Tier.class);
        EnumMap<Tier, long[]> chestsOut = new EnumMap<>(Tier.class);
        for (Tier t : Tier.values()) {
            if (!mobs.get(t).isEmpty())   mobsOut.put(t,   mobs.get(t).toArray());
            if (!chests.get(t).isEmpty()) chestsOut.put(t, chests.get(t).toArray());
        }
        return new MarkerIndex(pads.toArray(), mobsOut, chestsOut, reveal.toArray(), gate.toArray());
    }

    /**
     * Inflate a {@link MarkerIndex} (relative offsets) into absolute-position
     * {@link Result} at the given anchor.
     */
    public static Result fromIndex(MarkerIndex idx, BlockPos anchor) {
        // Each offset is unpacked and added to the anchor: offset (3,6,2) at anchor (0,50,0) gives
        // (3,56,2). Passing the scan's lo as the anchor reproduces the scan's absolute positions.
        Result r = new Result();
        int ax = anchor.m_123341_(), ay = anchor.m_123342_(), az = anchor.m_123343_();
        for (long off : idx.spawnPads) r.spawnPads.add(unpackAndOffset(off, ax, ay, az));
        // Tiered markers come out grouped by tier in map order rather than interleaved the way
        // scan produces them.
        for (var e : idx.mobsByTier.entrySet()) {
            Tier tier = e.getKey();
            for (long off : e.getValue()) {
                r.mobMarkers.add(new TieredMarker(unpackAndOffset(off, ax, ay, az), tier));
            }
        }
        for (var e : idx.chestsByTier.entrySet()) {
            Tier tier = e.getKey();
            for (long off : e.getValue()) {
                r.chestMarkers.add(new TieredMarker(unpackAndOffset(off, ax, ay, az), tier));
            }
        }
        for (long off : idx.bossReveal) r.bossRevealMarkers.add(unpackAndOffset(off, ax, ay, az));
        for (long off : idx.bossGate)   r.bossGateMarkers.add(unpackAndOffset(off, ax, ay, az));
        return r;
    }

    private static BlockPos unpackAndOffset(long off, int ax, int ay, int az) {
        // m_122022_ decodes the packed long back into its x, y and z parts before the anchor is
        // added.
        BlockPos rel = BlockPos.m_122022_(off);
        return new BlockPos(ax + rel.m_123341_(), ay + rel.m_123342_(), az + rel.m_123343_());
    }
}
