// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (no game jar is served here).
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /**
     * Collision is all or nothing, a full cube or empty, unlike vanilla's per-block shapes, where
     * a chest is smaller than a cube.
     */
    protected final boolean collides;
    /**
     * One flag covers every face; face, level and position are ignored, unlike vanilla, which
     * tests each face's shape.
     */
    protected final boolean sturdy;

    protected BlockBehaviour(boolean collides, boolean sturdy) { this.collides = collides; this.sturdy = sturdy; }

    protected RenderShape renderShape() { return RenderShape.MODEL; }

    protected FluidState fluidState() { return FluidState.EMPTY; }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        /** getBlock. */
        public Block m_60734_() { return owner; }
        public Block getBlock() { return owner; }

        /** isAir. */
        public boolean m_60795_() { return owner instanceof AirBlock; }
        public boolean isAir() { return m_60795_(); }

        /** isFaceSturdy: true for full solid cubes. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return owner.sturdy; }

        /** getCollisionShape: empty for air, liquids and fire. */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.collides ? Shapes.m_83144_() : Shapes.m_83040_(); }

        /** getFluidState. */
        public FluidState m_60819_() { return owner.fluidState(); }

        /** getRenderShape. */
        public RenderShape m_60799_() { return owner.renderShape(); }
    }
}
