/*
 * Keeps the Discord webhook settings read from cobblemon_battlehub/webhook.json in the loader's
 * config folder, and posts embeds to the URL found there. load() replaces the shared static
 * settings, and post() and getBracketLink() read whatever load() last set. If load() has never
 * run, the defaults apply, so the URL is empty and post() returns false. Sending is asynchronous,
 * so post() returns before Discord answers.
 */
package cobblemon.battlehub.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.TournamentsLangConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The Discord webhook settings; an empty URL sends nothing.
 */
public final class WebhookConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * One client is shared by every post, so repeated posts do not build new clients.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /** The fields of webhook.json. */
    private static final class Settings {
        /**
         * post() trims this value before use, and a blank value turns posting off.
         */
        String url = "";
        String username = "BattleHUB Tournaments";
        /**
         * Gson writes this as the decimal 16766720, and post() sends it as the embed's color.
         */
        int color = 0xFFD700;
        // Shown under each post through tournament.manager.discord.bracket_link when set.
        String bracketLink = "";
    }

    /**
     * Gson builds Settings through its no-arg constructor, so a key missing from the file keeps
     * the default given above.
     */
    private static Settings settings = new Settings();

    private WebhookConfig() {}

    public static void load() {
        File file = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve("webhook.json").toFile();
        // The reset comes first, so an unreadable or empty file leaves the defaults rather than
        // the previous settings.
        settings = new Settings();
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                Settings loaded = GSON.fromJson(reader, Settings.class);
                // fromJson returns null for an empty file; the defaults then stay.
                if (loaded != null) settings = loaded;
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.loader.log.error_reading", file.getName()), e);
            }
            // An existing file is left as it is, even when it lacks some keys; only a missing file
            // gets the defaults written.
            return;
        }
        // This creates the cobblemon_battlehub folder on the first start, so the writer can open
        // the file.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(settings, writer);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to write {}", file, e);
        }
    }

    static String getBracketLink() {
        return settings.bracketLink;
    }

    /**
     * Posts one embed in the background; false when no URL is set. A failed post is only logged,
     * the tournament goes on.
     */
    static boolean post(String title, String description) {
        if (settings.url.isBlank()) return false;
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", settings.color);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject body = new JsonObject();
        body.addProperty("username", settings.username);
        body.add("embeds", embeds);
        try {
            // A malformed URL makes URI.create throw; the catch below logs it and post() still
            // returns true.
            HttpRequest request = HttpRequest.newBuilder(URI.create(settings.url.trim()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                // A status of 300 or more counts as a failure with a null error. The error check
                // comes first, so a null response is never read.
                if (error != null || response.statusCode() >= 300) {
                    CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("webhook.log.send_error"), error);
                }
            });
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("webhook.log.send_error"), e);
        }
        // True means only that a URL was set and a send was attempted, not that Discord accepted
        // it.
        return true;
    }
}
