// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext (no Forge jar is served here).
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.Locale;

/** The context of the mod being constructed. */
public final class ModLoadingContext {
    private static ModLoadingContext active;
    private final String modId;
    private final IEventBus modBus;

    private ModLoadingContext(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    /** Stand-in: the host sets the mod (and its mod bus) before constructing its @Mod class. */
    public static void setActive(String modId, IEventBus modBus) { active = new ModLoadingContext(modId, modBus); }

    public static ModLoadingContext get() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    /** Stand-in: the active mod's event bus (what FMLJavaModLoadingContext hands out). */
    public IEventBus getModEventBus() { return modBus; }

    /** Registers the spec under "&lt;modid&gt;-&lt;type&gt;.toml" in the config directory; loaded by ConfigTracker.loadAll. */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ConfigTracker.register(new ModConfig(type, spec,
                modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml", modBus));
    }
}
