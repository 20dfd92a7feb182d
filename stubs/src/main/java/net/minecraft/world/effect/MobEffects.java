// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects (no game jar is served here).
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The registered effects. */
public class MobEffects {
    public static final MobEffect SPEED = register("speed", true);
    public static final MobEffect SLOWNESS = register("slowness", false);
    public static final MobEffect INVISIBILITY = register("invisibility", true);
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = register("night_vision", true);

    private static MobEffect register(String id, boolean beneficial) {
        return BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation("minecraft", id), new MobEffect(beneficial));
    }
}
