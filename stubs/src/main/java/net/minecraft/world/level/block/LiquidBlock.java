// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LiquidBlock (no game jar is served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluidState;

    public LiquidBlock(Fluid fluid) {
        super(false, false);
        // No level property here, unlike vanilla; one fluid state serves all.
        fluidState = new FluidState(fluid);
    }

    @Override protected FluidState fluidState() { return fluidState; }
    @Override protected RenderShape renderShape() { return RenderShape.INVISIBLE; }
}
