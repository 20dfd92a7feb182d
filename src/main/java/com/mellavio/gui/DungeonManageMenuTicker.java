package com.mellavio.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side ticker that calls {@link DungeonManageMenu#serverTick()} on every
 * registered menu once per second.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class DungeonManageMenuTicker {
    /**
     * One static list holds every registered menu. Entries stay until unregister() is called.
     */
    private static final List<DungeonManageMenu> open = new ArrayList<>();
    private static int counter = 0;

    private DungeonManageMenuTicker() {}

    public static void register(DungeonManageMenu menu) {
        // The contains() check keeps a menu from being ticked twice per cycle.
        if (!open.contains(menu)) open.add(menu);
    }

    public static void unregister(DungeonManageMenu menu) {
        open.remove(menu);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the counter moves once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // While nothing is registered the counter is paused, not reset.
        if (open.isEmpty()) return;
        counter++;
        // 20 ticks is one second at the normal tick rate.
        if (counter < 20) return;     // 1 second
        counter = 0;
        // Snapshot to avoid ConcurrentModification if menu closes during tick.
        for (DungeonManageMenu m : new ArrayList<>(open)) m.serverTick();
    }
}
