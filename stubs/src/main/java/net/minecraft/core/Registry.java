// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (no game jar is served here).
package net.minecraft.core;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** get: the value registered under the id, or null. */
    @Nullable T m_7745_(ResourceLocation id);
    @Nullable ResourceLocation getKey(T value);
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
}
