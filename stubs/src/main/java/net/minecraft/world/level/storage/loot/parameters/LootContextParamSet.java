// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (no game jar is served here).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) { this.required = Set.copyOf(required); }

    public Set<LootContextParam<?>> getRequired() { return required; }
}
