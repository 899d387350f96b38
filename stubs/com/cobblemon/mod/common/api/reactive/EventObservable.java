// Stand-in for Cobblemon's EventObservable: keeps its subscribers and calls them in priority order.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Entry<T>(Priority priority, Function1<T, Unit> handler) {}

    private final List<Entry<T>> entries = new ArrayList<>();

    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        entries.add(new Entry<>(priority, handler));
        // Stable sort: equal priorities keep subscription order.
        entries.sort(Comparator.comparing(Entry::priority));
    }

    @SafeVarargs
    public final void emit(T... events) {
        List<Entry<T>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(entries);
        }
        for (T event : events) for (Entry<T> e : snapshot) e.handler().invoke(event);
    }

    /** Stand-in hook: drops every subscriber (used by standin.Battles.reset()). */
    public synchronized void clear() {
        entries.clear();
    }
}
