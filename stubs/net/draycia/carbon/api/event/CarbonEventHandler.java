// Stand-in for Carbon Chat's CarbonEventHandler: keeps subscribers per event type and calls them on emit.
package net.draycia.carbon.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class CarbonEventHandler {
    private record Subscription<T>(Class<T> type, Consumer<T> subscriber) {}

    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public <T> void subscribe(Class<T> eventType, Consumer<T> subscriber) { subscriptions.add(new Subscription<>(eventType, subscriber)); }

    /** Stand-in hook: drops every subscriber (a new server starts). */
    public void clear() { subscriptions.clear(); }

    /** Stand-in hook: Carbon Chat fires the event (a driver sends a channel message). */
    @SuppressWarnings("unchecked")
    public <T> void emit(T event) {
        for (Subscription<?> s : subscriptions) {
            if (s.type().isInstance(event)) ((Consumer<T>) s.subscriber()).accept(event);
        }
    }
}
