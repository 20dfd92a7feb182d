package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.core.MarkerPalette;
import com.mellavio.integration.Integrations;
import com.mellavio.integration.WorldEditAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Strips boss-reveal markers from the building and records their positions,
 * so {@link BossRevealHandler} can fill them later. Also hosts the block
 * writing and sample-validity helpers shared by the boss-room handlers.
 */
public final class BossRevealPopulator {

    private BossRevealPopulator() {}

    /**
     * Replaces every marker with air and returns the packed positions of all
     * markers.
     */
    public static long[] populate(ServerLevel level, List<BlockPos> markers) {
        // An empty list writes nothing.
        if (markers.isEmpty()) return new long[0];

        long[] packed = new long[markers.size()];
        Map<BlockPos, BlockState> changes = new LinkedHashMap<>(markers.size());
        for (int i = 0; i < packed.length; i++) {
            BlockPos p = markers.get(i);
            packed[i] = p.m_121878_();
            // Every marker becomes air, whatever it holds now. The packed positions are returned
            // in list order.
            changes.put(p, Blocks.f_50016_.m_49966_());
        }
        applyChanges(level, changes);
        MellaVio.LOGGER.info("BossRevealPopulator: stripped {} marker(s)", packed.length);
        return packed;
    }

    /**
     * Stamps {@code changes} into {@code level}, preferring WorldEdit when it
     * is loaded. Falls back to vanilla single-block writes if WE throws.
     */
    static void applyChanges(ServerLevel level, Map<BlockPos, BlockState> changes) {
        // An empty map returns before the WorldEdit check.
        if (changes.isEmpty()) return;
        if (Integrations.isWorldEditLoaded()) {
            try {
                WorldEditAdapter.setBlocks(level, changes);
                return;
            } catch (Throwable t) {
                MellaVio.LOGGER.warn("BossRevealPopulator: WE write failed, falling back to vanilla", t);
            }
        }
        for (Map.Entry<BlockPos, BlockState> e : changes.entrySet()) {
            /* Flags 3: update neighbours and send the change to clients. */
            level.m_7731_(e.getKey(), e.getValue(), 3);
        }
    }

    /**
     * A block is a valid sample unless it is:
     * - air
     * - a fluid
     * - invisible
     * - holding a block entity
     * - one of the mod's marker blocks
     */
    static boolean isValidSample(ServerLevel level, BlockPos pos, BlockState s) {
        // The cheap state checks run before the block-entity lookup.
        if (s.m_60795_()) return false;
        if (s.m_60734_() instanceof LiquidBlock) return false;
        if (s.m_60799_() == RenderShape.INVISIBLE) return false;
        if (level.m_7702_(pos) != null) return false;
        // A fill never copies one marker block into another marker spot.
        if (MarkerPalette.isAnyMarker(s)) return false;
        return true;
    }
}
