// Stand-in for Cobblemon's ObservableSubscription: only the members this mod calls.
package com.cobblemon.mod.common.api.reactive;

public final class ObservableSubscription<T> {
    private final EventObservable<T> observable;

    ObservableSubscription(EventObservable<T> observable) {
        this.observable = observable;
    }

    public void unsubscribe() {
        observable.unsubscribe(this);
    }
}
