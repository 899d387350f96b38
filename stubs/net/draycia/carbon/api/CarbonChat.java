// Stand-in for Carbon Chat's CarbonChat: only its event handler.
package net.draycia.carbon.api;

import net.draycia.carbon.api.event.CarbonEventHandler;

public final class CarbonChat {
    private final CarbonEventHandler eventHandler = new CarbonEventHandler();

    public CarbonEventHandler eventHandler() { return eventHandler; }
}
