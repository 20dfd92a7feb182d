// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter (with LevelHeightAccessor folded in) (no game jar is served here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    /** getBlockState: the state at the position, air for empty cells. */
    BlockState m_8055_(BlockPos pos);

    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** getBlockEntity. */
    @Nullable BlockEntity m_7702_(BlockPos pos);

    /** getMinBuildHeight. */
    int m_141937_();

    /** getMaxBuildHeight (one above the highest buildable y). */
    int m_151558_();
}
