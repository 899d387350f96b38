package cobblemon.battlehub.tournament;

/**
 * The tournament admin commands.
 */
public final class TournamentCommand {

    private TournamentCommand() {}

    public static void register() {
        // TODO(owner: tournaments)
    }
}
