// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig (no Forge jar is served here).
package net.minecraftforge.fml.config;

import net.minecraftforge.eventbus.api.IEventBus;

public class ModConfig {
    public enum Type { CLIENT, COMMON, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;
    private final IEventBus bus;

    public ModConfig(Type type, IConfigSpec<?> spec, String fileName, IEventBus bus) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.bus = bus;
    }

    public Type getType() { return type; }
    /** The very spec object that was registered. */
    public IConfigSpec<?> getSpec() { return spec; }
    public String getFileName() { return fileName; }
    /** Stand-in: the owning mod's bus, where ModConfigEvent is posted. */
    public IEventBus getBus() { return bus; }
}
