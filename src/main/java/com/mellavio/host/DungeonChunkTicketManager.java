/*
 * Turns a block-space box into the inclusive range of chunk columns it touches and adds or removes
 * a Forge forced-chunk ticket for each one, keyed by the "mellavio" id and a fixed owner position;
 * unload must get the same box as load to release exactly the tickets load added.
 */
package com.mellavio.host;

import com.mellavio.mob.WorldBossChunkLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Force-loads and releases the chunks covering a bounding box through
 * {@link ForgeChunkManager}.
 */
public final class DungeonChunkTicketManager {

    private DungeonChunkTicketManager() {}

    public static void load(ServerLevel level, BlockPos min, BlockPos max) {
        // Shifting right by 4 floors to the chunk index even for negatives: x = -1 gives chunk -1
        // and x = 31 gives chunk 1. If min exceeds max on an axis, the loops run zero times.
        int minCX = min.m_123341_() >> 4;
        int maxCX = max.m_123341_() >> 4;
        int minCZ = min.m_123343_() >> 4;
        int maxCZ = max.m_123343_() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                ForgeChunkManager.forceChunk(level, "mellavio",
                        DungeonPlacement.DEFAULT_ANCHOR, cx, cz, true, true);
            }
        }
    }

    public static void unload(ServerLevel level, BlockPos min, BlockPos max) {
        int minCX = min.m_123341_() >> 4;
        int maxCX = max.m_123341_() >> 4;
        int minCZ = min.m_123343_() >> 4;
        int maxCZ = max.m_123343_() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // false removes the ticket, and the trailing true matches load's ticking flag so
                // the same kind of ticket is released.
                ForgeChunkManager.forceChunk(level, "mellavio",
                        DungeonPlacement.DEFAULT_ANCHOR, cx, cz, false, true);
            }
        }
    }

    /**
     * Forge ticket validation callback: drops all tickets owned by the world-boss
     * chunk loader.
     */
    public static void validate(ServerLevel level, ForgeChunkManager.TicketHelper helper) {
        helper.removeAllTickets(WorldBossChunkLoader.OWNER);
    }
}
