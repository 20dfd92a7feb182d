/*
 * Returns every marker's packed position, whether or not a sample was found for it, and writes
 * only the markers that got one. nearestSample leaves validity to
 * BossRevealPopulator.isValidSample. applyChanges is shared with BossGateHandler, which uses it to
 * write air over the gate.
 */
package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.integration.Integrations;
import com.mellavio.integration.WorldEditAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fills boss-room gate markers with the nearest valid block sampled around
 * each marker, within a configured radius. Markers without a valid sample
 * are left unchanged.
 */
public final class BossGatePopulator {

    private BossGatePopulator() {}

    public static long[] populate(ServerLevel level, List<BlockPos> markers) {
        if (markers.isEmpty()) return new long[0];

        int radius = MellaVioConfig.COMMON.bossGateSampleRadius.get();
        long[] packed = new long[markers.size()];
        Map<BlockPos, BlockState> changes = new LinkedHashMap<>(markers.size());
        for (int i = 0; i < packed.length; i++) {
            BlockPos p = markers.get(i);
            // Every marker is packed, even one left unfilled, so the returned array lists the
            // whole gate.
            packed[i] = p.m_121878_();
            BlockState chosen = nearestSample(level, p, radius);
            if (chosen != null) changes.put(p, chosen);
        }
        applyChanges(level, changes);
        MellaVio.LOGGER.info("BossGatePopulator: filled {}/{} marker(s)",
                changes.size(), packed.length);
        return packed;
    }

    static void applyChanges(ServerLevel level, Map<BlockPos, BlockState> changes) {
        if (changes.isEmpty()) return;
        if (Integrations.isWorldEditLoaded()) {
            try {
                WorldEditAdapter.setBlocks(level, changes);
                return;
            } catch (Throwable t) {
                // Throwable also catches errors, not just exceptions; the loop below then writes
                // the whole map.
                MellaVio.LOGGER.warn("BossGatePopulator: WE write failed, falling back to vanilla", t);
            }
        }
        for (Map.Entry<BlockPos, BlockState> e : changes.entrySet()) {
            level.m_7731_(e.getKey(), e.getValue(), 3);
        }
    }

    /**
     * Scans a cube of side 2r+1 around the origin, skipping the origin itself, and keeps the valid
     * sample with the smallest squared distance: with radius 1 that is 26 cells, faces at 1, edges
     * at 2 and corners at 3. A radius of 0 or less finds nothing and returns null.
     */
    private static BlockState nearestSample(ServerLevel level, BlockPos origin, int maxRadius) {
        BlockState best = null;
        int bestDistSq = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -maxRadius; dx <= maxRadius; dx++) {
            for (int dy = -maxRadius; dy <= maxRadius; dy++) {
                for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    int d2 = dx * dx + dy * dy + dz * dz;
                    // Equal distances are skipped too, so among ties the first cell in dx, dy, dz
                    // order wins.
                    if (d2 >= bestDistSq) continue; // can't beat current best
                    mp.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    BlockState s = level.m_8055_(mp);
                    if (BossRevealPopulator.isValidSample(level, mp, s)) {
                        best = s;
                        bestDistSq = d2;
                    }
                }
            }
        }
        return best;
    }
}
