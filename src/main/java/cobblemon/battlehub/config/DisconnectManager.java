package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Remembers where players stood before entering an arena, so they can be put back. The entries
 * are kept in saved_locations.json, so a player still inside an arena after a crash or restart is
 * rescued on the next join.
 */
public final class DisconnectManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A stored position: dimension id, coordinates and facing. */
    public record SavedLocation(String dimension, double x, double y, double z, float yaw, float pitch) {}

    private static final Map<UUID, SavedLocation> LOCATIONS = new HashMap<>();
    // Changes are written by the next tick, so several changes in one tick cost one write.
    private static boolean dirty = false;

    private DisconnectManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve("saved_locations.json");
    }

    public static void load() {
        // The map is cleared first, so a failed read leaves it empty rather than half filled.
        // Clearing dirty means the freshly read state is not written straight back.
        LOCATIONS.clear();
        dirty = false;
        Path file = file();
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            // The TypeToken makes Gson read the keys as UUIDs instead of strings.
            Map<UUID, SavedLocation> loaded = GSON.fromJson(reader, new TypeToken<Map<UUID, SavedLocation>>() {}.getType());
            if (loaded != null) LOCATIONS.putAll(loaded);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to read " + file, e);
        }
    }

    public static void tick(MinecraftServer server) {
        if (!dirty) return;
        // Dirty is cleared before writing, so a failed write is only retried after the next
        // change.
        dirty = false;
        try {
            Files.createDirectories(file().getParent());
            // The whole map is rewritten each time, and an empty map writes an empty object.
            try (Writer writer = Files.newBufferedWriter(file())) {
                GSON.toJson(LOCATIONS, writer);
            }
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to write " + file(), e);
        }
    }

    /** Stores the player's current position as the place to return to. */
    public static void savePlayerLocation(class_3222 player) {
        // A second save for the same player replaces the first, so only the latest position is
        // kept.
        LOCATIONS.put(player.method_5667(), new SavedLocation(
                player.method_37908().method_27983().method_29177().toString(),
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455()));
        dirty = true;
    }

    /** Drops and returns the stored position, or null when there is none. */
    public static SavedLocation takeLocation(UUID playerId) {
        SavedLocation location = LOCATIONS.remove(playerId);
        // Only an actual removal marks the file for writing.
        if (location != null) dirty = true;
        return location;
    }

    /**
     * Puts the player back where they were stored and drops the entry; without one the player
     * goes to the overworld spawn, so nobody stays in an arena without a match.
     */
    public static void rescuePlayerOnJoin(class_3222 player) {
        SavedLocation location = takeLocation(player.method_5667());
        // The entry is already dropped here, so a location whose dimension is gone is not tried
        // again on the next join.
        if (location == null || !teleport(player, location)) {
            class_3218 overworld = player.method_5682().method_30002();
            var spawn = overworld.method_43126();
            // Adding 0.5 puts the player in the middle of the spawn block, facing yaw 0 and pitch
            // 0.
            player.method_14251(overworld, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0f, 0f);
        }
    }

    public static void removePlayerLocation(class_3222 player) {
        takeLocation(player.method_5667());
    }

    /** Moves the player to the location; false when its dimension no longer exists. */
    public static boolean teleport(class_3222 player, SavedLocation location) {
        // The stored string is read back as a dimension id. It is the same id form that
        // savePlayerLocation wrote.
        class_5321<net.minecraft.class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(location.dimension()));
        class_3218 world = player.method_5682().method_3847(key);
        if (world == null) return false;
        player.method_14251(world, location.x(), location.y(), location.z(), location.yaw(), location.pitch());
        return true;
    }
}
