// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance (no game jar is served here).
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** An active effect: duration in ticks (-1 = infinite) and amplifier (level - 1). */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** One tick passes; false once the effect has run out. */
    public boolean tick() {
        // Only the countdown happens here. Vanilla's tick takes the entity and also applies the
        // effect's periodic action to it.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    /** Whether this instance should replace {@code cur}: higher amplifier, or the same one lasting longer. */
    public boolean betterThan(MobEffectInstance cur) {
        // A weaker but longer instance is simply rejected here. Vanilla keeps it as a hidden
        // effect that takes over when the stronger one runs out.
        if (amplifier != cur.amplifier) return amplifier > cur.amplifier;
        if (cur.isInfiniteDuration()) return false;
        return isInfiniteDuration() || duration > cur.duration;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("forge:id", String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effect)));
        tag.putByte("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    @Nullable public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("forge:id"));
        MobEffect e = id == null ? null : BuiltInRegistries.MOB_EFFECT.m_7745_(id);
        if (e == null) return null;
        return new MobEffectInstance(e, tag.m_128451_("Duration"), tag.getByte("Amplifier"), tag.m_128471_("Ambient"),
                tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    @Override public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
    }
}
