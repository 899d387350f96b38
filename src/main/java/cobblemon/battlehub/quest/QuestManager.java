/*
 * Holds quest definitions loaded at server start and caches each player's progress in memory,
 * keyed by UUID, writing it back to a JSON file after each change. Every public entry point goes
 * through load first, which starts a new daily or weekly period when the old one has run out, so
 * counting and display always use the current period. onMatchEnd adds each quest's gain and marks
 * completions, claimReward runs the commands of a completed and unclaimed quest, and both end by
 * sending the whole state to the client through sync.
 */
package cobblemon.battlehub.quest;

import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.shop.ShopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Daily, weekly and permanent quests per player. Definitions come from quests.json; each player's
 * progress is a small JSON file under quest_data, loaded on first access and dropped on disconnect.
 */
public final class QuestManager {

    /**
     * The single instance owns the config and the player cache, so all callers share one view of
     * progress.
     */
    private static final QuestManager INSTANCE = new QuestManager();
    /**
     * 86,400,000 ms is 24 hours; WEEK_MS is seven of these, 604,800,000 ms.
     */
    static final long DAY_MS = 86_400_000L;
    private static final long WEEK_MS = 7 * DAY_MS;

    /** Time source of the refresh periods; tests move it forward. */
    static LongSupplier clock = System::currentTimeMillis;

    /**
     * Until initialize replaces it, every group is empty, so matches advance nothing and the
     * client gets empty lists.
     */
    private QuestConfig config = new QuestConfig();
    /**
     * Entries are added by load, removed by unloadPlayer and cleared by initialize.
     */
    private final Map<UUID, PlayerQuests> players = new HashMap<>();

    public static QuestManager getInstance() {
        return INSTANCE;
    }

    /** The quest file as admins edit it: one list per group. */
    static final class QuestConfig {
        /**
         * No code here reads this text; it lists the type strings that onMatchEnd and gain act on.
         */
        String QuestTypes_TIPS = "play_matches, win_matches, win_ranked, win_streak, play_ranked, play_casual, use_type (pokemonType), "
                + "win_with_alive (value = survivors), win_fast (value = max seconds), play_long (value = min seconds), win_by_forfeit, "
                + "play_no_forfeit, play_monotype (pokemonType optional), knockout_total, master_monotype (pokemonType optional)";
        List<QuestDefinition> daily = new ArrayList<>();
        List<QuestDefinition> weekly = new ArrayList<>();
        List<QuestDefinition> permanent = new ArrayList<>();
    }

    /** One quest; a blank title shows the name of its type from the quest.type.* keys. */
    static final class QuestDefinition {
        /**
         * Progress is stored under this id, so two definitions with the same id share one progress
         * entry.
         */
        String id;
        String type;
        /**
         * Progress is capped at this value; a target of zero or less completes on the first match
         * that ends.
         */
        int target = 1;
        /**
         * Meaning depends on the type: survivors needed for win_with_alive, maximum seconds for
         * win_fast, minimum seconds for play_long.
         */
        int value;
        /**
         * Compared without regard to case by use_type and the monotype checks.
         */
        String pokemonType = "";
        String title = "";
        String description = "";
        String reward = "";
        /**
         * Each command has %player% replaced by the player's name before it runs.
         */
        List<String> rewardCommands = new ArrayList<>();
    }

    /** What is stored per player; quests without an entry have no progress yet. */
    static final class PlayerQuests {
        /**
         * Start of the current period in clock milliseconds; 0 means no period has started yet, so
         * the next load starts one at the current time.
         */
        long lastDailyRefreshMs;
        long lastWeeklyRefreshMs;
        /**
         * Daily and weekly entries are removed when their period ends; permanent entries are never
         * removed.
         */
        Map<String, QuestProgress> progress = new HashMap<>();
    }

    static final class QuestProgress {
        /**
         * Capped at the definition's target once reached.
         */
        int progress;
        /**
         * Once set, the quest is skipped by onMatchEnd until a refresh removes its entry.
         */
        boolean completed;
        boolean claimed;
    }

    /**
     * Clearing the cache makes every player reload from file, so progress is refreshed against the
     * new definitions.
     */
    public void initialize(MinecraftServer server) {
        players.clear();
        config = ShopManager.loadConfig("quests.json", QuestConfig.class, QuestManager::defaults);
    }

