// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.ChestBlockEntity (no game jar is served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The 27-slot chest container. */
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state, 27); }
}
