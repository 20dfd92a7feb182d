// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries (no game jar is served here).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

/** The game registries; filled by the static initialisers of Blocks, Items, EntityType, Enchantments, MobEffects. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** ITEM */
    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>("item");
    /** ENTITY_TYPE */
    public static final MappedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>("entity_type");
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>("block");
    public static final MappedRegistry<Enchantment> ENCHANTMENT = new MappedRegistry<>("enchantment");
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>("mob_effect");
}
