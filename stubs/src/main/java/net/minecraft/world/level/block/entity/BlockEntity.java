// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (no game jar is served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected BlockState blockState;
    /** The level holding it, set when placed. */
    @org.jetbrains.annotations.Nullable public Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public void setBlockState(BlockState state) { blockState = state; }

    /** setChanged: flags the level as unsaved, so the next save writes the new contents. */
    public void m_6596_() { if (level != null) level.unsaved = true; }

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
