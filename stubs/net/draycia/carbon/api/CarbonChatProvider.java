// Stand-in for Carbon Chat's CarbonChatProvider: the one running Carbon Chat instance.
package net.draycia.carbon.api;

public final class CarbonChatProvider {
    private static final CarbonChat INSTANCE = new CarbonChat();

    private CarbonChatProvider() {}

    public static CarbonChat carbonChat() { return INSTANCE; }
}
