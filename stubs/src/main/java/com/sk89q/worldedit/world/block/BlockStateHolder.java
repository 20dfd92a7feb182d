// Stand-in for WorldEdit's com.sk89q.worldedit.world.block.BlockStateHolder (no WorldEdit jar is served here).
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {
    BlockState toImmutableState();
}