    /** Advances the player's quests from a finished match. */
    public void onMatchEnd(class_3222 player, Session session, boolean won, boolean forfeit) {
        // Loading first lets an ended period reset before this match is counted toward it.
        PlayerQuests data = load(player);
        List<Session.TeamPokemonSnapshot> team = session.getTeamSnapshot(player);
        class_3222 opponent = session.getOpponent(player);
        // Knockouts are the opponent's fainted Pokémon; an opponent already offline counts none.
        int knockouts = opponent == null ? 0 : (int) session.getTeamSnapshot(opponent).stream().filter(Session.TeamPokemonSnapshot::fainted).count();
        // The match length is wall-clock time, unlike the refresh periods.
        long seconds = (System.currentTimeMillis() - session.getStartTimeMs()) / 1000;
        // Visits daily, then weekly, then permanent quests.
        for (QuestDefinition def : all()) {
            // Every quest gets an entry here, even one whose gain is zero.
            QuestProgress p = data.progress.computeIfAbsent(def.id, k -> new QuestProgress());
            if (p.completed) continue;
            // A streak quest counts consecutive wins, so any loss starts it over.
            p.progress = "win_streak".equals(def.type) ? (won ? p.progress + 1 : 0)
                    : p.progress + gain(def, session, won, forfeit, team, knockouts, seconds);
            // Example: target 10, progress 8, knockout_total gain 4 gives 12, which is cut back to
            // 10 and completes the quest.
            if (p.progress >= def.target) {
                p.progress = def.target;
                p.completed = true;
                // Sent only once per completion, because a completed quest is skipped on later
                // matches.
                player.method_7353(GuiLangConfig.getAsText(player.method_5682(), "quest.notice.completed", title(def), def.reward), false);
            }
        }
        // One save covers all quests changed by this match.
        save(player.method_5667(), data);
        sync(player);
    }

    /** Runs a completed quest's reward commands as the console, once. */
    public void claimReward(class_3222 player, String questId) {
        MinecraftServer server = player.method_5682();
        PlayerQuests data = load(player);
        // An unknown id leaves def null and falls into the error branch.
        QuestDefinition def = all().stream().filter(d -> d.id.equals(questId)).findFirst().orElse(null);
        QuestProgress p = def == null ? null : data.progress.get(questId);
        // Unknown, unfinished and already claimed quests all get the same message.
        if (p == null || !p.completed || p.claimed) {
            player.method_7353(BattleLangConfig.getAsText(server, "arena.quest.error.not_found_or_claimed", questId), false);
        } else {
            // Marked and saved before the commands run, so a failing command can't be claimed twice.
            p.claimed = true;
            save(player.method_5667(), data);
            String name = player.method_5477().getString();
            for (String cmd : def.rewardCommands) {
                server.method_3734().method_44252(server.method_3739(), cmd.replace("%player%", name));
            }
            player.method_7353(GuiLangConfig.getAsText(server, "quest.notice.claimed", title(def), def.reward), false);
        }
        // The client is updated on both branches, so its view matches the server's after any claim
        // attempt.
        sync(player);
    }

    /** Sends the player's quests and refresh times, loading and refreshing them first if needed. */
    public void sync(class_3222 player) {
        ServerPlayNetworking.send(player, getQuestData(player));
    }

    /** The player's three quest groups as the Missions page shows them. */
    public SyncQuestDataPacket getQuestData(class_3222 player) {
        // load may reset a period here, so the lists and refresh times sent are current.
        PlayerQuests data = load(player);
        return new SyncQuestDataPacket(entries(config.daily, data), entries(config.weekly, data), entries(config.permanent, data),
                data.lastDailyRefreshMs, data.lastWeeklyRefreshMs);
    }

    /**
     * Nothing is lost by dropping the cache, since each change was already saved; the next access
     * reads the file again.
     */
    public void unloadPlayer(UUID playerId) {
        players.remove(playerId);
    }

    /** The player's state from memory or file, with an ended daily or weekly period started anew. */
    private PlayerQuests load(class_3222 player) {
        UUID id = player.method_5667();
        PlayerQuests data = players.get(id);
        if (data == null) {
            // A missing file gives zero refresh times, which refresh treats as no period started.
            data = ShopManager.readJson(file(id), PlayerQuests.class);
            if (data == null) data = new PlayerQuests();
            players.put(id, data);
        }
        // Uses the replaceable clock, so tests can move past a period end.
        long now = clock.getAsLong();
        long daily = refresh(data, config.daily, data.lastDailyRefreshMs, DAY_MS, now);
        long weekly = refresh(data, config.weekly, data.lastWeeklyRefreshMs, WEEK_MS, now);
        // Saves only when a period was started anew, so plain reads don't write the file.
        if (daily != data.lastDailyRefreshMs || weekly != data.lastWeeklyRefreshMs) {
            data.lastDailyRefreshMs = daily;
            data.lastWeeklyRefreshMs = weekly;
            save(id, data);
        }
        return data;
    }

