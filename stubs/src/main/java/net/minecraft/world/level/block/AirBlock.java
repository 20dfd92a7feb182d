// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.AirBlock (no game jar is served here).
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock() { super(false, false); }

    @Override protected RenderShape renderShape() { return RenderShape.INVISIBLE; }
}
