// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.ChestBlock (no game jar is served here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ChestBlock extends Block {
    /** FACING (horizontal). */
    public static final DirectionProperty f_51478_ =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    /** A chest is smaller than a full cube: it collides but its top face is not sturdy. */
    public ChestBlock() { super(true, false, f_51478_); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
