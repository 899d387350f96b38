// Stand-in for Fabric API's EventFactory: array-backed events; every event made is kept so the host can clear them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private static final List<Event<?>> EVENTS = new ArrayList<>();

    private EventFactory() {}

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        Event<T> event = new Event<>(type, invokerFactory);
        synchronized (EVENTS) { EVENTS.add(event); }
        return event;
    }

    /** Clears the listeners of every event made so far. */
    public static void clearAllListeners() {
        synchronized (EVENTS) { for (Event<?> e : EVENTS) e.clearListeners(); }
    }
}
