// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataResolver (no game jar is served here).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface LootDataResolver {
    /** The loaded element of that type, or null. */
    @Nullable <T> T getElement(LootDataType<T> type, ResourceLocation id);

    /** getLootTable: never null, unknown ids give LootTable.EMPTY. */
    default LootTable m_278676_(ResourceLocation id) {
        LootTable t = getElement(LootDataType.f_278413_, id);
        return t != null ? t : LootTable.f_79105_;
    }
}
