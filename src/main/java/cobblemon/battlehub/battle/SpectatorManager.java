package cobblemon.battlehub.battle;

import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.network.ArenaSpectateStatusPacket;
import cobblemon.battlehub.queue.MatchmakingQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1934;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Players watching a running session from its arena.
 */
public final class SpectatorManager {

    /**
     * One instance for the whole server.
     */
    private static final SpectatorManager INSTANCE = new SpectatorManager();
    /** Blocks a spectator may stray from the arena's spectator spot before being put back. */
    private static final double MAX_DISTANCE = 48.0;

    /** The watched session and the game mode to give back. */
    private record Spectator(UUID sessionId, class_1934 gameMode) {}

    // Keyed by the player object: a new server has new player objects, so nothing of an earlier
    // server is taken for a spectator of this one (tick drops those entries).
    private final Map<class_3222, Spectator> spectators = new HashMap<>();

    public static SpectatorManager getInstance() {
        return INSTANCE;
    }

    public boolean isSpectatingArena(class_3222 player) {
        return spectators.containsKey(player);
    }

    /** Spectates the given session, or a random running one when empty. */
    public void startSpectating(class_3222 player, Optional<UUID> sessionId) {
        // A player can be in only one of spectating, a session or the queue.
        if (isSpectatingArena(player)) { tell(player, "spectator.error.already_spectating"); return; }
        if (BattleManager.getInstance().getSession(player) != null) { tell(player, "spectator.error.in_battle"); return; }
        if (MatchmakingQueue.getInstance().isQueued(player)) { tell(player, "spectator.error.in_queue"); return; }
        Session session;
        if (sessionId.isPresent()) {
            session = BattleManager.getInstance().getSessionById(sessionId.get());
            if (session == null || !session.isActive()) { tell(player, "spectator.error.battle_ended"); return; }
        } else {
            List<Session> running = new ArrayList<>(BattleManager.getInstance().getActiveSessions());
            // Only running sessions are offered.
            running.removeIf(s -> !s.isActive());
            if (running.isEmpty()) { tell(player, "spectator.error.no_battles"); return; }
            // The index is always within 0..size-1. With 3 sessions, any random value below 1 maps
            // to 0, 1 or 2.
            session = running.get((int) (Math.random() * running.size()));
        }
        ArenasConfig.Arena arena = session.getArena();
        class_3218 world = ArenaManager.getInstance().getArenaWorld();
        // Checked before anything is saved or changed, so a refused request leaves the player
        // untouched.
        if (arena.spectator == null) { tell(player, "spectator.error.no_seats"); return; }

        // The place to return to goes through DisconnectManager, so a crash while watching is
        // rescued on the next join like one during a match.
        DisconnectManager.savePlayerLocation(player);
        // The current game mode is read before it is switched below, so stopSpectating restores
        // the mode the player had.
        spectators.put(player, new Spectator(session.getId(), player.field_13974.method_14257()));
        player.method_7336(class_1934.field_9219);
        moveToSeat(player, world, arena.spectator);
        ServerPlayNetworking.send(player, new ArenaSpectateStatusPacket(true));
        // The template takes a number; arenas are numbered by their place in arenas.json, which
        // for the default arenas is their id.
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), "spectator.status.watching",
                ArenaManager.getInstance().getArenas().indexOf(arena) + 1), false);
    }

    /** Brings a spectator back; false when the player was not spectating. */
    public boolean stopSpectating(class_3222 player) {
        // Removing first makes a second call return false. Both disconnect and session end can
        // call this for the same player.
        Spectator spectator = spectators.remove(player);
        if (spectator == null) return false;
        player.method_7336(spectator.gameMode());
        // Back to the saved place, or to the world spawn when it is gone.
        DisconnectManager.rescuePlayerOnJoin(player);
        ServerPlayNetworking.send(player, new ArenaSpectateStatusPacket(false));
        tell(player, "spectator.status.left");
        return true;
    }

    /** Called by BattleManager when a session ends: its spectators are sent back. */
    public void onSessionEnded(Session session) {
        // Iterates a copy because stopSpectating removes entries from the map.
        for (Map.Entry<class_3222, Spectator> entry : List.copyOf(spectators.entrySet())) {
            if (entry.getValue().sessionId().equals(session.getId())) stopSpectating(entry.getKey());
        }
    }

    /** Puts the player back before they leave, so they rejoin where they were. */
    public void handleDisconnect(class_3222 player) {
        stopSpectating(player);
    }

    /** Puts spectators who left the arena's surroundings back on its spectator spot. */
    public void tick(MinecraftServer server) {
        // Drops entries whose player belongs to a different server.
        spectators.keySet().removeIf(player -> player.method_5682() != server);
        class_3218 world = ArenaManager.getInstance().getArenaWorld();
        for (Map.Entry<class_3222, Spectator> entry : List.copyOf(spectators.entrySet())) {
            // A session's end sends its spectators back, so the watched one is still there.
            class_3222 player = entry.getKey();
            ArenasConfig.Spot seat = BattleManager.getInstance().getSessionById(entry.getValue().sessionId()).getArena().spectator;
            // Squared distances avoid a square root. 48 blocks compares against 2304.
            double dx = player.method_23317() - seat.x, dy = player.method_23318() - seat.y, dz = player.method_23321() - seat.z;
            // Being in any other world always counts as out of bounds.
            if (player.method_37908() != world || dx * dx + dy * dy + dz * dz > MAX_DISTANCE * MAX_DISTANCE) {
                moveToSeat(player, world, seat);
                tell(player, "spectator.status.out_of_bounds");
            }
        }
    }

    private static void moveToSeat(class_3222 player, class_3218 world, ArenasConfig.Spot seat) {
        // The seat sets only the yaw; pitch is reset to level.
        player.method_14251(world, seat.x, seat.y, seat.z, seat.yaw, 0f);
    }

    private static void tell(class_3222 player, String key) {
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), key), false);
    }
}
