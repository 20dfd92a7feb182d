// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup (no game jar is served here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** Stand-in: the lookup handle of the registry with this key. */
    static <T> HolderLookup<T> of(ResourceKey<? extends Registry<? extends T>> registry) {
        return new HolderLookup<>() {
            @Override public String toString() { return "HolderLookup[" + registry.m_135782_() + "]"; }
        };
    }
}
