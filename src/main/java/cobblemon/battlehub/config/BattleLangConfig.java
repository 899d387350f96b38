/*
 * Holds the plugin's message templates as a key-to-string map, seeded from built-in defaults and
 * from a JSON file under the Fabric config directory, and turns them into chat-ready output.
 * load() builds the defaults and merges them into the file's contents without overwriting edited
 * values; until it has run, every lookup falls back to the key itself. get fills a template with
 * String.format. getAsText, getLegacy and parseRaw then pass the text through MiniMessage into a
 * class_2561 value or a legacy section-coded string. getAsJson and updateFromServer export and
 * replace the whole map in the same JSON shape.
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
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static, so every caller in the process shares one template map. The map is filled
 * by load() or replaced by updateFromServer.
 */
public class BattleLangConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Resolved once when the class initialises, to <config
     * dir>/cobblemon_battlehub/langs/battlelang.json. Both load() and save() read and write this
     * single path.
     */
    private static final File LANG_FILE = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            "cobblemon_battlehub/langs/battlelang.json"
    );

    /**
     * Starts empty, so any lookup made before load() returns the key unchanged. load() and
     * updateFromServer swap this reference to a new map rather than editing it in place. Code that
     * reads templates always goes through the current reference.
     */
    private static Map<String, String> langMap = new LinkedHashMap<>();

    /**
     * A missing key is not an error: the key string itself is returned. For example,
     * get("no.such.key") yields "no.such.key", and the caller still gets printable text.
     */
    public static String get(String key) {
        return langMap.getOrDefault(key, key);
    }

    /**
     * With no arguments the template comes back untouched, so literal percent signs in it are
     * never interpreted. Arguments are applied positionally to %s and %d specifiers. Surplus
     * arguments are ignored by String.format.
     */
    public static String get(String key, Object... args) {
        String rawString = get(key);
        if (args.length > 0) {
            try {
                // For example, "queue.time.mins_secs" with (3, 5) gives "3m 5s". If the arguments
                // don't fit, the exception is swallowed and the raw template is returned. Too few
                // arguments, or a String passed for %d, are cases of this. With (3) alone, the
                // result is "%dm %ds".
                return String.format(rawString, args);
            } catch (Exception ignored) {}
        }
        return rawString;
    }

    /**
     * Serialises the current map with the pretty, non-escaping Gson. updateFromServer accepts this
     * exact shape, so the two round-trip.
     */
    public static String getAsJson() {
        return GSON.toJson(langMap);
    }

    /**
     * Replaces the whole map rather than merging. Keys absent from the incoming JSON then resolve
     * to themselves in get, even if load() had defaults for them.
     */
    public static void updateFromServer(String json) {
        try {
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            // For a JSON literal null, Gson returns null. That case falls through the check below,
            // and the previous map is kept.
            Map<String, String> loaded = GSON.fromJson(json, type);
            if (loaded != null) {
                langMap = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the template, parses it as MiniMessage, and hands the result to
     * class_2561.class_2562.method_10877 as JSON text. Unlike parseRaw, nothing here catches a
     * failure in parsing or conversion, so it reaches the caller.
     */
    public static class_2561 getAsText(MinecraftServer server, String key, Object... args) {
        String rawString = get(key);

        if (args.length > 0) {
            try {
                // Arguments are spliced in before MiniMessage parsing. Any tags inside an
                // argument, such as a name containing "<red>", are therefore parsed as markup
                // rather than shown literally.
                rawString = String.format(rawString, args);
            } catch (Exception ignored) {}
        }

        // Tags such as <bold> and <click:...> become styling and events on the Adventure
        // component. Plain strings like "TIME UP" become a single unstyled component.
        Component adventureComponent = MiniMessage.miniMessage().deserialize(rawString);
        String json = GsonComponentSerializer.gson().serialize(adventureComponent);
        // Adventure's Gson serializer emits the standard chat-component JSON. That JSON is the
        // bridge between the Adventure Component and the class_2561 type this method returns.
        return class_2561.class_2562.method_10877(json, server.method_30611());
    }

    /**
     * Same format-then-parse path as getAsText, but yields a String with section-sign colour codes
     * instead of a component. It needs no server argument. Click and hover events have no legacy
     * encoding, so they do not survive this serializer; only colours and decorations do.
     */
    public static String getLegacy(String key, Object... args) {
        String rawString = get(key);
        if (args.length > 0) {
            try {
                rawString = String.format(rawString, args);
            } catch (Exception ignored) {}
        }
        Component adventureComponent = MiniMessage.miniMessage().deserialize(rawString);
        // legacySection() writes codes with the § character. For example,
        // "<green>Confirmed</green>" becomes "§aConfirmed".
        return LegacyComponentSerializer.legacySection().serialize(adventureComponent);
    }

    /**
     * Parses caller-supplied MiniMessage directly, with no key lookup and no String.format step. A
     * literal % in the input is therefore kept as is.
     */
    public static class_5250 parseRaw(MinecraftServer server, String rawMiniMessage) {
        try {
            Component adventureComponent = MiniMessage.miniMessage().deserialize(rawMiniMessage);
            String json = GsonComponentSerializer.gson().serialize(adventureComponent);
            return class_2561.class_2562.method_10877(json, server.method_30611());
        } catch (Exception e) {
            // On any failure the original text, tags included, is wrapped unparsed by
            // class_2561.method_43470. The player then sees the raw markup instead of an error.
            return class_2561.method_43470(rawMiniMessage);
        }
    }

    /**
     * Call this before relying on any template; calling it again rebuilds the defaults and
     * re-merges them with the file. Three outcomes exist. A readable file gains only missing keys.
     * An empty or null file is replaced by the defaults. An unreadable file leaves the defaults in
     * memory and the file untouched on disk.
     */
    public static void load() {
        // A LinkedHashMap keeps these keys in the order they are put. That order is what the file
        // gets when the defaults are written out in full.
        Map<String, String> defaults = new LinkedHashMap<>();

        // Values are MiniMessage markup, and %s or %d mark the slots filled by the get, getAsText
        // and getLegacy arguments.
        defaults.put("queue.alert.already_in", "<yellow><bold>[BattleHUB]</bold> You are already in a matchmaking queue.</yellow>");
        defaults.put("queue.alert.banned", "<red><bold>[BattleHUB]</bold> You are temporarily banned from Ranked queues due to consecutive match abandonment.</red>");
        defaults.put("queue.alert.banned_time", "<gray>Time remaining: <yellow>%s</yellow></gray>");
        defaults.put("queue.alert.joined", "<green><bold>[BattleHUB]</bold> Joined queue: <white>%s</white></green>");
        defaults.put("queue.alert.left", "<gray><bold>[BattleHUB]</bold> You left the matchmaking queue.</gray>");
        defaults.put("queue.alert.not_in_queue", "<yellow><bold>[BattleHUB]</bold> You are not in any queue.</yellow>");
        // Plain format templates with no markup. For example, (2, 15) gives "2h 15m".
        defaults.put("queue.time.hours_mins", "%dh %dm");
        defaults.put("queue.time.mins_secs", "%dm %ds");
        defaults.put("queue.time.secs", "%ds");
        defaults.put("arena.queue.error.invalid_format", "<red><bold>[BattleHUB]</bold> Invalid format: <white>%s</white>. Use <white>/battlehub</white> to view available formats.</red>");
        defaults.put("arena.queue.error.team_size", "<red><bold>[BattleHUB]</bold> Insufficient team size: You need <white>%s</white> Pokémon to join this queue.</red>");
        defaults.put("arena.queue.error.team_fainted", "<red><bold>[BattleHUB]</bold> All your Pokémon are fainted. Heal your party before entering a battle.</red>");
        defaults.put("arena.queue.error.item_clause", "<red><bold>[BattleHUB]</bold> Item Clause active: Duplicate item detected (<white>%s</white>). Each Pokémon must hold a unique item.</red>");
        defaults.put("arena.queue.error.species_clause", "<red><bold>[BattleHUB]</bold> Species Clause active: Duplicate Pokémon detected (<white>%s</white>). You cannot use multiple Pokémon of the same species.</red>");
        defaults.put("arena.queue.error.banned_species", "<red><bold>[BattleHUB]</bold> Banned Pokémon in this format: <white>%s</white>.</red>");
        defaults.put("arena.queue.error.daily_limit_ranked", "<red>[BattleHUB] You have reached the daily limit of %s Ranked matches! Come back tomorrow.</red>");
        defaults.put("arena.queue.error.daily_limit_casual", "<red>[BattleHUB] You have reached the daily limit of %s Casual matches! Come back tomorrow.</red>");

        defaults.put("validator.error.internal", "<red>Internal error reading your team.</red>");
        // These templates use {0}, {1} markers. String.format does not treat those as specifiers,
        // so get returns them with the markers still in the text.
        defaults.put("validator.error.team_size", "<red>Your team must have exactly <gold>{0}</gold> Pokémon.</red>");
        defaults.put("validator.error.fainted", "<red>All your Pokémon are fainted. Please heal them first.</red>");
        defaults.put("validator.error.banned_form", "<red>The <gold>{0}</gold> form of <gold>{1}</gold> is not allowed.</red>");
        defaults.put("validator.error.banned_species", "<red>The Pokémon <gold>{0}</gold> is not allowed.</red>");
        defaults.put("validator.error.banned_ability", "<red>The ability <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.banned_move", "<red>The move <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.banned_item", "<red>The item <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.duplicate_species", "<red>Duplicate Pokémon: You have multiple <gold>{0}</gold>.</red>");
        defaults.put("validator.error.duplicate_item", "<red>Duplicate items: Multiple Pokémon are holding a <gold>{0}</gold>.</red>");
        defaults.put("validator.error.ranked_banned_item", "<red>The item <gold>{0}</gold> is banned in Ranked modes.</red>");
        defaults.put("validator.error.max_legendary", "<red>You exceeded the limit of Legendary Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.restricted_not_allowed", "<red>Restricted Legendary Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_restricted", "<red>You exceeded the limit of Restricted Legendaries (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.mythical_not_allowed", "<red>Mythical Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_mythical", "<red>You exceeded the limit of Mythical Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.paradox_not_allowed", "<red>Paradox Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_paradox", "<red>You exceeded the limit of Paradox Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.max_special", "<red>You exceeded the combined limit of Special Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.monotype", "<red>Monotype Rules: All your Pokémon must share at least one common type.</red>");

        defaults.put("battle.system.prefix", "<gold><bold>[BattleHUB]</bold> <reset>");
        defaults.put("battle.init.failed", "<red><bold>[BattleHUB]</bold> Battle engine failed to initialize. Match canceled.</red>");
        defaults.put("battle.cancel.self_conflict", "<yellow><bold>[BattleHUB]</bold> Match canceled: You joined another battle instance.</yellow>");
        defaults.put("battle.cancel.opp_conflict", "<yellow><bold>[BattleHUB]</bold> Match canceled: Your opponent joined another battle instance.</yellow>");
        defaults.put("battle.cancel.requeue", "<gray><bold>[BattleHUB]</bold> You have been automatically returned to the <white>%s</white> queue.</gray>");
        defaults.put("battle.disconnect.match_ended", "<yellow><bold>[BattleHUB]</bold> Your match has been forcefully ended!</yellow>");
        defaults.put("battle.disconnect.kick_title", "<red><bold>Match Ended</bold></red><newline><newline><white>Your opponent disconnected during the battle.<newline>To prevent sync issues, we safely ended the session.<newline><newline><green>You may now rejoin the server!</green>");
        defaults.put("battle.bounds.out_loser", "<red><bold>[BattleHUB]</bold> You fled the battle boundaries and forfeited the match!</red>");
        defaults.put("battle.bounds.out_winner", "<green><bold>[BattleHUB]</bold> Your opponent fled the arena. You win!</green>");
        defaults.put("battle.timer.extra_warning", "<red><bold>[BattleHUB]</bold> Normal time exhausted! You are now consuming your reserve time!</red>");
        defaults.put("battle.timer.title_timeout", "TIME UP");
        defaults.put("battle.timer.subtitle_extra", "You are using extra reserve time!");
        defaults.put("battle.timer.title_wo", "W.O!");
        defaults.put("battle.timer.subtitle_wo", "You lost due to inactivity.");
        defaults.put("battle.timer.wo_loser", "<red><bold>[BattleHUB]</bold> All your reserve time has expired. You lost by W.O. (Inactivity)!</red>");
        defaults.put("battle.timer.wo_winner", "<green><bold>[BattleHUB]</bold> %s ran out of time and was disqualified. You win!</green>");
        defaults.put("battle.timer.mutual_wo", "<red><bold>[BattleHUB]</bold> Both players ran out of time. The match ended in a mutual forfeit.</red>");
        // Two %d slots. For example, (2, 3) renders as "Autopilot activated! (2/3)".
        defaults.put("battle.timer.autopilot_active", "<yellow><bold>[BattleHUB]</bold> Autopilot activated! (%d/%d)</yellow>");
        defaults.put("battle.timer.autopilot_opponent", "<yellow><bold>[BattleHUB]</bold> Opponent AFK. Autopilot has taken over their turn.</yellow>");
        defaults.put("arena.sensor.removed", "<red>You have been removed from the arena due to inactivity or a bug.</red>");
        defaults.put("arena.error.no_permission_edit", "<red><bold>[BattleHUB]</bold> You lack permission to edit the ranked ladder.</red>");
        defaults.put("arena.error.no_permission_reset", "<red><bold>[BattleHUB]</bold> You lack permission to reset the ladder.</red>");
        defaults.put("arena.quest.error.not_found_or_claimed", "<red><bold>[BattleHUB]</bold> Quest not found or already claimed: <white>%s</white></red>");

        defaults.put("battle.handler.log.victory_detected", "[BattleHUB] Battle victory detected.");
        defaults.put("battle.handler.log.mutual_timeout", "[BattleHUB] BATTLE_VICTORY by mutual timeout — ending session.");
        defaults.put("battle.handler.log.ranked_recorded", "[BattleHUB] Ranked match result recorded.");
        defaults.put("battle.handler.log.casual_recorded", "[BattleHUB] Casual match result recorded.");
        // The {} marker is likewise left untouched by String.format.
        defaults.put("battle.handler.log.ending_arena_victory", "[BattleHUB] Ending battle by victory: Session {}");
        defaults.put("battle.handler.log.flee_detected", "[BattleHUB] Battle flee detected - Delegating calculations to BATTLE_VICTORY.");
        defaults.put("battle.handler.log.handlers_registered", "[BattleHUB] Cobblemon battle event handlers registered.");
        defaults.put("battle.handler.chat.win_forfeit", "<green><bold>[BattleHUB] VICTORY BY FORFEIT!</bold> <yellow>The opponent abandoned the match.</yellow></green>");
        defaults.put("battle.handler.chat.lose_forfeit", "<red><bold>[BattleHUB] DEFEAT BY FORFEIT!</bold> <gray>You abandoned the match.</gray></red>");
        defaults.put("session.log.heal_error", "[BattleHUB] Failed to restore party health for %s");

        defaults.put("battle.duel.offline", "<red><bold>[BattleHUB]</bold> Player offline or not found!</red>");
        defaults.put("battle.duel.sent", "<green><bold>[BattleHUB]</bold> Duel request sent to <white>%s</white>!</green>");
        // Holds five %s slots: the challenger's name once, then two for the accept command and two
        // for the deny command. Fewer than five arguments makes String.format throw, so the raw
        // template with literal %s is returned. The click and hover tags only take effect through
        // getAsText.
        defaults.put("battle.duel.received", "<white><red><bold>[BattleHUB]\n</red><yellow>%s</yellow> challenged you to a duel!</white>\n\n<green><bold><click:run_command:'/battlehub accept %s %s'><hover:show_text:'<green>Click to accept the duel!</green>'>[ACCEPT]</hover></click></bold></green>   <red><bold><click:run_command:'/battlehub deny %s %s'><hover:show_text:'<red>Click to deny the duel.</red>'>[DENY]</hover></click></bold></red>");
        defaults.put("battle.duel.expired", "<red><bold>[BattleHUB]</bold> Challenge expired or player is offline.</red>");
        defaults.put("battle.duel.declined_inviter", "<red><bold>[BattleHUB]</bold> <white>%s</white> declined your duel.</red>");
        defaults.put("battle.duel.declined_target", "<yellow><bold>[BattleHUB]</bold> You declined the duel.</yellow>");
        defaults.put("battle.duel.failed", "<red><bold>[BattleHUB]</bold> Failed to start battle. Ensure both players are free and out of combat!</red>");
        defaults.put("battle.duel.accepted", "<green><bold>[BattleHUB]</bold> Duel accepted! Teleporting to arena...</green>");

        defaults.put("spectator.error.already_spectating", "<yellow><bold>[BattleHUB]</bold> You are already spectating a battle.</yellow>");
        defaults.put("spectator.error.in_battle", "<red><bold>[BattleHUB]</bold> You cannot spectate while engaged in a match.</red>");
        defaults.put("spectator.error.in_combat", "<red><bold>[BattleHUB]</bold> You cannot spectate while in combat.</red>");
        defaults.put("spectator.error.no_battles", "<gray><bold>[BattleHUB]</bold> There are no active arena battles to spectate right now.</gray>");
        defaults.put("spectator.error.arena_unavailable", "<red><bold>[BattleHUB]</bold> This arena is currently unavailable for spectators.</red>");
        defaults.put("spectator.error.no_seats", "<red><bold>[BattleHUB]</bold> Could not allocate a free spectator slot in this arena.</red>");
        defaults.put("spectator.error.in_queue", "<red><bold>[BattleHUB]</bold> You cannot spectate while queued or during a match countdown.</red>");
        defaults.put("spectator.error.battle_ended", "<red><bold>[BattleHUB]</bold> This battle session has concluded.</red>");
        // %d requires an integer argument. Passing a String triggers the fallback to the
        // unformatted template.
        defaults.put("spectator.status.watching", "<green><bold>[BattleHUB]</bold> Spectating Arena %d. Use the /battlehub leave to exit.</green>");
        defaults.put("spectator.status.left", "<gray><bold>[BattleHUB]</bold> You exited spectator mode.</gray>");
        defaults.put("spectator.status.out_of_bounds", "<red><bold>[BattleHUB]</bold> You cannot stray that far from the arena bounds while spectating.</red>");

        defaults.put("queue.lock.blocks", "<red>You cannot interact with blocks while in queue!</red>");
        defaults.put("tournament.lock.blocks", "<red>You cannot interact with blocks while preparing for a tournament match!</red>");
        defaults.put("queue.lock.entities", "<red>You cannot interact with entities while in queue!</red>");
        defaults.put("tournament.lock.entities", "<red>You cannot interact with entities while preparing for a tournament match!</red>");
        defaults.put("queue.lock.commands", "<red>You cannot use commands while in queue!</red>");
        defaults.put("tournament.lock.commands", "<red>You cannot use commands while preparing for a tournament match!</red>");

        defaults.put("stats.log.init", "[BattleHUB] Stats manager initialized with %d records via Database.");
        defaults.put("stats.log.ranked_match", "[BattleHUB] Ranked match [%s]: %s (%d -> %d) defeated %s (%d -> %d)");
        defaults.put("stats.log.quick_match", "[BattleHUB] Casual match: %s defeated %s");
        defaults.put("stats.log.reset_all", "[BattleHUB] Ranked stats reset for all ladders.");
        defaults.put("stats.log.reset_ladder", "[BattleHUB] Ranked stats reset for ladder %s.");
        defaults.put("stats.log.error_load", "[BattleHUB] Failed to load stats from Database.");
        defaults.put("stats.log.error_save", "[BattleHUB] Failed to save stats (async).");
        defaults.put("stats.format.casual", "Casual");
        defaults.put("stats.match.ranked.victory", "<green><bold>[BattleHUB] VICTORY!</bold> <gray>RP: <white>%d</white> <dark_gray>(<green>+%d</green>)</dark_gray> <dark_gray>[%s]</dark_gray></gray></green>");
        // The sign is a separate %s placed before the magnitude %d. For example, (1480, "-", 20,
        // "Singles") yields "RP: 1480 (-20) [Singles]".
        defaults.put("stats.match.ranked.defeat", "<red><bold>[BattleHUB] DEFEAT!</bold> <gray>RP: <white>%d</white> <dark_gray>(%s%d)</dark_gray> <dark_gray>[%s]</dark_gray></gray></red>");
        defaults.put("stats.match.quick.victory", "<green><bold>[BattleHUB] VICTORY!</bold></green>");
        defaults.put("stats.match.quick.defeat", "<red><bold>[BattleHUB] DEFEAT!</bold></red>");
        defaults.put("stats.match.ranked.defeat_afk", "<red><bold>[BattleHUB] DEFEAT (Inactivity)!</bold> <gray>RP: <white>%d</white> <dark_gray>(%s%d)</dark_gray> <dark_gray>[%s]</dark_gray></gray></red>");
        defaults.put("stats.punish.leaver_buster", "<red><bold>[BattleHUB - LEAVER BUSTER]</bold> You have been suspended from Ranked queues for <white>%s</white> due to match abandonment or inactivity.</red>");
        defaults.put("stats.punish.leaver_casual_tip", "<gray>You can still play casual matches to clean your history and reduce penalties.</gray>");
        defaults.put("stats.punish.leaver_warning", "<yellow><bold>[BattleHUB - WARNING]</bold> You left or went AFK during a match. <white>%d</white> more consecutive violations will result in a Ranked queue suspension.</yellow>");
        defaults.put("stats.punish.time.2h", "2 hours");
        defaults.put("stats.punish.time.24h", "24 hours (1 day)");
        defaults.put("stats.punish.time.7d", "7 days");
        defaults.put("stats.rank.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        defaults.put("stats.rank.cherish", "<red><bold>Cherish Ball</bold></red>");
        defaults.put("stats.rank.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        defaults.put("stats.rank.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        defaults.put("stats.rank.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        defaults.put("stats.rank.great", "<blue><bold>Great Ball</bold></blue>");
        defaults.put("stats.rank.premier", "<white><bold>Premier Ball</bold></white>");
        defaults.put("stats.rank.poke", "<red>Poke Ball</red>");

        defaults.put("ladder.type.singles", "Singles");
        defaults.put("ladder.type.doubles", "Doubles");
        defaults.put("ladder.type.triples", "Triples");
        // Short rule labels filled with a single integer. For example, 6 gives "6 Pokémon".
        defaults.put("ladder.rule.size", "%d Pokémon");
        defaults.put("ladder.rule.level", "Auto Lv. %d");
        defaults.put("ladder.rule.species", "Species Clause");
        defaults.put("ladder.rule.no_species", "No Species Clause");
        defaults.put("ladder.rule.item", "Item Clause");
        defaults.put("ladder.rule.no_item", "No Item Clause");
        defaults.put("ladder.rule.restricted_ok", "Restricted OK");
        defaults.put("ladder.rule.no_restricted", "No Restricted");
        defaults.put("ladder.rule.tier_rules", "Tier Rules");
        defaults.put("ladder.rule.ban.species", "Species Ban %d");
        defaults.put("ladder.rule.ban.item", "Item Ban %d");
        defaults.put("ladder.rule.ban.ability", "Ability Ban %d");
        defaults.put("ladder.rule.ban.move", "Move Ban %d");
        defaults.put("ladder.rule.ban.tier", "Tier Ban %d");
        defaults.put("ladder.desc.line1", "%s | Team of %d | Auto level %d");
        defaults.put("ladder.desc.restricted_allowed", "Restricted Allowed");
        defaults.put("ladder.desc.restricted_banned", "Restricted Banned");
        defaults.put("ladder.desc.tier_bans", "Tier Bans");
        defaults.put("ladder.desc.banlist.species", "Banned species: %s");
        defaults.put("ladder.desc.banlist.items", "Banned items: %s");
        defaults.put("ladder.desc.banlist.abilities", "Banned abilities: %s");
        defaults.put("ladder.desc.banlist.moves", "Banned moves: %s");
        defaults.put("ladder.desc.banlist.tiers", "Banned tiers: %s");

        defaults.put("preset.custom.selection", "Custom");
        defaults.put("preset.solo.selection", "Solo");
        defaults.put("preset.doubles.selection", "Doubles");
        defaults.put("preset.triples.selection", "Triples");
        defaults.put("preset.monotype.selection", "Monotype");
        defaults.put("preset.custom.display", "Custom Ladder");
        defaults.put("preset.solo.display", "Solo");
        defaults.put("preset.doubles.display", "Doubles");
        defaults.put("preset.triples.display", "Triples");
        defaults.put("preset.monotype.display", "Monotype");
        defaults.put("preset.custom.desc", "Editable ladder rules.");
        defaults.put("preset.solo.desc", "1v1 individual battles.");
        defaults.put("preset.doubles.desc", "2v2 double battles.");
        defaults.put("preset.triples.desc", "3v3 triple battles.");
        defaults.put("preset.monotype.desc", "Battles where the team must share a type.");
        defaults.put("preset.tier.solo", "Solo");
        defaults.put("preset.tier.doubles", "Doubles");
        defaults.put("preset.tier.triples", "Triples");
        defaults.put("preset.tier.monotype", "Monotype");

        defaults.put("hud.edit_mode.hint", "Edit Mode (Click outside to exit)");
        defaults.put("hud.timer.match_time", "Match Time");
        defaults.put("hud.timer.action_time", "Action Time");

        defaults.put("gui.battle.lead.title", "<bold>LEAD SELECTION</bold>");
        defaults.put("gui.battle.lead.confirmed", "<green>Confirmed</green>");
        defaults.put("gui.battle.lead.confirm_leads", "CONFIRM LEADS");
        defaults.put("gui.battle.transition.title", "<bold>! BATTLE !</bold>");
        defaults.put("gui.battle.transition.subtitle", "<yellow>Select your lead Pokemon!</yellow>");
        defaults.put("gui.battle.transition.vs", "<gray>vs</gray>");
        defaults.put("gui.battle.transition.you", "<green>(You)</green>");
        defaults.put("gui.battle.transition.opponent", "<red>(Opponent)</red>");
        defaults.put("gui.battle.transition.unknown_pokemon", "<dark_gray>???</dark_gray>");
        defaults.put("gui.battle.transition.level_tag", "<yellow>Lv %d</yellow>");
        defaults.put("gui.battle.transition.tooltip.level", "<gold>%s</gold>  <gray>Lv.%d</gray>");
        defaults.put("gui.battle.transition.tooltip.ability", "<gray>Ability:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.tooltip.nature", "<gray>Nature:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.tooltip.moves", "<gray>Moves:</gray>");
        defaults.put("gui.battle.transition.tooltip.move_entry", "  <white>%s</white>");
        defaults.put("gui.battle.transition.timer", "<gray>Time to select:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.timer.starting", "<green>Starting...</green>");
        defaults.put("gui.battle.transition.timer.sec", "%ds");

        defaults.put("gui.postmatch.title", "<bold>Match Results</bold>");
        defaults.put("gui.postmatch.close", "<red>✖</red>  Close");
        defaults.put("gui.postmatch.mode.ranked", "<gold>★  Ranked</gold>");
        defaults.put("gui.postmatch.mode.casual", "<aqua>◆  Casual</aqua>");
        defaults.put("gui.postmatch.result.victory", "<green><bold>VICTORY!</bold></green>");
        defaults.put("gui.postmatch.result.defeat", "<red><bold>DEFEAT</bold></red>");
        defaults.put("gui.postmatch.vs", "<gray>vs</gray>  <white>%s</white>");
        defaults.put("gui.postmatch.stats.record", "Record");
        defaults.put("gui.postmatch.stats.streak", "Streak");
        defaults.put("gui.postmatch.stats.rank", "Rank");
        defaults.put("gui.postmatch.stats.rank_format", "<gray>#</gray>%d <dark_gray>/ %d</dark_gray>");
        defaults.put("gui.postmatch.stats.rank_empty", "<dark_gray>--</dark_gray>");
        defaults.put("gui.postmatch.elo.casual_notice", "<dark_gray>Casual match — no Elo change</dark_gray>");
        defaults.put("gui.postmatch.elo.delta_format", "%s  <white>%s</white>  <gray>Elo</gray>");
        // These mirror the stats.rank.* entries under separate keys. Editing one set in the file
        // does not change the other.
        defaults.put("gui.postmatch.tier.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        defaults.put("gui.postmatch.tier.cherish", "<red><bold>Cherish Ball</bold></red>");
        defaults.put("gui.postmatch.tier.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        defaults.put("gui.postmatch.tier.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        defaults.put("gui.postmatch.tier.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        defaults.put("gui.postmatch.tier.great", "<blue><bold>Great Ball</bold></blue>");
        defaults.put("gui.postmatch.tier.premier", "<white><bold>Premier Ball</bold></white>");
        defaults.put("gui.postmatch.tier.poke", "<red>Poke Ball</red>");

        // Creates the cobblemon_battlehub/langs folders if needed so the save() calls below can
        // open the file. The boolean result is ignored; if creation fails, save() reports the
        // error itself.
        LANG_FILE.getParentFile().mkdirs();

        if (LANG_FILE.exists()) {
            try (FileReader reader = new FileReader(LANG_FILE)) {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                // An empty file makes Gson return null, which is handled by the else branch.
                // Syntax errors throw and reach the catch below.
                Map<String, String> loaded = GSON.fromJson(reader, type);

                if (loaded != null) {
                    boolean fileNeedsUpdate = false;
                    // Only keys missing from the file are added, so edited values and extra keys
                    // not in the defaults survive. For example, a file lacking just
                    // "hud.timer.action_time" gains that one entry, and everything else stays as
                    // written.
                    for (Map.Entry<String, String> entry : defaults.entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            fileNeedsUpdate = true;
                        }
                    }
                    langMap = loaded;
                    // The file is rewritten only when a default was actually added, so an
                    // up-to-date file is left byte-for-byte as the user saved it.
                    if (fileNeedsUpdate) save();
                } else {
                    // The null-result case: the file had no usable content, so it is overwritten
                    // with the full default set.
                    langMap = defaults;
                    save();
                }
            } catch (Exception e) {
                // A broken file is not overwritten here; only memory falls back to defaults. The
                // file therefore stays on disk as it was until it is corrected.
                e.printStackTrace();
                langMap = defaults;
            }
        } else {
            // First run: no file exists, so the full default set is written out.
            langMap = defaults;
            save();
        }
    }

    /**
     * Overwrites LANG_FILE with whatever langMap currently holds. This can be a merged map or the
     * defaults. FileWriter and the FileReader in load() both use the default charset, so accented
     * text is read back with the encoding it was written in.
     */
    private static void save() {
        try (FileWriter writer = new FileWriter(LANG_FILE)) {
            GSON.toJson(langMap, writer);
        } catch (Exception e) {
            // Write failures are only printed. The in-memory map stays in use, so messages keep
            // working even if the file could not be written.
            e.printStackTrace();
        }
    }
}
