// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (no Forge jar is served here).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is the listener's parameter type; other events are not delivered to it. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Delivers the event to every matching listener; returns whether it ended up canceled. */
    boolean post(Event event);
}
