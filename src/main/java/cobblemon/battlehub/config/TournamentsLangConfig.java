/*
 * Holds the tournament message templates as a key-to-string map, which load() builds from a
 * built-in default set merged with a JSON file under the config directory, and which
 * updateFromServer() can replace wholesale. Lookups fall back to the key itself, and the getters
 * that take arguments run String.format on the template before rendering it. Templates use
 * MiniMessage tags: getAsText turns them into a component through an Adventure JSON round trip,
 * and getLegacy turns them into section-sign colour codes. All methods are static and share the
 * single langMap, so load() or updateFromServer() must run before lookups return anything but
 * keys.
 */
package cobblemon.battlehub.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class TournamentsLangConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Resolved once, when the class loads, against the Fabric config directory; load() creates its
     * parent folders before any read or write.
     */
    private static final File LANG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/langs/tournamentslang.json");

    /**
     * Replaced rather than mutated by load() and updateFromServer(). It starts empty, so get()
     * returns keys unchanged until one of those has run.
     */
    private static Map<String, String> langMap = new LinkedHashMap<>();

    /**
     * A missing key comes back as the key string itself, so get("gui.foo") yields "gui.foo" when
     * that key is absent, and an untranslated entry shows its key rather than null.
     */
    public static String get(String key) {
        return langMap.getOrDefault(key, key);
    }

    /**
     * Formatting is attempted only when arguments are passed. If a template's specifiers do not
     * match them, for example %d given a String, String.format throws and the unformatted template
     * is returned. Example: get("gui.tournaments.enrolled", 3, 8) gives "<gray>Enrolled:</gray>
     * <white>3 / 8</white>".
     */
    public static String get(String key, Object... args) {
        String rawString = get(key);
        if (args.length > 0) {
            try {
                return String.format(rawString, args);
            } catch (Exception e) {}
        }
        return rawString;
    }

    /**
     * Produces the same string-to-string JSON shape that updateFromServer parses, so its output
     * can be passed back in to rebuild an equal map.
     */
    public static String getAsJson() {
        return GSON.toJson(langMap);
    }

    /**
     * Swaps in the parsed map whole, so keys absent from the JSON are not filled from defaults and
     * will then resolve to themselves. A null parse result leaves the current map untouched, and
     * so does a parse exception, which only prints its stack trace.
     */
    public static void updateFromServer(String json) {
        try {
            // The anonymous TypeToken subclass captures the generic Map<String, String> type,
            // which a plain Map.class could not convey to Gson.
            java.lang.reflect.Type type = new TypeToken<Map<String, String>>(){}.getType();
            Map<String, String> loaded = GSON.fromJson(json, type);
            if (loaded != null) {
                langMap = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the same way as get(key, args), including the silent fallback to the raw template on
     * a format error, then parses the result as MiniMessage. The Adventure component is serialized
     * to JSON and handed to class_2561.class_2562.method_10877 together with
     * server.method_30611(), and that call's return value is the result.
     */
    public static net.minecraft.class_2561 getAsText(net.minecraft.server.MinecraftServer server, String key, Object... args) {
        String rawString = get(key);
        if (args.length > 0) {
            try { rawString = String.format(rawString, args); } catch (Exception e) {}
        }

        // MiniMessage is parsed, serialized to JSON and rebuilt as a native text so colours are kept
        net.kyori.adventure.text.Component adventureComponent = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(rawString);
        String json = net.kyori.adventure.text.serializer.gson.GsonComponentSerializer.gson().serialize(adventureComponent);
        return net.minecraft.class_2561.class_2562.method_10877(json, server.method_30611());
    }

    /**
     * Uses the same formatting and MiniMessage parse as getAsText but serializes with
     * legacySection, so "<green>YES</green>" becomes "§aYES". It returns a plain String and needs
     * no server.
     */
    public static String getLegacy(String key, Object... args) {
        String rawString = get(key);
        if (args.length > 0) {
            try { rawString = String.format(rawString, args); } catch (Exception e) {}
        }
        net.kyori.adventure.text.Component adventureComponent = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(rawString);
        return net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(adventureComponent);
    }

    /**
     * Builds the defaults fresh on every call, then reconciles them with the file. Values already
     * in the file win, keys found only in the file are kept, and default keys the file lacks are
     * added and trigger a rewrite.
     */
    public static void load() {
        // LinkedHashMap keeps insertion order, so a freshly written file lists the keys in the
        // order they are put below.
        Map<String, String> defaults = new LinkedHashMap<>();

        defaults.put("gui.tournaments.title", "<bold>OFFICIAL TOURNAMENTS</bold>");
        defaults.put("gui.tournaments.news", "<bold>📢 NEWS</bold>");
        defaults.put("gui.tournaments.news.alert", "<red><bold>❗</bold></red>");
        defaults.put("gui.tournaments.empty", "<gray>No official tournaments scheduled at the moment.</gray>");
        defaults.put("gui.tournaments.champion", "<bold>🏆 CHAMPION</bold>");
        defaults.put("gui.tournaments.champion.format", "<yellow>🏆 <white>%s</white> 🏆</yellow>");

        defaults.put("gui.tournaments.status.upcoming", "<yellow>UPCOMING</yellow>");
        defaults.put("gui.tournaments.status.registration", "<green>REGISTRATION OPEN</green>");
        defaults.put("gui.tournaments.status.seeding", "<gold>SEEDING IN PROGRESS</gold>");
        defaults.put("gui.tournaments.status.in_progress", "<aqua>IN PROGRESS</aqua>");
        defaults.put("gui.tournaments.status.finished", "<dark_gray>FINISHED</dark_gray>");

        defaults.put("gui.tournaments.prize", "<gray>Prize:</gray> <white>%s</white>");
        // Both %d placeholders need integer arguments; any other type makes get(key, args) fall
        // back to the raw template.
        defaults.put("gui.tournaments.enrolled", "<gray>Enrolled:</gray> <white>%d / %d</white>");

        defaults.put("gui.tournaments.register", "REGISTER");
        defaults.put("gui.tournaments.registered", "<green>✔ YOU ARE REGISTERED</green>");
        defaults.put("gui.tournaments.unregister", "<red>CANCEL REGISTRATION</red>");
        defaults.put("gui.tournaments.soon", "<gray>COMING SOON</gray>");

        defaults.put("gui.tournaments.players_title", "<bold>REGISTERED PLAYERS</bold>");
        defaults.put("gui.tournaments.players_empty", "<gray>No players on the list yet.</gray>");
        // Takes three arguments in order: an int for %d, then two strings that are joined with no
        // space inside the white span.
        defaults.put("gui.tournaments.player_entry", "<gray>#%d  <white>%s%s</white></gray>");
        defaults.put("gui.tournaments.player_you", " <yellow>(You)</yellow>");

        defaults.put("gui.tournaments.announcements.title", "<bold>NEWS BOARD</bold>");
        defaults.put("gui.tournaments.announcements.empty", "<gray>No news at the moment.</gray>");

        defaults.put("gui.tournaments.prep.final", "<gold><bold>GRAND FINAL</bold></gold>");
        defaults.put("gui.tournaments.prep.phase", "<aqua><bold>PHASE %s</bold></aqua>");
        defaults.put("gui.tournaments.prep.title", "<bold>PREPARATION PHASE - %s</bold>");
        defaults.put("gui.tournaments.prep.time", "<gray>Time Left:</gray> <white>%s</white>");

        defaults.put("gui.tournaments.tooltip.pokemon", "<gold>%s</gold>");
        defaults.put("gui.tournaments.tooltip.level", "<gray>Level: <white>%d</white></gray>");

        defaults.put("gui.tournaments.ready.waiting", "<yellow>✔ WAITING FOR OPPONENT</yellow>");
        defaults.put("gui.tournaments.ready.min_pokemon", "<red>Min. 6 Pokémon</red>");
        defaults.put("gui.tournaments.ready.button", "<green><bold>I'M READY!</bold></green>");
        // The denominator 2 is fixed in the text; only the ready count is an argument.
        defaults.put("gui.tournaments.ready.count", "<gray>Ready Players:</gray> <white>%d/2</white>");

        defaults.put("gui.tournaments.error.title", "<red><bold>⚠ INVALID TEAM</bold></red>");
        defaults.put("gui.tournaments.error.ok", "<gray>GOT IT</gray>");

        defaults.put("gui.tournaments.unregister.title", "<red><bold>Warning!</bold></red>");
        defaults.put("gui.tournaments.unregister.desc", "<gray>Are you sure you want to leave?</gray>");
        defaults.put("gui.tournaments.unregister.yes", "<green>YES</green>");
        defaults.put("gui.tournaments.unregister.no", "<red>NO</red>");

        defaults.put("gui.tournaments.overlay.phase_prefix", "Phase ");
        defaults.put("gui.tournaments.overlay.final", "Grand Final");
        defaults.put("gui.tournaments.overlay.title", "<bold>🏆 PREPARATION: %s</bold>");
        // Two integers are zero-padded to two digits each, so the arguments (5, 7) render as "⏱
        // 05:07".
        defaults.put("gui.tournaments.overlay.time", "⏱ %02d:%02d");
        defaults.put("gui.tournaments.overlay.ready_count", "⚔ %d/2 Ready");
        defaults.put("gui.tournaments.overlay.status_ready", "<green>✔ You: Ready</green>");
        defaults.put("gui.tournaments.overlay.status_wait", "<yellow>⚙ Preparing...</yellow>");

        defaults.put("tournament.api.challonge.no_link", "[BHUB - TOURNAMENT] Link not configured.");
        defaults.put("tournament.api.log.participants_injected", "[BHUB - TOURNAMENT] Participants injected! Status: %s");
        defaults.put("tournament.api.log.conn_failed", "[BHUB - TOURNAMENT] API connection failed.");
        defaults.put("tournament.api.log.start_success", "[BHUB - TOURNAMENT] Tournament started! Status: %s");
        defaults.put("tournament.api.log.start_error_details", "[BHUB - TOURNAMENT] Error details: %s");
        defaults.put("tournament.api.log.start_failed", "[BHUB - TOURNAMENT] Failed to start tournament on external API.");
        defaults.put("tournament.api.log.report_ids_missing", "[BHUB - TOURNAMENT] ERROR: Could not find player IDs. P1: {} P2: {}");
        defaults.put("tournament.api.log.report_match_missing", "[BHUB - TOURNAMENT] Match not found on site between {} and {}");
        defaults.put("tournament.api.log.report_success", "[BHUB - TOURNAMENT] SUCCESS! Match reported to site. Status: %s");
        defaults.put("tournament.api.log.report_critical", "[BHUB - TOURNAMENT] Critical error reporting match result.");
        defaults.put("tournament.api.log.sync_success", "[BHUB - TOURNAMENT] Brackets downloaded and updated successfully!");
        defaults.put("tournament.api.log.sync_failed", "[BHUB - TOURNAMENT] Failed to fetch bracket data from site.");
        defaults.put("tournament.loader.log.loaded", "[BHUB - TOURNAMENT] Tournament loaded: %s (ID: %s)");
        defaults.put("tournament.loader.log.error_reading", "[BHUB - TOURNAMENT] Error reading tournament file: %s");
        defaults.put("tournament.loader.log.error_default", "[BHUB - TOURNAMENT] Error generating default tournament.");
        defaults.put("webhook.log.send_error", "[BHUB - TOURNAMENT] Error sending Embed webhook to Discord.");
        defaults.put("tournament.manager.log.reloaded", "[BHUB - TOURNAMENT] System reloaded. Active tournaments: %d");
        defaults.put("tournament.manager.log.save_error", "[BHUB - TOURNAMENT] Error saving tournament states.");
        defaults.put("tournament.manager.log.states_restored", "[BHUB - TOURNAMENT] Tournament states and brackets successfully restored!");
        defaults.put("tournament.manager.log.load_error", "[BHUB - TOURNAMENT] Error loading tournament states.");
        defaults.put("tournament.manager.log.debug_winner", "[BHUB - TOURNAMENT DEBUG] Winner command triggered for %s | Pos: %s");
        defaults.put("tournament.manager.log.debug_critical", "[BHUB - TOURNAMENT DEBUG] Critical Error: Match '%s' does not exist in memory!");
        defaults.put("tournament.manager.alert.timeout", "<red><bold>[BHUB - TOURNAMENT]</bold> ⏰ Time's up! Walkover (W.O.) victory applied in %s.</red>");
        defaults.put("tournament.manager.alert.match_called", "<yellow><bold>[BHUB - TOURNAMENT]</bold> <gray>[%s]</gray> <white>Match <yellow>%s</yellow> has been called! Open the menu to prepare your team.</white></yellow>");
        defaults.put("tournament.manager.bossbar.prep", "Preparation");
        defaults.put("tournament.manager.bossbar.final", "Grand Final");
        defaults.put("tournament.manager.bossbar.phase", "Phase %s");
        defaults.put("tournament.manager.bossbar.title", "<yellow><bold>🏆 Tournament %s</bold> <gray>|</gray> <aqua>%s</aqua> <white>in progress!</white></yellow>");
        defaults.put("tournament.manager.error.not_open", "<red><bold>[BHUB - TOURNAMENT]</bold> Tournament not found or not open!</red>");
        defaults.put("tournament.manager.error.not_enough_players", "<red><bold>[BHUB - TOURNAMENT]</bold> Not enough players! (Minimum: %d)</red>");
        defaults.put("tournament.manager.error.closed_registration", "<red><bold>[BHUB - TOURNAMENT]</bold> The tournament is not open for registration!</red>");
        defaults.put("tournament.manager.error.full", "<red><bold>[BHUB - TOURNAMENT]</bold> The tournament is already full!</red>");
        // The \n is a real newline in the Java string and is written to the file as the JSON
        // escape \n.
        defaults.put("tournament.manager.discord.bracket_link", "🔗 **Follow the official bracket with images here:**\n%s");
        defaults.put("tournament.manager.discord.win_final", "in the Tournament \"%s\" in the Grand Final and became the Champion!!");
        defaults.put("tournament.manager.discord.win_phase", "in the Tournament \"%s\" Phase \"%s\" Match \"%s\" and advanced to the next phase!!");
        defaults.put("tournament.manager.discord.win_generic", "in the Tournament \"%s\" and advanced to the next phase!!");
        defaults.put("tournament.command.reload_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Configurations and active interface reloaded successfully!</green>");
        defaults.put("tournament.command.match_called", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Match called for preparation inside block: <white>%s</white></green>");
        defaults.put("tournament.command.prep_started", "<aqua><bold>[BHUB - TOURNAMENT]</bold> ✔ Preparation sequence manually initiated for block: <white>%s</white></aqua>");
        defaults.put("tournament.command.battle_started", "<gold><bold>[BHUB - TOURNAMENT]</bold> ⚔ Battle session hard-started directly into the arena!</gold>");
        defaults.put("tournament.command.forcewin_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Winner updated! Block <yellow>%s</yellow> overridden. Declared: <white>%s</white></green>");
        defaults.put("tournament.command.clear_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ All active registrations wiped for tournament: <white>%s</white></green>");
        defaults.put("tournament.command.cancel_success", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Tournament <white>%s</white> has been terminated and brackets erased.</red>");
        defaults.put("tournament.command.roll_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Initial seeding generated and match distribution completed!</green>");
        defaults.put("tournament.command.addbot_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Phantom bot '<gray>[BOT] %s</gray>' loaded into registration slot for <white>%s</white></green>");
        defaults.put("tournament.command.fill_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Bracket optimization complete: <yellow>%s</yellow> phantom bots injected into the slots.</green>");
        defaults.put("tournament.command.webhook_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Last bracket successfully resent to the Discord Webhook!</green>");
        defaults.put("tournament.command.match_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Match block '<white>%s</white>' cannot be found or verified.</red>");
        defaults.put("tournament.command.players_offline", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Action blocked. One or more active match combatants are offline.</red>");
        defaults.put("tournament.command.players_offline_bot", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Action blocked. Cannot process instant arena generation for bots or offline targets.</red>");
        defaults.put("tournament.command.ladder_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Critical: Active ruleset configuration (Ladder Profile) is missing from the system.</red>");
        defaults.put("tournament.command.battle_start_failed", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Critical: The internal instance failed to allocate or initialize the battle engine session.</red>");
        defaults.put("tournament.command.tournament_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Targeted tournament identifier could not be validated.</red>");
        defaults.put("tournament.command.tournament_full", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Registration limit satisfied. No empty bracket slots remain.</red>");

        // Creates the langs folder so the FileWriter in save() has a directory to write into. The
        // boolean result of mkdirs is ignored, so a failure here only surfaces later as a printed
        // write error.
        LANG_FILE.getParentFile().mkdirs();

        if (LANG_FILE.exists()) {
            try (FileReader reader = new FileReader(LANG_FILE)) {
                java.lang.reflect.Type type = new TypeToken<Map<String, String>>(){}.getType();
                // A file holding only the JSON literal null parses to null and is handled by the
                // else branch below.
                Map<String, String> loaded = GSON.fromJson(reader, type);

                if (loaded != null) {
                    // Only keys are compared, so a default whose wording changes in code does not
                    // overwrite a value already present in the file.
                    boolean fileNeedsUpdate = false;
                    for (Map.Entry<String, String> entry : defaults.entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            fileNeedsUpdate = true;
                        }
                    }
                    langMap = loaded;
                    // Rewrites the file only when something was added, so a file that already has
                    // every key is left exactly as edited.
                    if (fileNeedsUpdate) save();
                } else {
                    langMap = defaults;
                    save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                langMap = defaults;
            }
        } else {
            // First run: the defaults become the live map and are written out as the initial file.
            langMap = defaults;
            save();
        }
    }

    /**
     * Writes whatever langMap currently holds, which at each call site in load() is the map just
     * installed. A write failure is printed and the in-memory map stays in use.
     */
    private static void save() {
        try (FileWriter writer = new FileWriter(LANG_FILE)) {
            GSON.toJson(langMap, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
