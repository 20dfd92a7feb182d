// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceKey (no game jar is served here).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A (registry, id) pair with value equality. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("root");
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location, location);
    }

    /** The key of a registry itself (under minecraft:root). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) { return new ResourceKey<>(ROOT, location); }

    /** location */
    public ResourceLocation m_135782_() { return location; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && registry.equals(k.registry) && location.equals(k.location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
