/*
 * Holds text templates keyed by strings and turns them into plain strings, formatted strings,
 * JSON, game text objects or §-coded legacy strings. The map starts as the built-in defaults.
 * load() then replaces it with the config file's contents, merges in any missing default keys, and
 * rewrites the file when keys were added. updateFromServer() can later swap in a whole map
 * received as JSON, such as the output of getAsJson(). Every lookup goes through get(key), and the
 * formatting getters substitute String.format values first and parse MiniMessage tags second.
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
 * Holds only static members and is used without creating instances; all lookups share the one
 * langMap field.
 */
public class GuiLangConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Resolved once, when the class loads, from Fabric's config directory. load() creates the
     * langs and cobblemon_battlehub folders above it before reading or writing.
     */
    private static final File LANG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/langs/lang.json");
    /**
     * Starts filled with defaults so lookups work before load() runs. load() and
     * updateFromServer() replace it as a whole and never edit it in place.
     */
    private static Map<String, String> langMap = createDefaults();

    /**
     * An unknown key falls back to the key itself, e.g. get("gui.missing") returns "gui.missing",
     * so a mistyped key shows up on screen instead of failing. A call with only a key binds to
     * this overload, not the varargs one.
     */
    public static String get(String key) {
        return langMap.getOrDefault(key, key);
    }

    /**
     * Fills String.format placeholders in the looked-up template, e.g. get("gui.spectate.turn", 5)
     * gives "TURN 5".
     */
    public static String get(String key, Object... args) {
        String rawString = get(key);
        // With an empty argument array the template is returned untouched, so a literal % in it is
        // never read as a placeholder.
        if (args.length > 0) {
            try {
                // String.format ignores extra arguments, so a missing key, which has no
                // placeholders, still comes back as the key text.
                return String.format(rawString, args);
            } catch (Exception e) {
                // A mismatch, such as a String for %d or too few arguments, throws here; the raw
                // template is returned instead, e.g. "TURN %d" for get("gui.spectate.turn", "x").
                return rawString;
            }
        }
        return rawString;
    }

    public static String getAsJson() {
        // Serializes the active map with the same Gson settings, whether it came from the
        // defaults, the file or the server. The result has exactly the shape updateFromServer()
        // reads back.
        return GSON.toJson(langMap);
    }

    // Replaces the active language map with one received as JSON; empty or invalid maps are ignored
    public static void updateFromServer(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which a
            // plain Map.class would lose at runtime.
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> loaded = GSON.fromJson(json, type);
            if (loaded != null && !loaded.isEmpty()) {
                // The received map is not merged with defaults, so keys it lacks resolve to the
                // key text. Nothing is written to lang.json.
                langMap = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are substituted first, then the result is parsed as MiniMessage into an Adventure
     * Component. That Component is serialized to Adventure's JSON text form, and the JSON is
     * passed with server.method_30611() to class_2561.class_2562.method_10877. The server is used
     * only in that last call.
     */
    public static class_2561 getAsText(MinecraftServer server, String key, Object... args) {
        String rawString = get(key);

        if (args.length > 0) {
            // Unlike get(key, args), a formatting failure is dropped silently and the unformatted
            // template is parsed, so placeholders such as %d stay visible in the result.
            try { rawString = String.format(rawString, args); } catch (Exception e) {}
        }

        // No catch surrounds parsing, serializing or the final call, so any exception thrown in
        // these steps reaches the caller.
        Component adventureComponent = MiniMessage.miniMessage().deserialize(rawString);
        String json = GsonComponentSerializer.gson().serialize(adventureComponent);

        return class_2561.class_2562.method_10877(json, server.method_30611());
    }

    /**
     * Produces a string with § formatting codes. Values are substituted, existing § or & codes are
     * removed, MiniMessage tags are parsed, and the Component is written back out with § codes,
     * e.g. "<red>DEFEAT</red>" becomes "§cDEFEAT".
     */
    public static String getLegacy(String key, Object... args) {
        String rawString = get(key);

        if (args.length > 0) {
            try { rawString = String.format(rawString, args); } catch (Exception e) {}
        }

        // Removes a § or & followed by one of 0-9, a-f, k-o, r or x, e.g. "&lHi §cthere" becomes
        // "Hi there". Uppercase letters after the sign are not matched. After this step the
        // output's codes come only from the tags.
        String cleanString = rawString.replaceAll("[§&][0-9a-fk-orx]", "");

        try {
            Component componente = MiniMessage.miniMessage().deserialize(cleanString);
            // legacySection() writes codes with the § sign, never &, whatever sign the removed
            // codes used.
            return LegacyComponentSerializer.legacySection().serialize(componente);
        } catch(Exception e) {
            // If parsing or serializing throws, the stripped string is returned with its
            // MiniMessage tags left in as plain text.
            return cleanString;
        }
    }

    /**
     * Reads lang.json into the active map and merges in the defaults. The parent folders are
     * created first because the save() calls below open a FileWriter, which does not create
     * folders.
     */
    public static void load() {
        LANG_FILE.getParentFile().mkdirs();

        if (LANG_FILE.exists()) {
            try (FileReader reader = new FileReader(LANG_FILE)) {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                // An empty file makes Gson return null. Invalid JSON throws and lands in the catch
                // below.
                Map<String, String> loaded = GSON.fromJson(reader, type);
                if (loaded != null) {
                    boolean fileNeedsUpdate = false;
                    Map<String, String> defaults = createDefaults();

                    // Adds only the default keys the file lacks. Values already in the file,
                    // edited ones included, are kept, and keys not among the defaults stay in the
                    // map too. For example, a file missing only gui.chat.no_messages gains that
                    // one entry with "No messages..." and sets fileNeedsUpdate.
                    for (Map.Entry<String, String> entry : defaults.entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            fileNeedsUpdate = true;
                        }
                    }

                    // Assigned before save() because save() writes whatever langMap holds; in the
                    // reverse order the file would be rewritten with the old map.
                    langMap = loaded;

                    // The file is rewritten only when a key was added, so an up-to-date file keeps
                    // its exact layout.
                    if (fileNeedsUpdate) {
                        save();
                    }
                } else {
                    // Reached for an empty file. langMap is not replaced here, so save() writes
                    // the map already in use: the defaults, unless updateFromServer() ran earlier.
                    save();
                }
            } catch (Exception e) {
                // A file that fails to parse is left on disk as it is, so its edits are not lost;
                // the defaults stay in use for this run.
                e.printStackTrace();
            }
        } else {
            // When no file exists, the current map, normally the defaults, is written to create
            // lang.json for editing.
            save();
        }
    }

    private static void save() {
        // FileWriter truncates and rewrites the whole file. An I/O error is only printed, so the
        // in-memory map stays in use whether or not the write succeeded.
        try (FileWriter writer = new FileWriter(LANG_FILE)) {
            GSON.toJson(langMap, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new LinkedHashMap on each call, so callers may change it freely, and its insertion
     * order becomes the key order of a freshly written lang.json. Argument types must fit each
     * template's placeholders, since get(key, args) falls back to the raw template on a mismatch.
     */
    private static Map<String, String> createDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("gui.play.tab.ranked", "<bold>RANKED</bold>");
        defaults.put("gui.play.tab.casual", "<bold>CASUAL</bold>");
        defaults.put("gui.play.tab.custom", "<bold>CUSTOM</bold>");

        // Takes one integer, e.g. 3 gives "<gray>👥 3 player(s) searching for match</gray>" before
        // tag parsing.
        defaults.put("gui.play.queue.players", "<gray>👥 %d player(s) searching for match</gray>");
        defaults.put("gui.play.format.title", "FORMAT");
        defaults.put("gui.play.format.singles", "SINGLES");
        defaults.put("gui.play.format.doubles", "DOUBLES");
        defaults.put("gui.play.format.triples", "TRIPLES");
        defaults.put("gui.play.format.monotype", "MONOTYPE");

        defaults.put("gui.play.subformat.1v1", "1 VS 1");
        defaults.put("gui.play.subformat.2v2", "2 VS 2");
        defaults.put("gui.play.subformat.3v3", "3 VS 3");

        defaults.put("gui.play.level.50", "LV. 50");
        defaults.put("gui.play.level.100", "LV. 100");

        defaults.put("gui.play.input.opponent", "Opponent Nickname");

        defaults.put("gui.play.button.rules", "⚙ RULES");
        defaults.put("gui.play.button.cancel", "<white>CANCEL QUEUE</white>");
        defaults.put("gui.play.button.challenge", "SEND CHALLENGE");
        defaults.put("gui.play.button.start", "<white>START BATTLE</white>");

        defaults.put("gui.play.gimmick.title", "<bold>BATTLE RULES</bold>");
        defaults.put("gui.play.gimmick.mega", "Mega Evolution");
        defaults.put("gui.play.gimmick.zmove", "Z-Move");
        defaults.put("gui.play.gimmick.dynamax", "Dynamax");
        defaults.put("gui.play.gimmick.terastal", "Terastal");
        defaults.put("gui.play.gimmick.save", "<white>SAVE CONFIG</white>");
        defaults.put("gui.play.gimmick.on", "<white>ON</white>");
        defaults.put("gui.play.gimmick.off", "<white>OFF</white>");

        defaults.put("gui.play.duel.title", "<red><bold>CHALLENGE RECEIVED!</bold></red>");
        // %s accepts any argument through toString(), so this template cannot fail on type. %d
        // templates such as the next one need an integer type.
        defaults.put("gui.play.duel.desc", "<gray>Player <yellow>%s</yellow> challenged you to a duel!</gray>");
        defaults.put("gui.play.duel.expire", "<red>Invitation expires in %ds</red>");
        defaults.put("gui.play.duel.accept", "<white>ACCEPT</white>");
        defaults.put("gui.play.duel.decline", "<white>DECLINE</white>");

        defaults.put("gui.play.error.no_nick", "<white>⚠ Enter opponent's nickname!</white>");
        // Takes one integer, e.g. 4 gives "⚠ Need 6 Pokémon in party (4/6)" inside the white tag.
        defaults.put("gui.play.error.party_size", "<white>⚠ Need 6 Pokémon in party (%d/6)</white>");
        defaults.put("gui.play.error.monotype", "<white>⚠ Monotype: all must share a common type</white>");
        defaults.put("gui.play.error.duplicate_poke", "<white>⚠ Duplicate Pokémon: %s</white>");
        defaults.put("gui.play.error.duplicate_item", "<white>⚠ Duplicate Item: %s</white>");
        defaults.put("gui.play.error.fainted", "<white>⚠ All Pokémon are fainted.</white>");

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
        defaults.put("gui.tournaments.enrolled", "<gray>Enrolled:</gray> <white>%d / %d</white>");
        defaults.put("gui.tournaments.register", "REGISTER");
        defaults.put("gui.tournaments.registered", "<green>✔ YOU ARE REGISTERED</green>");
        defaults.put("gui.tournaments.unregister", "<red>CANCEL REGISTRATION</red>");
        defaults.put("gui.tournaments.soon", "<gray>COMING SOON</gray>");

        defaults.put("gui.tournaments.players_title", "<bold>REGISTERED PLAYERS</bold>");
        defaults.put("gui.tournaments.players_empty", "<gray>No players on the list yet.</gray>");
        // Takes an integer and two strings with nothing between the strings. For example, (2,
        // "Player1", " <yellow>(You)</yellow>") gives "<gray>#2  <white>Player1
        // <yellow>(You)</yellow></white></gray>". The value of gui.tournaments.player_you below
        // starts with its own space for this reason.
        defaults.put("gui.tournaments.player_entry", "<gray>#%d  <white>%s%s</white></gray>");
        defaults.put("gui.tournaments.player_you", " <yellow>(You)</yellow>");

        defaults.put("gui.tournaments.announcements.title", "<bold>NEWS BOARD</bold>");
        defaults.put("gui.tournaments.announcements.empty", "<gray>No news at the moment.</gray>");

        defaults.put("gui.tournaments.prep.final", "<gold><bold>GRAND FINAL</bold></gold>");
        defaults.put("gui.tournaments.prep.phase", "<aqua><bold>PHASE %s</bold></aqua>");
        defaults.put("gui.tournaments.prep.title", "<bold>PREPARATION PHASE - %s</bold>");
        defaults.put("gui.tournaments.prep.time", "<gray>Time Left:</gray> <white>%s</white>");

        defaults.put("gui.tournaments.tooltip.pokemon", "<gold>%s</gold>");
        defaults.put("gui.tournaments.tooltip.level", "<white>Level: <white>%d</white></white>");

        defaults.put("gui.tournaments.ready.waiting", "<yellow>✔ WAITING FOR OPPONENT</yellow>");
        defaults.put("gui.tournaments.ready.min_pokemon", "<red>Min. 6 Pokémon</red>");
        defaults.put("gui.tournaments.ready.button", "<white><bold>I'M READY!</bold></white>");
        defaults.put("gui.tournaments.ready.count", "<gray>Ready Players:</gray> <white>%d/2</white>");

        defaults.put("gui.tournaments.error.title", "<red><bold>⚠ INVALID TEAM</bold></red>");
        defaults.put("gui.tournaments.error.ok", "<gray>GOT IT</gray>");

        defaults.put("gui.tournaments.unregister.title", "<red><bold>Warning!</bold></red>");
        defaults.put("gui.tournaments.unregister.desc", "<gray>Are you sure you want to leave?</gray>");
        defaults.put("gui.tournaments.unregister.yes", "<green>YES</green>");
        defaults.put("gui.tournaments.unregister.no", "<red>NO</red>");

        defaults.put("gui.spectate.title", "<bold>SPECTATE BATTLES</bold>");
        defaults.put("gui.spectate.subtitle", "<gray>%d live battle(s) right now</gray>");
        defaults.put("gui.spectate.random", "RANDOM");
        defaults.put("gui.spectate.empty", "<gray>No active battles at the moment.</gray>");
        defaults.put("gui.spectate.turn", "TURN %d");
        defaults.put("gui.spectate.vs", "vs");
        defaults.put("gui.spectate.watch", "WATCH");

        defaults.put("gui.spectate.footer.ranked", "%s <gray>-</gray> <gold>Ranked</gold>");
        defaults.put("gui.spectate.footer.casual", "%s <gray>-</gray> <aqua>Casual</aqua>");
        defaults.put("gui.spectate.footer.custom", "%s <gray>-</gray> <aqua>Custom</aqua>");
        defaults.put("gui.spectate.footer.tournament", "%s <gray>-</gray> <aqua>Tournament</aqua>");

        defaults.put("gui.profile.visitor.title", "<bold>PROFILE OF %s</bold>");
        defaults.put("gui.profile.visitor.unknown", "Unknown Player");

        defaults.put("gui.profile.favorite.none", "<gray>None</gray>");
        defaults.put("gui.profile.favorite", "<yellow>★ %s</yellow>");
        defaults.put("gui.profile.max_elo", "<gray>Peak Elo:</gray> <white>%d</white> <dark_gray>(%s)</dark_gray>");

        defaults.put("gui.profile.badge.days", "DAYS");
        defaults.put("gui.profile.badge.honor", "HONOR");

        defaults.put("gui.profile.stats.matches", "MATCHES");
        defaults.put("gui.profile.stats.wins", "WINS");
        defaults.put("gui.profile.stats.winrate", "WIN RATE");
        defaults.put("gui.profile.stats.turns", "AVG TURNS");
        defaults.put("gui.profile.stats.quits", "QUITS");

        defaults.put("gui.profile.section.ranked", "<bold>⚔ ELO BY FORMAT - RANKED</bold>");
        defaults.put("gui.profile.section.casual", "<bold>🎮 CASUAL TRACKER</bold>");
        defaults.put("gui.profile.section.monotype", "<bold>✨ MONOTYPE MASTERY</bold>");

        defaults.put("gui.profile.format.singles", "Singles");
        defaults.put("gui.profile.format.doubles", "Doubles");
        defaults.put("gui.profile.format.triples", "Triples");

        defaults.put("gui.profile.card.matches", "MATCHES");
        defaults.put("gui.profile.card.winrate", "WIN RATE");
        defaults.put("gui.profile.card.progress", "%d / %d");
        defaults.put("gui.profile.card.streak", "<gray>Streak:</gray> <white>%s</white>");

        defaults.put("gui.profile.casual.wins", "Wins");
        defaults.put("gui.profile.casual.win_prefix", "w %d");

        defaults.put("gui.profile.type.normal", "Normal");
        defaults.put("gui.profile.type.fire", "Fire");
        defaults.put("gui.profile.type.water", "Water");
        defaults.put("gui.profile.type.grass", "Grass");
        defaults.put("gui.profile.type.electric", "Electric");
        defaults.put("gui.profile.type.ice", "Ice");
        defaults.put("gui.profile.type.fighting", "Fighting");
        defaults.put("gui.profile.type.poison", "Poison");
        defaults.put("gui.profile.type.ground", "Ground");
        defaults.put("gui.profile.type.flying", "Flying");
        defaults.put("gui.profile.type.psychic", "Psychic");
        defaults.put("gui.profile.type.bug", "Bug");
        defaults.put("gui.profile.type.rock", "Rock");
        defaults.put("gui.profile.type.ghost", "Ghost");
        defaults.put("gui.profile.type.dragon", "Dragon");
        defaults.put("gui.profile.type.dark", "Dark");
        defaults.put("gui.profile.type.steel", "Steel");
        defaults.put("gui.profile.type.fairy", "Fairy");

        defaults.put("gui.profile.monotype.wins", "%dW");

        defaults.put("gui.leaderboard.title", "<bold>RANKED LEADERBOARD</bold>");
        defaults.put("gui.leaderboard.subtitle", "<gray>Top 100 - %s</gray>");
        defaults.put("gui.leaderboard.format.singles", "SINGLES");
        defaults.put("gui.leaderboard.format.doubles", "DOUBLES");
        defaults.put("gui.leaderboard.format.triples", "TRIPLES");
        defaults.put("gui.leaderboard.header.rank", "#");
        defaults.put("gui.leaderboard.header.player", "PLAYER");
        defaults.put("gui.leaderboard.header.points", "POINTS");
        defaults.put("gui.leaderboard.header.winrate", "WIN RATE");
        defaults.put("gui.leaderboard.position", "#%d");
        defaults.put("gui.leaderboard.profile_button", "PROFILE");
        defaults.put("gui.leaderboard.empty", "<gray>No matches recorded yet.</gray>");

        defaults.put("gui.history.title", "<bold>MATCH HISTORY</bold>");
        defaults.put("gui.history.empty", "<gray>You haven't fought any battles yet.</gray>");
        defaults.put("gui.history.victory", "<green>VICTORY</green>");
        defaults.put("gui.history.defeat", "<red>DEFEAT</red>");
        defaults.put("gui.history.versus", "<gray>vs</gray>");

        defaults.put("gui.history.details.title", "<bold>BATTLE DETAILS</bold>");
        defaults.put("gui.history.details.own_team", "YOUR TEAM:");
        defaults.put("gui.history.details.opponent_team", "OPPONENT'S TEAM:");
        defaults.put("gui.history.details.profile_button", "VIEW");

        defaults.put("gui.history.tooltip.level", "<yellow>%s</yellow> <gray>(Lv. %d)</gray>");
        // Ends in a space and has no placeholder, so any value must be appended by the caller. The
        // same holds for the other label templates below that end in "</gray> ".
        defaults.put("gui.history.tooltip.item", "<gray>Item:</gray> ");
        defaults.put("gui.history.tooltip.item.none", "<gray>Item:</gray> <dark_gray>None</dark_gray>");
        defaults.put("gui.history.tooltip.ability", "<gray>Ability:</gray> ");
        defaults.put("gui.history.tooltip.nature", "<gray>Nature:</gray> ");
        defaults.put("gui.history.tooltip.moves", "<gray>Moves:</gray>");

        defaults.put("gui.play.tooltip.item", "<gray>Item:</gray> ");
        defaults.put("gui.play.tooltip.item.none", "<gray>Item:</gray> <dark_gray>None</dark_gray>");
        defaults.put("gui.play.tooltip.ability", "<gray>Ability:</gray> ");
        defaults.put("gui.play.tooltip.nature", "<gray>Nature:</gray> ");
        defaults.put("gui.play.tooltip.moves", "<gray>Moves:</gray>");

        defaults.put("gui.missions.title", "<bold>QUEST BOARD</bold>");
        defaults.put("gui.missions.group.daily", "<bold>DAILY QUESTS</bold>");
        defaults.put("gui.missions.group.weekly", "<bold>WEEKLY QUESTS</bold>");
        defaults.put("gui.missions.group.permanent", "<bold>PERMANENT QUESTS</bold>");
        defaults.put("gui.missions.empty", "<gray>No quests available at the moment.</gray>");
        defaults.put("gui.missions.progress", "%d / %d");
        defaults.put("gui.missions.tooltip.claim", "<green>✔ Click to claim reward!</green>");
        defaults.put("gui.missions.timer.prefix", "<gray>Reset:</gray> <white>%s</white>");
        defaults.put("gui.missions.timer.now", "<green>Now!</green>");
        defaults.put("gui.missions.timer.days_hours", "%sd %sh");
        defaults.put("gui.missions.timer.hours_mins", "%sh %sm");
        defaults.put("gui.missions.timer.mins", "%sm");

        defaults.put("gui.shop.title", "<bold>BATTLEHUB SHOP</bold>");
        defaults.put("gui.shop.subtitle", "<gray>Exclusive Cosmetics, Skins, and Bundles!</gray>");
        defaults.put("gui.shop.featured.bundle", "<gold>FEATURED BUNDLE</gold>");
        defaults.put("gui.shop.featured.item", "<gold>FEATURED ITEM</gold>");
        defaults.put("gui.shop.catalog", "📦 GENERAL CATALOG");
        defaults.put("gui.shop.rotation", "⭐ DAILY ROTATION");
        defaults.put("gui.shop.updating", "<yellow>Updating...</yellow>");
        // %02d pads to two digits, e.g. (5, 7, 9) gives "05h 07m 09s" inside the white tag. It
        // needs exactly three integer arguments.
        defaults.put("gui.shop.updates_in", "<gray>Updates in:</gray> <white>%02dh %02dm %02ds</white>");
        defaults.put("gui.shop.loading", "<gray>Loading resources...</gray>");
        defaults.put("gui.shop.sold_out", "<red>SOLD OUT</red>");
        defaults.put("gui.shop.buy", "BUY NOW");
        defaults.put("gui.shop.tooltip.includes", "<gray>This bundle includes:</gray>");

        defaults.put("gui.sidebar.play", "PLAY");
        defaults.put("gui.sidebar.tournaments", "TOURNAMENTS");
        defaults.put("gui.sidebar.spectate", "SPECTATE");
        defaults.put("gui.sidebar.profile", "PROFILE");
        defaults.put("gui.sidebar.ranking", "RANKING");
        defaults.put("gui.sidebar.history", "HISTORY");
        defaults.put("gui.sidebar.missions", "MISSIONS");
        defaults.put("gui.sidebar.shop", "SHOP");

        defaults.put("gui.announcements.tab", "📢 NEWS");
        defaults.put("gui.announcements.title", "<bold>NEWS BOARD</bold>");

        defaults.put("gui.clientstate.none", "<gray>None</gray>");
        defaults.put("gui.clientstate.beginner", "<gray>Beginner</gray>");
        defaults.put("gui.clientstate.na", "<dark_gray>N/A</dark_gray>");

        defaults.put("gui.partypreview.level_short", "<white>Lv %d</white>");
        defaults.put("gui.partypreview.level", "<white>Level:</white> <white>%d</white>");
        defaults.put("gui.partypreview.nature", "<gray>Nature:</gray> ");
        defaults.put("gui.partypreview.nature_delta", " <dark_gray>(%s)</dark_gray>");
        defaults.put("gui.partypreview.ability", "<gray>Ability:</gray> ");
        defaults.put("gui.partypreview.held_item", "<gray>Item:</gray> ");
        defaults.put("gui.partypreview.shiny", "<yellow>★ Shiny</yellow>");
        defaults.put("gui.partypreview.moves", "<gray>Moves:</gray>");
        // Leaves <white> unclosed, so text joined after it before parsing takes the white style.
        // MiniMessage closes open tags at the end of input.
        defaults.put("gui.partypreview.move_prefix", "<dark_gray>- </dark_gray><white>");

        defaults.put("gui.profile.tier.master", "<light_purple>Master Ball</light_purple>");
        defaults.put("gui.profile.tier.cherish", "<red>Cherish Ball</red>");
        defaults.put("gui.profile.tier.luxury", "<gold>Luxury Ball</gold>");
        defaults.put("gui.profile.tier.quick", "<aqua>Quick Ball</aqua>");
        defaults.put("gui.profile.tier.ultra", "<yellow>Ultra Ball</yellow>");
        defaults.put("gui.profile.tier.great", "<blue>Great Ball</blue>");
        defaults.put("gui.profile.tier.premier", "<white>Premier Ball</white>");
        defaults.put("gui.profile.tier.poke", "<red>Poke Ball</red>");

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
        // Takes one integer, e.g. 30 gives "30s".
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
        // Takes two integers, e.g. (4, 120) gives "<gray>#</gray>4 <dark_gray>/ 120</dark_gray>".
        defaults.put("gui.postmatch.stats.rank_format", "<gray>#</gray>%d <dark_gray>/ %d</dark_gray>");
        defaults.put("gui.postmatch.stats.rank_empty", "<dark_gray>--</dark_gray>");
        defaults.put("gui.postmatch.elo.casual_notice", "<dark_gray>Casual match — no Elo change</dark_gray>");
        // Takes two strings. Both are inserted as given, so any styling must already be in the
        // arguments as MiniMessage tags.
        defaults.put("gui.postmatch.elo.delta_format", "%s  <white>%s</white>  <gray>Elo</gray>");

        defaults.put("gui.postmatch.tier.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        defaults.put("gui.postmatch.tier.cherish", "<red><bold>Cherish Ball</bold></red>");
        defaults.put("gui.postmatch.tier.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        defaults.put("gui.postmatch.tier.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        defaults.put("gui.postmatch.tier.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        defaults.put("gui.postmatch.tier.great", "<blue><bold>Great Ball</bold></blue>");
        defaults.put("gui.postmatch.tier.premier", "<white><bold>Premier Ball</bold></white>");
        defaults.put("gui.postmatch.tier.poke", "<red>Poke Ball</red>");

        defaults.put("gui.queuestatus.quick", "<aqua>Casual</aqua>");
        defaults.put("gui.queuestatus.default_ladder", "Default Ladder");
        defaults.put("gui.queuestatus.default_rules", "Standard Rules");
        defaults.put("gui.queuestatus.match_found", "<green><bold>MATCH FOUND!</bold></green>");
        defaults.put("gui.queuestatus.searching.ranked", "<gold>Searching Ranked Match...</gold>");
        defaults.put("gui.queuestatus.searching.casual", "<aqua>Searching Casual Match...</aqua>");
        defaults.put("gui.queuestatus.vs", "<gray>vs</gray> <white>%s</white>");
        defaults.put("gui.queuestatus.starting", "<green>Starting in %d...</green>");
        defaults.put("gui.queuestatus.team", "Team of %d");
        defaults.put("gui.queuestatus.mode", "%s <gray>-</gray> %s");
        defaults.put("gui.queuestatus.status_time", "<gray>Searching...</gray> <white>%s</white>");
        defaults.put("gui.queuestatus.status", "<gray>Searching...</gray>");
        defaults.put("gui.queuestatus.ranked", "<gold>Ranked</gold>");
        defaults.put("gui.queuestatus.queue", "Queue");
        defaults.put("gui.queuestatus.open", "Open Level");
        defaults.put("gui.queuestatus.level_short", "Lv. %s");

        defaults.put("gui.renderer.badge.unranked", "<dark_gray>Unranked</dark_gray>");

        // --- LOGS E FEEDBACKS DO LOJISTA ---
        defaults.put("shop.log.loaded", "[BattleHUB] Shop module successfully loaded with %d active products.");
        // This entry and the shop entries after it, up to shop.rotation.log.spinning, carry no
        // MiniMessage tags, so parsing leaves their text as written. The square brackets are plain
        // characters, not tags.
        defaults.put("shop.log.debug_cmd", "[BattleHUB DEBUG] Executing backend purchase payload: /%s");
        defaults.put("shop.feedback.not_found", "Product not found in the catalog.");
        defaults.put("shop.feedback.limit_reached", "You have reached the maximum purchase!");
        defaults.put("shop.feedback.no_balance", "Insufficient balance!");
        defaults.put("shop.feedback.success", "successfully!");
        defaults.put("shop.rotation.log.spinning", "[BattleHUB] Executing Daily Pokémon Shop Rotation algorithm...");
        defaults.put("shop.rotation.tag.shiny", "<yellow>(Shiny)</yellow> ");
        // Contains a literal newline between its two lines and takes a string, then an integer.
        defaults.put("shop.rotation.desc.rarity", "Rarity: %s\nPerfect IVs: %d");

        // Takes two strings. The first follows the gray prefix, and the second sits after
        // "Reward:" inside the white tag.
        defaults.put("quest.notice.completed", "<green><bold>[BattleHUB] ✔ Mission Completed!</bold></green> <gray>%s <dark_gray>|</dark_gray> Reward: <white>%s</white> <dark_gray>|</dark_gray> Use <white>/battlehub</white> to claim.</gray>");
        defaults.put("quest.notice.claimed", "<green><bold>[BattleHUB] ✔ Reward Claimed!</bold></green> <gray>%s <dark_gray>→ </dark_gray><white>%s</white></gray>");

        defaults.put("quest.type.play_matches", "Play Matches");
        defaults.put("quest.type.win_matches", "Win Matches");
        defaults.put("quest.type.win_ranked", "Win Ranked Matches");
        defaults.put("quest.type.win_streak", "Achieve Win Streak");
        defaults.put("quest.type.play_ranked", "Play Ranked Matches");
        defaults.put("quest.type.play_casual", "Play Casual Matches");
        defaults.put("quest.type.use_type", "Deploy Pokémon Type");
        defaults.put("quest.type.win_with_alive", "Win With Survivors");
        defaults.put("quest.type.win_fast", "Fast Victory");
        defaults.put("quest.type.play_long", "Endurance Battle");
        defaults.put("quest.type.win_by_forfeit", "Win By Opponent Forfeit");
        defaults.put("quest.type.play_no_forfeit", "Honorable Fighter");
        defaults.put("quest.type.play_monotype", "Play Monotype");
        defaults.put("quest.type.knockout_total", "Total Knockouts");
        defaults.put("quest.type.master_monotype", "Monotype Mastery");

        defaults.put("gui.play.stat.atk", "Atk");
        defaults.put("gui.play.stat.def", "Def");
        defaults.put("gui.play.stat.spatk", "SpA");
        defaults.put("gui.play.stat.spdef", "SpD");
        defaults.put("gui.play.stat.speed", "Spe");
        defaults.put("gui.play.stat.hp", "HP");

        defaults.put("announcements.log.sync_success", "[BattleHUB] Announcements synchronized with the server network. Current version: %d");
        defaults.put("announcements.log.sync_error", "[BattleHUB] Critical error synchronizing announcements from the network!");
        defaults.put("announcements.log.loading", "[BattleHUB] Initializing Announcements module...");
        defaults.put("gui.announcements.error.load", "<red>⚠ Error loading local announcements data.</red>");

        defaults.put("gui.play.camera.button", "<gray>📷 Camera</gray>");
        defaults.put("gui.play.camera.title", "<gold>Cinematic Mode</gold>");
        defaults.put("gui.play.camera.cinematic", "Enable Cinematic");
        defaults.put("gui.play.camera.style_prefix", "Style:");
        defaults.put("gui.play.camera.style.orbit", "<aqua>Circular Orbit</aqua>");
        defaults.put("gui.play.camera.style.focus", "<aqua>Action Focus</aqua>");
        defaults.put("gui.play.camera.save", "<white>Save</white>");
        defaults.put("gui.chat.input.placeholder", "Type your message here...");
        defaults.put("gui.chat.no_messages", "No messages...");
        // Adding a put() above is enough for existing lang.json files to gain the key, since
        // load() appends each default key a file lacks and then rewrites the file.
        return defaults;
    }
}
