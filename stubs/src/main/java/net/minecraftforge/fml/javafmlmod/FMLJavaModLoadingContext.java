// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (no Forge jar is served here).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class FMLJavaModLoadingContext {
    private final ModLoadingContext context;

    private FMLJavaModLoadingContext(ModLoadingContext context) { this.context = context; }

    public static FMLJavaModLoadingContext get() { return new FMLJavaModLoadingContext(ModLoadingContext.get()); }

    /** The mod bus of the mod being constructed (ModConfigEvent is posted there). */
    public IEventBus getModEventBus() { return context.getModEventBus(); }
}
