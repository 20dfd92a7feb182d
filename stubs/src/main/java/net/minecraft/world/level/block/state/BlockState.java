// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (no game jar is served here).
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected BlockState withValues(Map<Property<?>, Comparable<?>> values) { return owner.stateFor(values); }
}
