// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState (no game jar is served here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.f_76191_);
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }

    /** is: whether the fluid is in the tag (never for the empty fluid). */
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.m_205067_(tag); }
}