    /** Clears a group when its period is over and returns the start of the current period. */
    private static long refresh(PlayerQuests data, List<QuestDefinition> group, long last, long period, long now) {
        // Example: last 1,000 and now 2.5 days later gives now − last ≥ DAY_MS, so progress is
        // cleared and the new start is 1,000 plus exactly two days.
        if (last > 0 && now - last < period) return last;
        // Only this group's quests are cleared; the other groups keep their progress.
        for (QuestDefinition def : group) data.progress.remove(def.id);
        // Whole periods are added so the reset time the client counts down to stays fixed.
        return last > 0 ? last + (now - last) / period * period : now;
    }

    private static int gain(QuestDefinition def, Session session, boolean won, boolean forfeit,
                            List<Session.TeamPokemonSnapshot> team, int knockouts, long seconds) {
        // win_streak is handled by the caller; an unknown type gains 0 and never advances.
        return switch (def.type) {
            case "play_matches" -> 1;
            case "win_matches" -> won ? 1 : 0;
            case "win_ranked" -> won && session.isRankedMatch() ? 1 : 0;
            case "play_ranked" -> session.isRankedMatch() ? 1 : 0;
            case "play_casual" -> session.isQueueMatch() && !session.isRankedMatch() ? 1 : 0;
            // Counts one match if at least one team member has the type, whether the match was won
            // or lost.
            case "use_type" -> team.stream().anyMatch(p -> p.entry().typeNames().stream().anyMatch(t -> t.equalsIgnoreCase(def.pokemonType))) ? 1 : 0;
            // Example: value 3 and a team of six with three not fainted counts as a win; two left
            // does not.
            case "win_with_alive" -> won && team.stream().filter(p -> !p.fainted()).count() >= def.value ? 1 : 0;
            case "win_fast" -> won && seconds <= def.value ? 1 : 0;
            case "play_long" -> seconds >= def.value ? 1 : 0;
            case "win_by_forfeit" -> won && forfeit ? 1 : 0;
            // A forfeit the player lost is their own forfeit.
            case "play_no_forfeit" -> forfeit && !won ? 0 : 1;
            case "play_monotype" -> monotype(team, def.pokemonType) ? 1 : 0;
            case "master_monotype" -> won && monotype(team, def.pokemonType) ? 1 : 0;
            // Can add several at once; the caller caps the total at the target.
            case "knockout_total" -> knockouts;
            default -> 0;
        };
    }

    /** True when every Pokémon of the team shares a type, the given one if not blank. */
    private static boolean monotype(List<Session.TeamPokemonSnapshot> team, String type) {
        // An empty team is never monotype; this also ensures shared is set before it is read
        // below.
        if (team.isEmpty()) return false;
        Set<String> shared = null;
        for (Session.TeamPokemonSnapshot p : team) {
            Set<String> types = new HashSet<>();
            for (String t : p.entry().typeNames()) types.add(t.toLowerCase(Locale.ROOT));
            // The first Pokémon's types seed the set and each later one narrows it. Example:
            // Fire/Flying then Fire leaves {fire}: a blank type gives true, "water" gives false.
            if (shared == null) shared = types; else shared.retainAll(types);
        }
        return type.isBlank() ? !shared.isEmpty() : shared.contains(type.toLowerCase(Locale.ROOT));
    }

    private static List<QuestEntryPayload> entries(List<QuestDefinition> group, PlayerQuests data) {
        List<QuestEntryPayload> list = new ArrayList<>();
        for (QuestDefinition def : group) {
            // getOrDefault adds no entry, so building the view never creates progress; unseen
            // quests show 0 of target.
            QuestProgress p = data.progress.getOrDefault(def.id, new QuestProgress());
            list.add(new QuestEntryPayload(def.id, title(def), def.description, p.progress, def.target, p.completed, p.claimed, def.reward));
        }
        return list;
    }

