// Stand-in for Minecraft 1.20.1's net.minecraft.tags.FluidTags (no game jar is served here).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags; membership is held by each Fluid (see Fluids). */
public final class FluidTags {
    private FluidTags() {}

    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(new ResourceLocation("fluid"));
    /** WATER */
    public static final TagKey<Fluid> f_13131_ = TagKey.create(FLUID, new ResourceLocation("water"));
    /** LAVA */
    public static final TagKey<Fluid> f_13132_ = TagKey.create(FLUID, new ResourceLocation("lava"));
}
