package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * arenas.json: the arena dimension and the arenas in it.
 */
public final class ArenasConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int DEFAULT_ARENA_COUNT = 10;

    /** A position with the direction a player faces there. */
    public static final class Spot {
        public double x;
        public double y;
        public double z;
        public float yaw;

        public Spot() {}

        public Spot(double x, double y, double z, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    /** One arena: the two player spots and the spectator spot. */
    public static final class Arena {
        public String id;
        public Spot player1;
        public Spot player2;
        public Spot spectator;
    }

    private String dimension = "cobblemon_battlehub:arena";
    private List<Arena> arenas = new ArrayList<>();

    /**
     * Reads arenas.json; a missing file is written with the defaults, an unreadable one is left
     * on disk untouched while the defaults are used for this run.
     */
    public static ArenasConfig loadOrCreate() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve("arenas.json");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                ArenasConfig loaded = GSON.fromJson(reader, ArenasConfig.class);
                // A file that leaves out "arenas" still passes with an empty list. An explicit
                // null in either field, or an empty file, falls back to the defaults.
                if (loaded != null && loaded.arenas != null && loaded.dimension != null) return loaded;
            } catch (Exception ignored) {
                // Logged below together with an empty or incomplete file.
            }
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.config.log.load_fail"));
            // The defaults are not written back, so the broken file stays on disk for repair by
            // hand.
            return createDefault();
        }
        ArenasConfig config = createDefault();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(config, writer);
            }
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.config.log.created"));
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.config.log.save_fail"), e);
        }
        return config;
    }

    /**
     * Ten arenas 200 blocks apart along X; the players stand 10 blocks north and south of the
     * centre facing each other, the spectator spot is 15 blocks east and 5 up.
     */
    private static ArenasConfig createDefault() {
        ArenasConfig config = new ArenasConfig();
        for (int i = 1; i <= DEFAULT_ARENA_COUNT; i++) {
            Arena arena = new Arena();
            // Ids are the strings "1" to "10".
            arena.id = String.valueOf(i);
            // Arena 1 is centred at x 200 and arena 10 at x 2000. For example, i = 3 gives x 600.
            double cx = i * 200;
            // Player 1 stands at z -10 facing yaw 0 and player 2 at z 10 facing yaw 180, so they
            // face each other across the centre.
            arena.player1 = new Spot(cx, 100, -10, 0f);
            arena.player2 = new Spot(cx, 100, 10, 180f);
            // For arena 3 the spectator spot is at x 615, y 105, z 0.
            arena.spectator = new Spot(cx + 15, 105, 0, 90f);
            config.arenas.add(arena);
        }
        return config;
    }

    public String getDimension() {
        return dimension;
    }

    public List<Arena> getArenas() {
        return arenas;
    }
}
