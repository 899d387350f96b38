/*
 * Persists, per player UUID, the location a player must be sent back to after leaving during a
 * match, in a JSON file under the config directory so entries survive a restart. initialize
 * reloads the map from that file at server start. addPending and applyIfPending each change the
 * map and then rewrite the whole file. An entry is used once: applyIfPending removes it and saves
 * before teleporting, so a failed teleport is logged and not retried.
 */
package cobblemon.battlehub.arena;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.config.LangConfig;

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
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps where players who left during a match must be put back when they rejoin, in
 * pending_restores.json so the entries survive a restart.
 */
public final class OfflineRestoreManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final OfflineRestoreManager INSTANCE = new OfflineRestoreManager();

    /**
     * Kept in memory and written through to the file on every change.
     */
    private final Map<UUID, DisconnectManager.SavedLocation> pending = new HashMap<>();

    public static OfflineRestoreManager getInstance() {
        return INSTANCE;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve("pending_restores.json");
    }

    public void initialize(MinecraftServer server) {
        pending.clear();
        // With no file there is nothing pending, and the map stays empty.
        if (!Files.exists(file())) return;
        try (Reader reader = Files.newBufferedReader(file())) {
            // The TypeToken carries the generic key and value types, so Gson builds UUID keys and
            // SavedLocation values. An empty file parses to null, hence the check.
            Map<UUID, DisconnectManager.SavedLocation> loaded = GSON.fromJson(reader, new TypeToken<Map<UUID, DisconnectManager.SavedLocation>>() {}.getType());
            if (loaded != null) pending.putAll(loaded);
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.restore.log.loaded"), pending.size());
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.restore.log.load_fail"), e);
        }
    }

    /** Remembers where an offline player must be put back on their next join. */
    public void addPending(UUID playerId, DisconnectManager.SavedLocation location) {
        pending.put(playerId, location);
        save();
    }

    public void applyIfPending(MinecraftServer server, UUID playerId) {
        DisconnectManager.SavedLocation location = pending.remove(playerId);
        if (location == null) return;
        save();
        // Called on join, when the player is already in the player list.
        class_3222 player = server.method_3760().method_14602(playerId);
        if (DisconnectManager.teleport(player, location)) {
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.restore.log.success"), player.method_5477().getString(),
                    (int) location.x(), (int) location.y(), (int) location.z());
        } else {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.restore.log.fail"), playerId, location.dimension());
        }
    }

    /**
     * Rewrites the whole map each time. A failed write is only logged, so the file lags the
     * in-memory map until the next successful save.
     */
    private void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer writer = Files.newBufferedWriter(file())) {
                GSON.toJson(pending, writer);
            }
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("arena.restore.log.save_fail"), e);
        }
    }
}
