// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids (no game jar is served here).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    private Fluids() {}

    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid();
    /** WATER */
    public static final Fluid f_76193_ = new Fluid(FluidTags.f_13131_);
    /** LAVA */
    public static final Fluid f_76195_ = new Fluid(FluidTags.f_13132_);
}
