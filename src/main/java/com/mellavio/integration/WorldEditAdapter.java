package com.mellavio.integration;

import com.mellavio.MellaVio;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.forge.ForgePlayer;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bridges WorldEdit selections and block placement. The class body links to WE types, so
 * callers must guard with {@link Integrations#isWorldEditLoaded()} before invoking — never trigger
 * a NoClassDefFoundError on a server without WE installed.
 *
 * <p>Coordinates returned are absolute (world-space).
 */
public final class WorldEditAdapter {
    private WorldEditAdapter() {}

    /**
     * Returns null when there is no selection world, no complete selection, or any failure;
     * Throwable also catches link errors.
     */
    public static WorldEditSelection getSelection(ServerPlayer player) {
        try {
            ForgePlayer wePlayer = ForgeAdapter.adaptPlayer(player);
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(wePlayer);
            var weWorld = session.getSelectionWorld();
            if (weWorld == null) return null;
            Region region = session.getSelection(weWorld);
            if (region == null) return null;

            // Corners of the region's bounding box, both inclusive, so a non-cuboid selection is
            // widened to its box.
            BlockVector3 lo = region.getMinimumPoint();
            BlockVector3 hi = region.getMaximumPoint();

            // dimension derived from the selection world, not the player's current dimension
            Level mcLevel = ForgeAdapter.adapt(weWorld);
            // Taken from the selection world, so a player standing in another dimension still gets
            // the selection's dimension.
            ResourceKey<Level> dim = mcLevel.m_46472_();

            return new WorldEditSelection(dim,
                    new BlockPos(lo.getX(), lo.getY(), lo.getZ()),
                    new BlockPos(hi.getX(), hi.getY(), hi.getZ()));
        } catch (Throwable t) {
            // a failure here is non-fatal
            MellaVio.LOGGER.debug("WE selection fetch failed for {}", player.m_36316_().getName(), t);
            return null;
        }
    }

    /**
     * Places {@code blocks} into {@code level} via a single direct {@code EditSession}
     * with no block limit.
     */
    public static void setBlocks(ServerLevel level,
                                  Map<BlockPos, BlockState> blocks) {
        // Nothing to place, so no edit session is created.
        if (blocks.isEmpty()) return;

        World weWorld = ForgeAdapter.adapt(level);
        // Closing the session at the end of the try commits the queued changes.
        try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                .world(weWorld)
                .maxBlocks(-1)
                .build()) {

            // Blocks are placed in the map's own iteration order.
            for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                BlockPos p = e.getKey();
                session.setBlock(BlockVector3.at(p.m_123341_(), p.m_123342_(), p.m_123343_()),
                        ForgeAdapter.adapt(e.getValue()));
            }
        } catch (Exception ex) {
            // Wrapped unchecked so callers see any WorldEdit failure, such as a changed-blocks
            // limit, as a RuntimeException.
            throw new RuntimeException("WorldEditAdapter.setBlocks failed", ex);
        }
    }
}
