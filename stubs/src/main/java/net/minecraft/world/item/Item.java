// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (no game jar is served here).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** An item kind: stack size and durability; identified by its registry id. */
public class Item implements ItemLike {
    /** Each block's item, filled by the BlockItem constructor. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override public Item m_5456_() { return this; }
    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }

    /** getDescription: the English name derived from the id, e.g. "Iron Pickaxe". */
    public Component m_41466_() { return Component.m_237113_(EntityType.englishName(toString())); }

    /** The registry path, as vanilla prints items. */
    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        /** A damageable item: stacks of one. */
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
    }
}
