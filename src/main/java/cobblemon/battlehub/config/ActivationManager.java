package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * Licence check against the licence server, at start and periodically. The key and the server's
 * address come from license.json; the outcome is only logged, nothing else depends on it.
 */
public final class ActivationManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int TICKS_PER_MINUTE = 20 * 60;
    /**
     * One client serves every check. Its 10-second limit covers connecting only; each request sets
     * its own 10-second limit for the answer.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** Server tick of the next periodic check. */
    private static long nextCheckTick;

    private ActivationManager() {}

    public static void checkLicenseOnStartup(MinecraftServer server) {
        Settings settings = loadSettings();
        // The interval is widened to long before multiplying, so a large minute count cannot
        // overflow int. With 60 minutes the next check lands 72,000 ticks ahead. The schedule is
        // set before verifying, so a failed check waits a full interval instead of repeating on
        // every tick.
        nextCheckTick = server.method_3780() + (long) settings.checkIntervalMinutes * TICKS_PER_MINUTE;
        verify(settings);
    }

    public static void tickPeriodicCheck(MinecraftServer server) {
        if (server.method_3780() < nextCheckTick) return;
        // The file is read again at each check, so a key or address changed on disk applies
        // without a restart.
        checkLicenseOnStartup(server);
    }

    /**
     * Sends the key to the licence server off the server thread. Only an HTTP 200 answer whose
     * "valid" is true counts as verified; any other answer or failure is logged as refused.
     */
    private static void verify(Settings settings) {
        JsonObject body = new JsonObject();
        body.addProperty("licenseKey", settings.licenseKey);
        HttpRequest request;
        try {
            // Both a malformed address and a scheme other than http or https throw
            // IllegalArgumentException here, so either ends the check with one log line.
            request = HttpRequest.newBuilder(URI.create(settings.licenseServerUrl))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
        } catch (IllegalArgumentException e) {
            CobblemonBattleHUB.LOGGER.error("[BattleHUB] Licence server address '{}' is not a valid URL.", settings.licenseServerUrl);
            return;
        }
        // The callback runs outside the server thread, which is why it only logs and touches no
        // game state.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            if (error != null) {
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Licence server {} could not be reached: {}", settings.licenseServerUrl, error.toString());
                return;
            }
            JsonObject answer = parse(response.body());
            // A 200 status alone is not enough, and a true "valid" under any other status still
            // counts as refused.
            if (response.statusCode() == 200 && answer.has("valid") && answer.get("valid").getAsBoolean()) {
                CobblemonBattleHUB.LOGGER.info("[BattleHUB] Licence verified by {}.", settings.licenseServerUrl);
            } else {
                // The server's "message" is preferred; without one the raw body is logged as it
                // came.
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Licence refused by {} (HTTP {}): {}", settings.licenseServerUrl,
                        response.statusCode(), answer.has("message") ? answer.get("message").getAsString() : response.body());
            }
        });
    }

    /** The answer as a JSON object; an empty object when it is not one. */
    private static JsonObject parse(String body) {
        try {
            // An empty body yields null and a non-object answer throws, and both become an empty
            // object.
            JsonObject json = GSON.fromJson(body, JsonObject.class);
            return json != null ? json : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Reads license.json, writing it with the defaults when missing. */
    private static Settings loadSettings() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve("license.json");
        Settings settings = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // Fields absent from the file keep the defaults declared in Settings. An empty
                // file yields null, which is replaced below.
                settings = GSON.fromJson(reader, Settings.class);
            } catch (Exception e) {
                // A file that can't be read is left as it is; this check uses the defaults.
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Failed to read " + file, e);
            }
        } else {
            try {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    GSON.toJson(new Settings(), writer);
                }
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Failed to write " + file, e);
            }
        }
        // Settings is still null after a failed read, an empty file, or a freshly written default
        // file.
        if (settings == null) settings = new Settings();
        // A zero or negative interval would check on every tick.
        if (settings.checkIntervalMinutes <= 0) settings.checkIntervalMinutes = 60;
        return settings;
    }

    /** The JSON shape of license.json. */
    private static final class Settings {
        String licenseKey = "";
        // The licence server of this setup runs on this machine.
        String licenseServerUrl = "http://127.0.0.1:47615/api/license/verify";
        int checkIntervalMinutes = 60;
    }
}