    private List<QuestDefinition> all() {
        // A new list each call, in daily, weekly, permanent order, which decides the first match
        // in claimReward.
        List<QuestDefinition> all = new ArrayList<>(config.daily);
        all.addAll(config.weekly);
        all.addAll(config.permanent);
        return all;
    }

    private static String title(QuestDefinition def) {
        // The fallback reads the quest.type.<type> key, for example quest.type.win_fast.
        return def.title.isBlank() ? GuiLangConfig.get("quest.type." + def.type) : def.title;
    }

    private static void save(UUID id, PlayerQuests data) {
        ShopManager.writeJson(file(id), data);
    }

    private static String file(UUID playerId) {
        // One file per player, named by UUID.
        return "quest_data/" + playerId + ".json";
    }

    /** One quest of each type across the three groups, rewarded with vanilla items. */
    private static QuestConfig defaults() {
        // Titles are left blank, so each default quest shows the name of its type.
        QuestConfig c = new QuestConfig();
        c.daily.add(quest("daily_win_1", "win_matches", 1, 0, "", "Win a match.", "1 Diamond", "give %player% minecraft:diamond 1"));
        c.daily.add(quest("daily_play_3", "play_matches", 3, 0, "", "Play 3 matches.", "8 Emeralds", "give %player% minecraft:emerald 8"));
        c.daily.add(quest("daily_use_fire", "use_type", 2, 0, "fire", "Bring a Fire-type Pokémon to 2 matches.", "4 Emeralds", "give %player% minecraft:emerald 4"));
        c.daily.add(quest("daily_knockouts", "knockout_total", 10, 0, "", "Knock out 10 Pokémon.", "1 Diamond", "give %player% minecraft:diamond 1"));
        c.weekly.add(quest("weekly_win_ranked", "win_ranked", 5, 0, "", "Win 5 ranked matches.", "3 Diamonds", "give %player% minecraft:diamond 3"));
        c.weekly.add(quest("weekly_play_casual", "play_casual", 5, 0, "", "Play 5 casual matches.", "16 Emeralds", "give %player% minecraft:emerald 16"));
        c.weekly.add(quest("weekly_streak", "win_streak", 3, 0, "", "Win 3 matches in a row.", "3 Diamonds", "give %player% minecraft:diamond 3"));
        c.weekly.add(quest("weekly_fast", "win_fast", 1, 300, "", "Win a match in under 5 minutes.", "2 Diamonds", "give %player% minecraft:diamond 2"));
        c.weekly.add(quest("weekly_long", "play_long", 2, 900, "", "Play 2 matches lasting 15 minutes or more.", "16 Emeralds", "give %player% minecraft:emerald 16"));
        c.weekly.add(quest("weekly_survivors", "win_with_alive", 2, 3, "", "Win 2 matches with 3 Pokémon still standing.", "2 Diamonds", "give %player% minecraft:diamond 2"));
        c.weekly.add(quest("weekly_monotype", "play_monotype", 3, 0, "", "Play 3 matches with a single-type team.", "16 Emeralds", "give %player% minecraft:emerald 16"));
        c.permanent.add(quest("perm_play_50", "play_matches", 50, 0, "", "Play 50 matches.", "1 Netherite Ingot", "give %player% minecraft:netherite_ingot 1"));
        c.permanent.add(quest("perm_ranked_25", "play_ranked", 25, 0, "", "Play 25 ranked matches.", "5 Diamonds", "give %player% minecraft:diamond 5"));
        c.permanent.add(quest("perm_forfeit_win", "win_by_forfeit", 1, 0, "", "Win a match by your opponent's forfeit.", "8 Emeralds", "give %player% minecraft:emerald 8"));
        c.permanent.add(quest("perm_honor_20", "play_no_forfeit", 20, 0, "", "Finish 20 matches without forfeiting.", "5 Diamonds", "give %player% minecraft:diamond 5"));
        c.permanent.add(quest("perm_monotype_master", "master_monotype", 10, 0, "", "Win 10 matches with a single-type team.", "1 Netherite Ingot", "give %player% minecraft:netherite_ingot 1"));
        return c;
    }

    /**
     * Builds a definition with one reward command and a blank title.
     */
    private static QuestDefinition quest(String id, String type, int target, int value, String pokemonType, String description, String reward, String command) {
        QuestDefinition d = new QuestDefinition();
        d.id = id;
        d.type = type;
        d.target = target;
        d.value = value;
        d.pokemonType = pokemonType;
        d.description = description;
        d.reward = reward;
        d.rewardCommands.add(command);
        return d;
    }
}
