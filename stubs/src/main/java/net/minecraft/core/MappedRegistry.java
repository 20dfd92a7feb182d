// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry (no game jar is served here).
package net.minecraft.core;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** Id-to-value registry keeping registration order. */
public class MappedRegistry<T> implements DefaultedRegistry<T>, Iterable<T> {
    private final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(String name) { this.name = name; }

    /**
     * Nothing is ever frozen here, so registering stays possible at any time, while the game's
     * registry throws once it is frozen.
     */
    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override @Nullable public T m_7745_(ResourceLocation id) { return byId.get(id); }
    @Override @Nullable public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Collection<T> values() { return Collections.unmodifiableCollection(byId.values()); }
    @Override public Iterator<T> iterator() { return values().iterator(); }
    @Override public String toString() { return "Registry[" + name + "]"; }
}
