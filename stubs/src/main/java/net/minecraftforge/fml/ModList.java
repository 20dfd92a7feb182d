// Stand-in for Forge's net.minecraftforge.fml.ModList (no Forge jar is served here).
package net.minecraftforge.fml;

import standin.Standins;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> ALWAYS = Set.of("mellavio", "minecraft", "forge");
    private static final Set<String> BRIDGED = Set.of("javd", "worldedit", "customnpcs", "alexsmobs", "create");

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** The mod itself, minecraft and forge; the bridged mods while their stand-ins are present. */
    public boolean isLoaded(String modId) {
        return ALWAYS.contains(modId) || BRIDGED.contains(modId) && Standins.isPresent(modId);
    }
}
