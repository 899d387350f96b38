package cobblemon.battlehub.arena;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.LangConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the arenas of arenas.json and which session has claimed each.
 */
public final class ArenaManager {

    private static final ArenaManager INSTANCE = new ArenaManager();

    private MinecraftServer server;
    private class_5321<class_1937> arenaDimKey;
    /**
     * Replaced whole on reload, never edited in place.
     */
    private List<ArenasConfig.Arena> arenas = new ArrayList<>();
    /** Arena id to the session holding it. */
    private final Map<String, UUID> claims = new HashMap<>();

    public static ArenaManager getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the arenas to this server: a new server starts from a free pool, and no session of the
     * previous one survives.
     */
    public void initialize(class_5321<class_1937> arenaDimKey, MinecraftServer server) {
        this.server = server;
        this.arenaDimKey = arenaDimKey;
        this.arenas = new ArrayList<>(ArenasConfig.loadOrCreate().getArenas());
        // Claims and sessions are both cleared, so no claim left over from a previous server keeps
        // an arena busy.
        claims.clear();
        BattleManager.getInstance().clearSessions();
        // A missing dimension is only logged. getArenaWorld then returns null, and every
        // startSession is refused.
        if (server.method_3847(arenaDimKey) == null) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.log.init_failed_dimension"), arenaDimKey.method_29177());
        }
        CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.log.init_success"), arenas.size());
    }

    /**
     * Reads arenas.json again. A running session keeps the arena it holds, and an arena of the same
     * id is not handed out until that session releases it. The dimension stays the one of the start.
     */
    public void reload() {
        // Claims are kept as they are. A claim on an id that left the file lingers until its
        // session releases it.
        arenas = new ArrayList<>(ArenasConfig.loadOrCreate().getArenas());
        CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.log.reload_success"));
    }

    public int getAvailableArenaCount() {
        // Only arenas in the current list are counted, so a claim on a removed id does not lower
        // this number.
        return (int) arenas.stream().filter(arena -> !claims.containsKey(arena.id)).count();
    }

    public int getTotalArenaCount() {
        return arenas.size();
    }

    public List<ArenasConfig.Arena> getArenas() {
        return arenas;
    }

    public ArenasConfig.Arena getArena(String arenaId) {
        for (ArenasConfig.Arena arena : arenas) {
            // With duplicate ids only the first is found. Because claims are keyed by id, claiming
            // one makes both busy.
            if (arena.id.equals(arenaId)) return arena;
        }
        return null;
    }

    /** The arena dimension's world, or null before initialize or when it is not registered. */
    public class_3218 getArenaWorld() {
        return server == null ? null : server.method_3847(arenaDimKey);
    }

    public boolean isArenaWorld(class_1937 world) {
        return arenaDimKey != null && arenaDimKey.equals(world.method_27983());
    }

    /** Claims a free arena for the session, or null when none is free. */
    public ArenasConfig.Arena claimArena(UUID sessionId) {
        // The first free arena in file order is taken.
        for (ArenasConfig.Arena arena : arenas) {
            if (!claims.containsKey(arena.id)) {
                claims.put(arena.id, sessionId);
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.log.arena_claimed"), arena.id, sessionId);
                return arena;
            }
        }
        return null;
    }

    public void releaseArena(String arenaId, UUID sessionId) {
        // Only the holding session can release an arena. A release carrying any other session id
        // does nothing.
        if (sessionId.equals(claims.get(arenaId))) {
            claims.remove(arenaId);
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.log.arena_released_session"), arenaId, sessionId);
        }
    }
}
