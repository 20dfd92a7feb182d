// Stand-in for Forge's net.minecraftforge.common.ForgeSpawnEggItem (no Forge jar is served here); only its egg lookup.
package net.minecraftforge.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import org.jetbrains.annotations.Nullable;

public final class ForgeSpawnEggItem {
    private ForgeSpawnEggItem() {}

    /** The registered spawn egg whose entity type is {@code type}, or null. */
    public static @Nullable SpawnEggItem fromEntityType(@Nullable EntityType<?> type) {
        if (type == null) return null;
        for (Item item : BuiltInRegistries.f_257033_) {
            if (item instanceof SpawnEggItem egg && egg.m_43228_(null) == type) return egg;
        }
        return null;
    }
}
