package com.mellavio.integration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Reads filled Custom NPCs soulstones and spawns the stored entity.
 * Soulstones store the entity tag under the stack tag's {@code "Entity"} compound,
 * which we forward to {@link EntityType#create}.
 */
public final class CnpcsIntegration {
    public static final ResourceLocation SOULSTONE_FILLED = new ResourceLocation("customnpcs", "npcsoulstonefilled");
    public static final ResourceLocation SOULSTONE_EMPTY  = new ResourceLocation("customnpcs", "npcsoulstoneempty");

    private CnpcsIntegration() {}

    public static boolean isFilledSoulstone(ItemStack stack) {
        // An empty stack or absent mod answers false before any registry lookup.
        if (stack.m_41619_() || !Integrations.isCnpcsLoaded()) return false;
        Item expected = BuiltInRegistries.f_257033_.m_7745_(SOULSTONE_FILLED);
        // Matched by item identity against the registered filled soulstone.
        return stack.m_41720_() == expected;
    }

    /**
     * Reads the embedded entity NBT from a filled soulstone. Returns a detached {@code CompoundTag},
     * or {@code null} if the stack is not a filled soulstone or has no entity tag.
     */
    @Nullable
    public static CompoundTag extractEntityTag(ItemStack stack) {
        if (!isFilledSoulstone(stack)) return null;
        CompoundTag tag = stack.m_41783_();
        // 10 = compound tag type
        if (tag != null && tag.m_128425_("Entity", 10)) {
            // copy so callers can't mutate the stack's tag
            return tag.m_128469_("Entity").m_6426_();
        }
        return null;
    }

    @Nullable
    public static Entity spawnFromSoulstone(ItemStack stack, Level level,
                                            double x, double y, double z) {
        CompoundTag entityTag = extractEntityTag(stack);
        if (entityTag == null) return null;
        // Empty when the tag names no creatable entity type, or when the level refuses the entity
        // (its stored UUID already present), giving null.
        return EntityType.m_20642_(entityTag, level).map(e -> {
            // Position is replaced by the target point; the stored yaw and pitch are kept.
            e.m_7678_(x, y, z, e.m_146908_(), e.m_146909_());
            return level.m_7967_(e) ? e : null;
        }).orElse(null);
    }
}
