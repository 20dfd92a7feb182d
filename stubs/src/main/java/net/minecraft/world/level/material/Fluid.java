// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid (no game jar is served here).
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A fluid type that knows the tags it belongs to. */
public class Fluid {
    private final Set<TagKey<Fluid>> tags;

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) { this.tags = Set.of(tags); }

    /** is: whether this fluid is in the tag. */
    public boolean m_205067_(TagKey<Fluid> tag) { return tags.contains(tag); }
}
