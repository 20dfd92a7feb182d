// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (no game jar is served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected BlockState blockState;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public void setBlockState(BlockState state) { blockState = state; }

    /** setChanged: levels live in memory only, so there is no chunk to flag as unsaved. */
    public void m_6596_() {}

    /** The block entity's own data (no id or position), as kept in structure templates. */
    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    protected abstract void saveAdditional(CompoundTag tag);

    /** Restores what saveWithoutMetadata wrote. */
    public abstract void load(CompoundTag tag);
}
