// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (no Forge jar is served here).
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Listeners in registration order; dispatch by parameter type (subclasses included); canceled events stop. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus() {}

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        for (Class<?> c = isClass ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                            + params.length + " arguments. Event handler methods must require a single argument of an Event subtype.");
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(params[0], e -> invoke(m, receiver, e)));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lambda's erased parameter type can't be read here, so the listener receives every event and an event
     * of another type is recognised by the ClassCastException of the lambda's own cast (thrown with this class on
     * top of the stack, as lambda frames are hidden), which skips it. Exceptions from the listener body propagate.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Consumer<Event> raw = (Consumer<Event>) consumer;
        listeners.add(new Listener(Event.class, e -> {
            try {
                raw.accept(e);
            } catch (ClassCastException ex) {
                StackTraceElement[] trace = ex.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().startsWith(EventBus.class.getName())) throw ex;
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled()) break;
            if (l.type.isInstance(event)) l.handler.accept(event);
        }
        return event.isCanceled();
    }
}
