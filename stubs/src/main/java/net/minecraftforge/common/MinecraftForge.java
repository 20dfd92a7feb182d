// Stand-in for Forge's net.minecraftforge.common.MinecraftForge (no Forge jar is served here).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game ("Forge") bus: tick, player, living, block and command events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
