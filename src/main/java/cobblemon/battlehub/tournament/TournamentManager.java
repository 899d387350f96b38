package cobblemon.battlehub.tournament;

import cobblemon.battlehub.battle.Session;

import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tournament definitions, registrations, brackets, called matches and results.
 */
public final class TournamentManager {

    private static final TournamentManager INSTANCE = new TournamentManager();

    public static TournamentManager getInstance() {
        return INSTANCE;
    }

    public void initialize(MinecraftServer server) {
        // TODO(owner: tournaments)
    }

    public void tick(MinecraftServer server) {
        // TODO(owner: tournaments)
    }

    public void broadcastState(MinecraftServer server) {
        // TODO(owner: tournaments)
    }

    public void register(class_3222 player, String tournamentId) {
        // TODO(owner: tournaments)
    }

    public void unregister(class_3222 player, String tournamentId) {
        // TODO(owner: tournaments)
    }

    /** Ready check of a called block: validates the team, starts the match when both are ready. */
    public void markReady(class_3222 player, String blockId) {
        // TODO(owner: tournaments)
    }

    public void spectate(class_3222 player, String blockId) {
        // TODO(owner: tournaments)
    }

    /** Called by BattleManager when a tournament session ends with a winner. */
    public void onMatchFinished(Session session, UUID winnerId) {
        // TODO(owner: tournaments)
    }
}
