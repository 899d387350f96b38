package cobblemon.battlehub.battle;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Players watching a running session from its arena.
 */
public final class SpectatorManager {

    private static final SpectatorManager INSTANCE = new SpectatorManager();

    public static SpectatorManager getInstance() {
        return INSTANCE;
    }

    public boolean isSpectatingArena(class_3222 player) {
        return false; // TODO(owner: duels/spectate)
    }

    /** Spectates the given session, or a random running one when empty. */
    public void startSpectating(class_3222 player, Optional<UUID> sessionId) {
        // TODO(owner: duels/spectate)
    }

    /** Brings a spectator back; false when the player was not spectating. */
    public boolean stopSpectating(class_3222 player) {
        return false; // TODO(owner: duels/spectate)
    }

    /** Called by BattleManager when a session ends: its spectators are sent back. */
    public void onSessionEnded(Session session) {
        // TODO(owner: duels/spectate)
    }

    public void handleDisconnect(class_3222 player) {
        // TODO(owner: duels/spectate)
    }

    public void tick(MinecraftServer server) {
        // TODO(owner: duels/spectate)
    }
}
