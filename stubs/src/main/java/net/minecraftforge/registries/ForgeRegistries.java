// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries (no Forge jar is served here).
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/** Views over the game's registries (BuiltInRegistries), with Forge's defaults for unknown ids. */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new View<>(BuiltInRegistries.BLOCK, "air");
    public static final IForgeRegistry<Item> ITEMS = new View<>(BuiltInRegistries.f_257033_, "air");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new View<>(BuiltInRegistries.f_256780_, "pig");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new View<>(BuiltInRegistries.ENCHANTMENT, null);

    private ForgeRegistries() {}

    private record View<V>(MappedRegistry<V> registry, String defaultPath) implements IForgeRegistry<V> {
        @Override
        public V getValue(ResourceLocation key) {
            V value = registry.m_7745_(key);
            return value != null || defaultPath == null ? value : registry.m_7745_(new ResourceLocation("minecraft", defaultPath));
        }

        @Override public ResourceLocation getKey(V value) { return registry.getKey(value); }
        @Override public boolean containsKey(ResourceLocation key) { return registry.containsKey(key); }
        @Override public Set<ResourceLocation> getKeys() { return registry.keySet(); }
        @Override public Collection<V> getValues() { return registry.values(); }
        @Override public Iterator<V> iterator() { return registry.iterator(); }
    }
}
