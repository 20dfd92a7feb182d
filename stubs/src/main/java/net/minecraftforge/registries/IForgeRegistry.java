// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (no Forge jar is served here).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Set;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** The value registered under the id, or the registry's default (air, pig) when unknown; null without default. */
    @Nullable V getValue(ResourceLocation key);

    @Nullable ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();
}
