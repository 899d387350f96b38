package cobblemon.battlehub.integration;

/**
 * Carbon Chat bridge: channel messages reach the players' chat component.
 */
public final class CarbonIntegration {

    private CarbonIntegration() {}

    public static void register() {
        // TODO(owner: commands)
    }
}
