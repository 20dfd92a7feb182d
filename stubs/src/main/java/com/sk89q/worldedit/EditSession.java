// Stand-in for WorldEdit's com.sk89q.worldedit.EditSession (no WorldEdit jar is served here).
package com.sk89q.worldedit;

import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockStateHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

/** Queues block changes and writes them to the world when closed. */
public class EditSession implements AutoCloseable {
    private final ServerLevel level;
    private final int maxBlocks;
    private final Map<BlockVector3, BlockState> changes = new LinkedHashMap<>();

    EditSession(World world, int maxBlocks) {
        this.level = ForgeAdapter.adapt(world);
        this.maxBlocks = maxBlocks;
    }

    /** Queues the block; returns whether it differs from what the position holds now. */
    public <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) throws MaxChangedBlocksException {
        if (maxBlocks >= 0 && !changes.containsKey(position) && changes.size() >= maxBlocks) throw new MaxChangedBlocksException(maxBlocks);
        BlockState state = ForgeAdapter.adapt(block.toImmutableState());
        BlockState before = changes.containsKey(position) ? changes.get(position)
                : level.m_8055_(new BlockPos(position.getX(), position.getY(), position.getZ()));
        changes.put(position, state);
        return !state.equals(before);
    }

    /** Flushes the queued changes to the world. */
    @Override
    public void close() {
        changes.forEach((p, state) -> level.m_7731_(new BlockPos(p.getX(), p.getY(), p.getZ()), state, 3));
        changes.clear();
    }
}
