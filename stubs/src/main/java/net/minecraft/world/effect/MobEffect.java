// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect (no game jar is served here).
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

/** A status effect kind; identified by its registry id. */
public class MobEffect {
    public final boolean beneficial;

    public MobEffect(boolean beneficial) { this.beneficial = beneficial; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(this)); }
}
