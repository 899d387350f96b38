package cobblemon.battlehub.config;

/**
 * The ranked config packets: request, update, reset, and the custom ladder templates.
 */
public final class RankedConfigSync {

    private RankedConfigSync() {}

    public static void init() {
        // TODO(owner: commands)
    }
}
