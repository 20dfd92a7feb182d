// Stand-in for WorldEdit's com.sk89q.worldedit.world.block.BlockState (no WorldEdit jar is served here); wraps the game's state.
package com.sk89q.worldedit.world.block;

public final class BlockState implements BlockStateHolder<BlockState> {
    private final net.minecraft.world.level.block.state.BlockState state;

    public BlockState(net.minecraft.world.level.block.state.BlockState state) { this.state = state; }

    /** Stand-in: the wrapped game block state. */
    public net.minecraft.world.level.block.state.BlockState getMinecraftState() { return state; }

    @Override public BlockState toImmutableState() { return this; }
}
