/*
 * Keeps a static table of message templates, keyed by dotted names, and turns them into chat text.
 * load() builds a built-in table of defaults and merges it with a JSON file under the Fabric
 * config directory. Keys missing from the file are added, and the file is rewritten when that
 * happens. updateFromServer swaps in a whole table parsed from a JSON string, and getAsJson writes
 * the current table out in the same shape. Lookups go through get, which falls back to the key
 * itself. getAsText and getLegacy fill String.format placeholders, parse the result as MiniMessage
 * markup, and serialize it either through Gson JSON into a class_2561 or into section-sign legacy
 * text. Until load or updateFromServer has run, the table is empty, so every lookup returns its
 * own key.
 */
package cobblemon.battlehub.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static state and static methods, so all callers share one table. Any reload replaces
 * the table reference rather than editing entries in place.
 */
public class LangConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The path is resolved once, when the class loads, relative to the Fabric config directory.
     * Its parent folders are created in load() before anything is written.
     */
    private static final File LANG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/langs/commandlang.json");
    
    /**
     * Starts empty and is replaced wholesale by load or updateFromServer. The insertion order of
     * the defaults decides the key order of a freshly written file.
     */
    private static Map<String, String> langMap = new LinkedHashMap<>();

    /**
     * A missing key yields the key string itself; get("no.such.key") returns "no.such.key", so an
     * absent entry shows up visibly in chat instead of as null.
     */
    public static String get(String key) {
        return langMap.getOrDefault(key, key);
    }

    /**
     * Serializes the live table with the pretty-printing Gson instance. The output is a flat JSON
     * object of string pairs, the same shape updateFromServer and load read back.
     */
    public static String getAsJson() {
        return GSON.toJson(langMap);
    }

    /**
     * Replaces the whole table with the parsed one; keys absent from the input are not refilled
     * from defaults, and nothing is written to disk.
     */
    public static void updateFromServer(String json) {
        try {
            // The anonymous TypeToken subclass captures the generic Map<String, String> type,
            // which a plain Map.class could not express.
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            // Gson returns null for empty input or a JSON null literal; malformed JSON throws and
            // lands in the catch below.
            Map<String, String> loaded = GSON.fromJson(json, type);
            // A null parse result leaves the previous table in place instead of clearing it.
            if (loaded != null) {
                langMap = loaded;
            }
        } catch (Exception e) {
            // On any parse failure the stack trace is printed and the existing table stays active.
            e.printStackTrace();
        }
    }

    /**
     * Formatting happens before markup parsing. Any argument text containing MiniMessage tags is
     * therefore parsed as markup too: a "<red>" inside a player-supplied argument colours the
     * output.
     */
    public static class_2561 getAsText(MinecraftServer server, String key, Object... args) {
        String rawString = get(key);
        // With no arguments the template is not formatted at all. So "%s" or "%%" stays literal,
        // and a template like "Arena %d" does not throw for a missing argument.
        if (args.length > 0) {
            try { 
                // A mismatch, such as a String given for %d, throws an IllegalFormatException that
                // is swallowed. The raw template with its unfilled placeholders is then shown.
                // Placeholders like {} are plain text to String.format and pass through unchanged.
                rawString = String.format(rawString, args); 
            } catch(Exception e) {
                // Ignore formatting errors from config keys
            }
        }
        
        // Deserializes tags such as <gold>, <bold>, <click:run_command:...> and <hover:...> into
        // an Adventure Component tree; text without tags becomes a plain, uncoloured component.
        Component adventureComponent = MiniMessage.miniMessage().deserialize(rawString);
        // The Component is turned into its Gson JSON form so it can be handed across as a string
        // to the class_2561 builder below.
        String json = GsonComponentSerializer.gson().serialize(adventureComponent);
        
        // The JSON string is passed to class_2561.class_2562.method_10877 together with
        // server.method_30611(), so a non-null server is required here. Click and hover events
        // built by MiniMessage survive in this path.
        return class_2561.class_2562.method_10877(json, server.method_30611());
    }

    /**
     * Same lookup and formatting as getAsText, but needs no server and returns a String. Text
     * colours and decorations become section-sign codes; for example "<red>Hi</red>" serializes to
     * "§cHi".
     */
    public static String getLegacy(String key, Object... args) {
        String rawString = get(key);
        // The same argument rule as getAsText: no arguments means no String.format call, and a
        // formatting failure keeps the unformatted template.
        if (args.length > 0) {
            try { 
                rawString = String.format(rawString, args); 
            } catch(Exception e) {
                // Ignore formatting errors from config keys
            }
        }
        // Parsing happens after formatting, so markup passed in as an argument takes effect here
        // too.
        Component adventureComponent = MiniMessage.miniMessage().deserialize(rawString);
        // Legacy section text carries only colours and decorations. Click and hover actions from
        // templates such as command.fixbattle.notice.received are not part of the returned string.
        return LegacyComponentSerializer.legacySection().serialize(adventureComponent);
    }

    /**
     * Can be called again to reload; each call rebuilds the defaults, merges the file and replaces
     * the table.
     */
    public static void load() {
        // A LinkedHashMap keeps the put order, so a newly written file groups keys exactly as
        // listed below.
        Map<String, String> defaults = new LinkedHashMap<>();
        
        // Every value is MiniMessage markup. A %s, %d or %% inside a value is a String.format
        // placeholder filled by getAsText or getLegacy.
        defaults.put("system.prefix", "<gold><bold>[BattleHUB]</bold> <reset>");

        defaults.put("main.word.none", "<gray>None</gray>");
        defaults.put("main.error.player_not_found", "<red><bold>[BattleHUB]</bold> Player not found or has no statistics recorded yet.</red>");
        defaults.put("main.error.no_commands_in_battle", "<red><bold>[BattleHUB]</bold> You cannot execute commands during a match.</red>");

        defaults.put("command.error.player_only", "<red><bold>[BattleHUB]</bold> Only in-game players can execute this command.</red>");
        defaults.put("command.error.no_stats", "<red><bold>[BattleHUB]</bold> No statistics found for this player.</red>");
        // The single %s receives one argument; for example
        // getLegacy("command.error.dimension_not_found", "x:arena") yields the red message with
        // "(x:arena)" filled in.
        defaults.put("command.error.dimension_not_found", "<red><bold>[BattleHUB]</bold> The arena dimension (%s) was not found on the server.</red>");
        defaults.put("command.error.same_player", "<red><bold>[BattleHUB]</bold> You must specify two different players.</red>");
        defaults.put("command.error.invalid_ladder", "<red><bold>[BattleHUB]</bold> Invalid ladder specified: <white>%s</white></red>");

        defaults.put("tournament.spectating", "<green><bold>[BattleHUB]</bold> You are now spectating the tournament match!</green>");
        defaults.put("tournament.error.ladder_not_found", "<red><bold>[BattleHUB]</bold> ⚠ Server Error: Tournament ladder configuration not found.</red>");
        defaults.put("tournament.error.invalid_team", "<red><bold>[BattleHUB]</bold> Your team does not meet the requirements for the active Tournament. Please check levels, banned items, and party size.</red>");
        defaults.put("tournament.notice.team_ready", "<green><bold>[BattleHUB]</bold> ✔ Valid team! Your status is now set to READY.</green>");
        defaults.put("tournament.admin_alert.started", "<gold><bold>⚠ [BattleHUB - Tournament]</bold> Match Block %s has been automatically started!</gold>");
        defaults.put("tournament.error.battle_start_failed", "<red><bold>[BattleHUB]</bold> Failed to initiate the battle. Please contact an administrator.</red>");
        defaults.put("tournament.error.opponent_offline", "<red><bold>[BattleHUB - Tournament]</bold> Your opponent is offline. Please await administrator assistance.</red>");
        defaults.put("tournament.command.webhook_success", "<green><bold>[BattleHUB - Tournament]</bold> The latest bracket state has been successfully pushed to the Discord Webhook.</green>");

        // These duel entries contain no markup tags, so both output paths render them as plain,
        // uncoloured text unless a coloured file value replaces them.
        defaults.put("main.duel.error.offline", "The target player is offline or does not exist.");
        defaults.put("main.duel.error.self", "You cannot challenge yourself.");
        defaults.put("main.duel.error.busy_menu", "Player %s currently has an interface open.");
        defaults.put("main.duel.error.busy_battle", "Player %s is already engaged in a battle.");
        defaults.put("main.duel.notice.sent", "Duel invitation successfully dispatched to %s!");
        
        defaults.put("main.duel.error.inviter_offline", "<red><bold>[BattleHUB]</bold> The challenging player is no longer online.</red>");
        defaults.put("main.duel.notice.declined", "<red><bold>[BattleHUB]</bold> %s has declined your duel challenge.</red>");
        defaults.put("main.duel.error.opponent_busy", "<red><bold>[BattleHUB]</bold> The opponent is currently busy.</red>");
        defaults.put("main.duel.error.inviter_busy", "<red><bold>[BattleHUB]</bold> The inviter is currently busy.</red>");
        defaults.put("main.duel.notice.accepted", "<green><bold>[BattleHUB]</bold> %s accepted the challenge! Initializing arena...</green>");
        defaults.put("main.duel.notice.starting", "<green><bold>[BattleHUB]</bold> Match against %s is starting now...</green>");

        defaults.put("command.status.header", "<gold>━━━ <bold>BattleHUB Status</bold> ━━━</gold>");
        defaults.put("command.status.season", "<gray>Current Season: <white>%s</white></gray>");
        // Two %d placeholders filled in order; args (3, 10) produce "Available Arenas: 3 / 10
        // total" with the first number green and the second white.
        defaults.put("command.status.arenas", "<gray>Available Arenas: <green>%d</green> <gray>/ <white>%d</white> total</gray>");
        defaults.put("command.status.battles", "<gray>Active Matches: <yellow>%d</yellow></gray>");
        defaults.put("command.status.queue", "<gray>Players in Queue: <aqua>%d</aqua></gray>");

        defaults.put("command.rules.header", "<gold>━━━ <bold>Rules Summary</bold> ━━━</gold>");
        defaults.put("command.rules.entry", "<yellow>%s</yellow><dark_gray>:</dark_gray> <gray>%s</gray>");

        defaults.put("command.season.header", "<gold>━━━ <bold>Current Season Overview</bold> ━━━</gold>");
        defaults.put("command.season.name", "<gray>Title: <white>%s</white></gray>");
        defaults.put("command.season.info", "<gray>Season Number: <white>%d</white>   <gray>ID: <dark_gray>%s</dark_gray></gray>");
        defaults.put("command.season.ranked_players", "<gray>Ranked Participants: <white>%d</white></gray>");

        defaults.put("command.stats.suffix.self", "Yours");
        defaults.put("command.stats.suffix.other", "of <white>%s</white>");
        defaults.put("command.stats.header", "<gold>━━━ <bold>Statistics: %s</bold> ━━━</gold>");
        // Two %s placeholders back to back, so the rank name and a detail suffix can be joined
        // directly. The suffix would be a separately formatted string such as
        // command.stats.rank_details or command.stats.unranked.
        defaults.put("command.stats.rank", "<gray>Rank: <white>%s%s</white></gray>");
        defaults.put("command.stats.rank_details", " <gray>(<dark_gray>#%d</dark_gray> of <dark_gray>%d</dark_gray>)</gray>");
        defaults.put("command.stats.unranked", " <dark_gray>(Unranked)</dark_gray>");
        defaults.put("command.stats.rating", "<gray>Rank Points (RP): <yellow>%d</yellow>   <gray>Ranked Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.stats.casual", "<gray>Casual Record: <green>%d</green>W <red>%d</red>L   <gray>Total Matches: <white>%d</white></gray>");

        defaults.put("command.leave.forfeit", "<red><bold>[BattleHUB]</bold> You have left the arena and forfeited the match.</red>");
        defaults.put("command.leave.opponent_forfeit", "<green><bold>[BattleHUB]</bold> Your opponent fled the arena. You are victorious!</green>");
        defaults.put("command.leave.not_in_battle", "<red><bold>[BattleHUB]</bold> You are not currently in an active match.</red>");

        defaults.put("command.fixbattle.error.not_in_battle", "<red><bold>[BattleHUB]</bold> You are not in an active battle to fix.");
        defaults.put("command.fixbattle.error.no_opponent", "<red><bold>[BattleHUB]</bold> Could not find your opponent.");
        defaults.put("command.fixbattle.error.already_requested", "<yellow><bold>[BattleHUB]</bold> Your opponent has already requested a fix! Use /fixbattle confirm or click the button in chat.");
        defaults.put("command.fixbattle.notice.sent", "<green><bold>[BattleHUB]</bold> Fix request sent! Waiting for your opponent to confirm.");
        // The value embeds a newline and nested click/hover tags. Through getAsText the bracketed
        // text runs /fixbattle confirm when clicked; through getLegacy only the coloured text
        // remains.
        defaults.put("command.fixbattle.notice.received", "<yellow>Your opponent reported a bug and requested to cancel the match safely.</yellow>\n<green><bold><click:run_command:'/fixbattle confirm'><hover:show_text:'<green>This will end the battle safely for both players.'>[CLICK HERE TO CONFIRM AND CANCEL]</hover></click></bold></green>");
        defaults.put("command.fixbattle.error.expired", "<red>No active fix request found, or the request has expired.");
        defaults.put("command.fixbattle.success", "<green>Match safely cancelled! No rating points were lost.");

        defaults.put("command.quests.header", "<gold>━━━ <bold>Active Quests</bold> ━━━</gold>");
        defaults.put("command.quests.daily", "<yellow><bold>Daily</bold></yellow> <dark_gray>(Resets in 24h):</dark_gray>");
        defaults.put("command.quests.no_daily", "  <dark_gray>No active daily quests available.</dark_gray>");
        defaults.put("command.quests.weekly", "<aqua><bold>Weekly</bold></aqua> <dark_gray>(Resets in 7 days):</dark_gray>");
        defaults.put("command.quests.no_weekly", "  <dark_gray>No active weekly quests available.</dark_gray>");
        defaults.put("command.quests.claimed", " <dark_gray>[Claimed]</dark_gray>");
        defaults.put("command.quests.completed", " <green>[Completed! Open interface to claim]</green>");
        // Takes six arguments in order: two strings, two integers for progress such as (2, 5)
        // shown as "(2/5)", then two more strings. The %d slots require integer arguments or the
        // formatting is skipped.
        defaults.put("command.quests.format", "  %s%s <dark_gray>(%d/%d)</dark_gray> <gray>— %s%s</gray>");
        defaults.put("command.quests.footer", "<dark_gray>Open the main interface using <gray>/battlehub</gray> to claim completed quests.</dark_gray>");

        defaults.put("command.reload.success", "<green><bold>[BattleHUB]</bold> Configurations and language caches successfully reloaded.</green>");
        defaults.put("command.clearqueue.broadcast", "<yellow><bold>[BattleHUB]</bold> The matchmaking queue has been cleared by a server administrator.</yellow>");
        defaults.put("command.clearqueue.success", "<green><bold>[BattleHUB]</bold> Matchmaking queue wiped.</green>");

        defaults.put("command.admin.status.header", "<gold>━━━ <bold>[Admin] Global Status</bold> ━━━</gold>");
        defaults.put("command.admin.status.season", "<gray>Season: <white>%s</white> <dark_gray>(ID: %s · #%d)</dark_gray></gray>");
        defaults.put("command.admin.status.arenas", "<gray>Arenas: <green>%d free</green>  <yellow>%d in use</yellow>  <gray>/ <white>%d total</white></gray>");
        defaults.put("command.admin.status.timer", "<gray>Action Timer: <white>%ds</white></gray>");
        defaults.put("command.admin.status.ladders", "<gray>Active Ranked Ladders: <white>%d</white></gray>");

        defaults.put("command.forcestart.error", "<red><bold>[BattleHUB]</bold> Unable to force start. Ensure arenas are available and players are free.</red>");
        defaults.put("command.forcestart.success", "<green><bold>[BattleHUB]</bold> Match forced: <white>%s</white> vs <white>%s</white> [<yellow>%s</yellow>] <dark_gray>(Session: %s)</dark_gray></green>");
        defaults.put("command.end.not_in_battle", "<red><bold>[BattleHUB]</bold> Player <white>%s</white> is not currently in a match.</red>");
        defaults.put("command.end.success", "<green><bold>[BattleHUB]</bold> Match forcefully terminated for <white>%s</white>.</green>");
        
        defaults.put("command.pardon.success", "<green><bold>[BattleHUB]</bold> Ranked queue penalty for <white>%s</white> successfully revoked.</green>");
        defaults.put("command.pardon.notify", "<green><bold>[BattleHUB - Leaver Buster]</bold> An administrator has pardoned your penalties. Your queue is now unlocked.</green>");
        
        defaults.put("command.resetall.success", "<green><bold>[BattleHUB]</bold> Ranked ladder statistics reset for ALL players on the server.</green>");
        defaults.put("command.resetplayer.success", "<green><bold>[BattleHUB]</bold> Ranked statistics for <white>%s</white> have been reset.</green>");
        defaults.put("command.resetplayer.notify", "<yellow><bold>[BattleHUB]</bold> Your ranked statistics have been reset by an administrator.</yellow>");

        defaults.put("command.admin.season.header", "<gold>━━━ <bold>[Admin] Season Management</bold> ━━━</gold>");
        defaults.put("command.admin.season.archived", "<gray>Archived Seasons: <white>%d</white></gray>");
        defaults.put("command.admin.season.footer", "<yellow>Syntax: <white>/battlehub season rollover [name]</white> to finalize the current season.</yellow>");
        defaults.put("command.rollover.success", "<green><bold>[BattleHUB]</bold> Season rollover complete! <gray>Previous: <white>%s</white> → New: <green>%s</green></gray></green>");
        defaults.put("command.rollover.broadcast", "<gold><bold>★ [BattleHUB]</bold> Season <white>%s</white> has concluded! A new season, <green>%s</green>, has just begun!</gold>");

        defaults.put("command.admin.stats.header", "<gold>━━━ <bold>[Admin] Analytics — <white>%s</white></bold> ━━━</gold>");
        defaults.put("command.admin.stats.uuid", "<gray>UUID: <dark_gray>%s</dark_gray></gray>");
        defaults.put("command.admin.stats.ladder", "<gray>Ladder: <white>%s</white></gray>");
        defaults.put("command.admin.stats.rank_elo", "<gray>Rank: <white>%s</white>   <gray>RP/Elo: <yellow>%d</yellow></gray>");
        defaults.put("command.admin.stats.ranked_wl", "<gray>Ranked Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.admin.stats.casual_wl", "<gray>Casual Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.admin.stats.total", "<gray>Total Engagements: <white>%d</white></gray>");
        defaults.put("command.admin.stats.position", "<gray>Global Placement: <white>%s</white></gray>");
        // Holds no markup of its own; it reads as a plain "#%d of %d" string, e.g. "#4 of 120",
        // that fits the %s slot of command.admin.stats.position.
        defaults.put("command.admin.stats.position.val", "#%d of %d");
        defaults.put("command.admin.stats.position.unranked", "Unranked");

        defaults.put("command.admin.leaderboard.header", "<gold>━━━ <bold>[Admin] Leaderboard — <white>%s</white> <dark_gray>(Top %d)</dark_gray></bold> ━━━</gold>");
        defaults.put("command.admin.leaderboard.empty", "<dark_gray>Insufficient data recorded for this ladder.</dark_gray>");
        // Five placeholders: position, name, points, wins, losses; args (1, "A", 1500, 20, 5) give
        // "#1 A | 1500 RP | 20W 5L".
        defaults.put("command.admin.leaderboard.entry", "<dark_gray>#%d</dark_gray> <white>%s</white> <gray>|</gray> <yellow>%d RP</yellow> <gray>|</gray> <green>%d</green>W <red>%d</red>L");

        defaults.put("command.admin.arenas.header", "<gold>━━━ <bold>[Admin] Physical Arenas</bold> ━━━</gold>");
        defaults.put("command.admin.arenas.info", "<gray>Total Capacity: <white>%d</white>   <gray>Idle: <green>%d</green>   <gray>Occupied: <yellow>%d</yellow></gray>");
        
        defaults.put("command.admin.battles.header", "<gold>━━━ <bold>[Admin] Ongoing Sessions</bold> ━━━</gold>");
        defaults.put("command.admin.battles.empty", "<dark_gray>No registered BattleHUB sessions at the moment.</dark_gray>");
        defaults.put("command.admin.battles.count", "<gray>%d active match(es) detected:</gray>");
        defaults.put("command.admin.battles.entry", "<gray>Arena <yellow>%d</yellow> <dark_gray>|</dark_gray> <white>%s</white> <gray>vs</gray> <white>%s</white>%s <dark_gray>[%s]</dark_gray>");
        defaults.put("command.admin.battles.ladder.yes", " <gray>|</gray> <gold>%s</gold>");
        defaults.put("command.admin.battles.ladder.no", " <gray>|</gray> <dark_gray>No Ladder</dark_gray>");

        defaults.put("command.rotate.success", "<green><bold>[BattleHUB]</bold> Daily shop rotation forced successfully.</green>");
        defaults.put("command.resetstock.success", "<green><bold>[BattleHUB]</bold> Purchase history and limits for <yellow>%s</yellow> have been cleared.</green>");
        defaults.put("command.resetstock.notify", "<yellow><bold>[BattleHUB]</bold> Your shop purchase limits were reset by an administrator.</yellow>");

        defaults.put("command.top10.wait", "<yellow><bold>[BattleHUB]</bold> Generating Global Usage Report. This may cause a slight TPS drop...</yellow>");
        defaults.put("command.top10.error_db", "<red><bold>[BattleHUB]</bold> Database access failure during report generation.</red>");
        defaults.put("command.top10.header", "<gold>━━━ <bold>Top 10 Ranked Meta Picks</bold> ━━━</gold>");
        // The %s before %d takes text that is parsed as markup after formatting, such as a colour
        // tag. %% becomes one literal percent: args (1, "X", 12, "<green>", 67) end as "WinRate:
        // <green>67%".
        defaults.put("command.top10.entry", "<yellow>#%d</yellow> <white>%s</white> <gray>— Usage: <aqua>%dx</aqua> | WinRate: %s%d%%</gray>");
        defaults.put("command.top10.empty", "<dark_gray>Insufficient battle data to generate meta report.</dark_gray>");
        defaults.put("command.top10.error_gen", "<red><bold>[BattleHUB]</bold> Critical error generating report. Check console logs.</red>");

        defaults.put("command.admin.structures.list.header", "<gold>━━━ <bold>Physical Structure Locations</bold> ━━━</gold>");
        defaults.put("command.admin.structures.list.entry", "<gray>Arena ID <yellow>%d</yellow> <dark_gray>|</dark_gray> Center: X=<white>%d</white> Y=<white>%d</white> Z=<white>%d</white></gray>");
        defaults.put("command.admin.structures.clear.start", "<yellow><bold>[BattleHUB]</bold> Initiating arena obliteration sequence... Expect server lag.</yellow>");
        defaults.put("command.admin.structures.clear.wiped", "<green><bold>[BattleHUB]</bold> Structure for Arena %d successfully wiped.</green>");
        defaults.put("command.admin.structures.clear.success", "<green><bold>[BattleHUB]</bold> All physical arena blocks have been removed from the dimension.</green>");
        defaults.put("command.admin.tp.not_found", "<red><bold>[BattleHUB]</bold> Arena ID %d not found in the structural JSON file.</red>");
        defaults.put("command.admin.tp.success", "<green><bold>[BattleHUB]</bold> Safely teleported to Arena <yellow>%d</yellow> (%s).</green>");
        defaults.put("command.admin.structures.build.start", "<yellow><bold>[BattleHUB]</bold> Initiating batch structure construction...</yellow>");
        defaults.put("command.admin.structures.build.built", "<green><bold>[BattleHUB]</bold> Schematic deployed for Arena <yellow>%d</yellow> at <white>X:%d Y:%d Z:%d</white>.</green>");
        defaults.put("command.admin.structures.build.none", "<red><bold>[BattleHUB]</bold> No schematic deployments executed. Check IDs in arenas.json.</red>");
        defaults.put("command.admin.structures.build.success", "<green><bold>[BattleHUB]</bold> Construction phase complete. %d arena(s) spawned.</green>");

        // The log.* groups use {} placeholders, which String.format does not recognise. get
        // returns them unchanged, and getAsText or getLegacy leave the braces in place.
        defaults.put("reward.log.milestone_no_cmds", "[BattleHUB] Milestone '{}' reached by {} but no commands configured.");
        defaults.put("reward.log.milestone_granted", "[BattleHUB] Milestone '{}' granted to {}.");
        defaults.put("reward.log.season_disabled", "[BattleHUB] Season end rewards disabled — skipping '{}'.");
        defaults.put("reward.log.season_no_config", "[BattleHUB] No season config found — skipping distribution.");
        defaults.put("reward.log.season_no_ladders", "[BattleHUB] No ranked ladders active — skipping season rewards.");
        defaults.put("reward.log.ladder_no_players", "[BattleHUB] No participants on ladder '{}' — skipping rewards.");
        defaults.put("reward.log.processing_ladder", "[BattleHUB] Processing season '{}' rewards for ladder '{}' ({} eligible players).");
        defaults.put("reward.log.placement_too_few_games", "[BattleHUB] {} is rank #{} on '{}' but has too few matches ({} < {}) — skipping placement tier.");
        defaults.put("reward.log.placement_offline", "[BattleHUB] Rank #{} player {} on '{}' is offline — skipping (No offline delivery configured).");
        defaults.put("reward.log.placement_granted", "[BattleHUB] Placement reward (Top {}) granted to {} [Rank #{}, Ladder '{}'].");
        defaults.put("reward.log.participation_offline", "[BattleHUB] Participation-eligible player {} on '{}' is offline — skipping.");
        defaults.put("reward.log.participation_granted", "[BattleHUB] Participation reward granted to {} [{} matches, Ladder '{}'].");
        defaults.put("reward.log.season_complete", "[BattleHUB] Season '{}' distribution complete. {} reward(s) pushed.");
        defaults.put("reward.log.cmd_executed", "[BattleHUB] [{}] Payload execution: {}");
        defaults.put("reward.log.cmd_syntax_error", "[BattleHUB] [{}] Command syntax exception — CMD='{}', Error='{}'");
        defaults.put("reward.log.cmd_unexp_error", "[BattleHUB] [{}] Internal exception processing payload '{}'");
        defaults.put("reward.log.eval_error", "[BattleHUB] Milestone evaluation failure '{}': {}");

        // Chat reward lines are formatted with %s and %d like the command messages, unlike the
        // {}-style log lines above them.
        defaults.put("reward.chat.milestone", "<gold><bold>✦ Milestone Reward</bold> <gray>— %s</gray></gold>");
        defaults.put("reward.chat.season_placement", "<gold><bold>★ Season Reward</bold> <gray>— Top %d in <white>%s</white> <dark_gray>(Season %s)</dark_gray></gray></gold>");
        defaults.put("reward.chat.season_participation", "<green><bold>✦ Participation Reward</bold> <gray>— Season <white>%s</white> has concluded!</gray></green>");

        defaults.put("server.config.log.dir_error", "[BattleHUB] Failed to create the main configuration directory.");
        defaults.put("server.config.log.load_error", "[BattleHUB] Failed to load server_config.json. Falling back to default settings.");
        defaults.put("server.config.log.save_error", "[BattleHUB] Failed to save the server_config.json file.");

        // Unlike the surrounding log entries, this one uses a %s placeholder, so it is filled by
        // the format-based methods here.
        defaults.put("preset.ban.log.error", "[BattleHUB] Failed to read ban preset JSON file: %s");
        // Ends with a trailing space and no placeholder, so any detail has to be appended after
        // the looked-up text.
        defaults.put("log.shop.image_error", "[BattleHUB] Failed to fetch remote texture: ");

        defaults.put("database.log.config_generated", "[BattleHUB] Database config storage.json generated.");
        defaults.put("database.log.mysql_success", "[BattleHUB] MySQL Database connected and verified.");
        defaults.put("database.log.sqlite_success", "[BattleHUB] SQLite local storage engaged.");
        defaults.put("database.log.connection_error", "[BattleHUB] FATAL: Database connection establishment failed.");
        defaults.put("database.log.table_error", "[BattleHUB] Schema validation failed during table creation.");
        defaults.put("database.log.close_error", "[BattleHUB] Graceful shutdown failure on database connection.");
        defaults.put("database.log.save_error", "[BattleHUB] Thread commit failed for table {}");
        defaults.put("database.log.load_error", "[BattleHUB] Fetch operation failed for table {}");
        defaults.put("database.log.load_all_error", "[BattleHUB] Aggregate fetch operation failed for table {}");

        defaults.put("main.log.loaded_ban_presets", "[BattleHUB] Loaded %d active Ban Presets into memory.");

        defaults.put("arena.config.log.load_fail", "[BattleHUB] Failed to load arenas.json, generating default fallback.");
        // The arena count here is fixed text inside the message, not a placeholder.
        defaults.put("arena.config.log.created", "[BattleHUB] arenas.json generated with 10 default arenas.");
        defaults.put("arena.config.log.save_fail", "[BattleHUB] Failed to save arenas.json configuration file.");

        defaults.put("arena.log.already_initialized", "[BattleHUB] ArenaManager service is already running.");
        defaults.put("arena.log.init_failed_dimension", "[BattleHUB] Failed to bind physical arenas — Dimension {} not registered.");
        defaults.put("arena.log.layout_outdated", "[BattleHUB] Arena schematic version outdated or missing. Triggering auto-build.");
        defaults.put("arena.log.structure_built", "[BattleHUB] Arena structure {} materialized at {}");
        defaults.put("arena.log.init_success", "[BattleHUB] ArenaManager bound with {} structural matrices.");
        defaults.put("arena.log.arena_claimed", "[BattleHUB] Arena slot {} locked by Match Session {}");
        defaults.put("arena.log.arena_released", "[BattleHUB] Arena slot {} unlocked and cleaned.");
        defaults.put("arena.log.arena_released_session", "[BattleHUB] Arena slot {} unlocked via Session {} conclusion.");
        defaults.put("arena.log.reload_success", "[BattleHUB] Physical arena memory pool successfully refreshed.");

        defaults.put("arena.restore.log.success", "[BattleHUB] Player {} location restored to ({},{},{})");
        defaults.put("arena.restore.log.fail", "[BattleHUB] Offline coordinate restoration failed for {}: {}");
        defaults.put("arena.restore.log.save_fail", "[BattleHUB] Memory persistence failure for pending restores.");
        defaults.put("arena.restore.log.loaded", "[BattleHUB] Loaded {} pending coordinate restores from cache.");
        defaults.put("arena.restore.log.load_fail", "[BattleHUB] Cache read failure on pending restores.");

        defaults.put("arena.builder.log.built", "[BattleHUB] Schematic assembled at ({}, {}, {})");
        defaults.put("arena.builder.log.parts_positioned", "[BattleHUB] Matrix quadrants locked: NW, NE, SW, SE.");
        // The {} is a placeholder, but the folder path in this message is plain text.
        defaults.put("arena.builder.log.load_failed", "[BattleHUB] Missing schematic: {}. Ensure NBT files exist in data/cobblemon_battlehub/structures/.");
        defaults.put("arena.builder.log.placed_quadrant", "[BattleHUB] Quadrant deployed: {} origin=({}, {}, {})");
        defaults.put("arena.builder.log.legacy_resolved", "[BattleHUB] Legacy structural path fallback engaged for {}.");

        defaults.put("arena.protection.log.spawn_blocked", "[BattleHUB] Intercepted wild Pokémon spawn inside arena boundaries at {}");
        defaults.put("arena.protection.log.spawn_registered", "[BattleHUB] Entity prevention listener active.");
        defaults.put("arena.protection.log.block_registered", "[BattleHUB] Terrain protection listener active.");
        defaults.put("arena.protection.chat.break_denied", "<red><bold>[BattleHUB]</bold> Structural modification (Block Break) is disabled inside the Arena.</red>");
        defaults.put("arena.protection.chat.place_denied", "<red><bold>[BattleHUB]</bold> Structural modification (Block Place) is disabled inside the Arena.</red>");

        // FileWriter does not create missing parent folders, so the cobblemon_battlehub/langs
        // folders are created first. The boolean result of mkdirs is not checked.
        LANG_FILE.getParentFile().mkdirs();
        
        // Three outcomes follow: an existing, parseable file is merged; an existing file that
        // yields null is replaced by defaults; no file means defaults are written fresh.
        if (LANG_FILE.exists()) {
            try (FileReader reader = new FileReader(LANG_FILE)) {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                // Gson yields null when the file is empty or contains only a JSON null, which
                // falls into the else branch below.
                Map<String, String> loaded = GSON.fromJson(reader, type);
                if (loaded != null) {
                    boolean fileNeedsUpdate = false;
                    // Only keys absent from the file are added; values already in the file,
                    // including edited ones, win over defaults. Keys found only in the file are
                    // kept. For example, a file lacking command.top10.empty gets that one entry
                    // appended while every other value stays as written.
                    for (Map.Entry<String, String> entry : defaults.entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            fileNeedsUpdate = true;
                        }
                    }
                    // The merged file map, not the defaults map, becomes the live table, so any
                    // extra keys the file holds stay visible to get.
                    langMap = loaded;
                    // The file is rewritten only when at least one default was added. An unchanged
                    // file is never touched, so its formatting and order stay as the user left
                    // them.
                    if (fileNeedsUpdate) {
                        save();
                    }
                } else {
                    // An empty or null file is treated like a missing one: defaults go live and
                    // overwrite it.
                    langMap = defaults;
                    save();
                }
            } catch (Exception e) { 
                e.printStackTrace(); 
                langMap = defaults;
            }
        } else {
            // First run: the defaults become the table and are written out as the initial file.
            langMap = defaults;
            save();
        }
    }

    /**
     * Writes whatever table is current, so it must run only after langMap has been assigned. Each
     * caller above sets langMap first.
     */
    private static void save() {
        // FileWriter truncates the file before the pretty JSON is written; try-with-resources
        // closes and flushes it.
        try (FileWriter writer = new FileWriter(LANG_FILE)) {
            GSON.toJson(langMap, writer);
        } catch(Exception e) { 
            // A write failure is printed and not rethrown; the in-memory table still serves
            // lookups even though the file was not updated.
            e.printStackTrace(); 
        }
    }
}
