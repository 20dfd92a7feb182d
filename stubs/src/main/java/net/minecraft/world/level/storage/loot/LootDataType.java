// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataType (no game jar is served here).
package net.minecraft.world.level.storage.loot;

public class LootDataType<T> {
    /** TABLE: data/<ns>/loot_tables/**.json. */
    public static final LootDataType<LootTable> f_278413_ = new LootDataType<>();
    private LootDataType() {}
}
