// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BaseContainerBlockEntity (no game jar is served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected BaseContainerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
