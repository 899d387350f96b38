package cobblemon.battlehub.tournament;

/**
 * The Discord webhook settings; an empty URL sends nothing.
 */
public final class WebhookConfig {

    private WebhookConfig() {}

    public static void load() {
        // TODO(owner: tournaments)
    }
}
