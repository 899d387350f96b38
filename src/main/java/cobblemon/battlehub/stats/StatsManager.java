package cobblemon.battlehub.stats;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.access.AccessService;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Per-season ranked and casual records, match history and the profile requests. Everything is
 * held in memory and written through DatabaseManager after each change.
 */
public final class StatsManager {

    /**
     * The single shared instance. Its server field stays null until initialize runs, and the
     * record and profile methods need it.
     */
    private static final StatsManager INSTANCE = new StatsManager();
    private static final Gson GSON = new Gson();
    /**
     * Every new LadderRecord starts here, including the first match on a ladder after a season
     * rollover or a reset.
     */
    private static final int START_RATING = 1000;
    /**
     * The most one ranked match can move a rating. Two equal ratings trade 16.
     */
    private static final int K_FACTOR = 32;
    /**
     * At most this many history entries are kept per player, newest first. Older ones are cut on
     * each add.
     */
    private static final int HISTORY_LIMIT = 20;

    private final Map<UUID, PlayerStats> players = new ConcurrentHashMap<>();
    private final Map<UUID, List<ArenaMatchHistoryEntryPayload>> history = new ConcurrentHashMap<>();
    /** The rating change of each player's last ranked match, for the post-match screen. */
    private final Map<UUID, Integer> lastDelta = new ConcurrentHashMap<>();
    /** Sorted standings per ladder; dropped on every change since the ranked sync reads them every 60 ticks. */
    private final Map<String, List<Standing>> standingsCache = new ConcurrentHashMap<>();
    /** The server tick of each player's last recorded loss, to tell a quit from a plain loss. */
    private final Map<UUID, Integer> lossTick = new ConcurrentHashMap<>();
    private MinecraftServer server;

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every map is cleared first, so a second call reloads from the database instead of merging
     * into what is already held.
     */
    public void initialize(MinecraftServer server) {
        this.server = server;
        players.clear();
        history.clear();
        lastDelta.clear();
        standingsCache.clear();
        lossTick.clear();
        // DISCONNECT listeners run in registration order, so this one runs after the main hook has
        // recorded the leaver's loss; a loss recorded in the tick the loser leaves is a quit.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> {
            UUID playerId = handler.method_32311().method_5667();
            // The entry is removed on every disconnect. A loss from an earlier tick therefore
            // never turns into a quit on a later disconnect.
            Integer tick = lossTick.remove(playerId);
            PlayerStats stats = players.get(playerId);
            if (tick != null && tick == s.method_3780() && stats != null) {
                stats.quits++;
                save(stats);
            }
        });
        // A failing row stops the load. It is logged, rows read before it stay loaded, and startup
        // goes on.
        try {
            DatabaseManager.loadAll(DatabaseManager.PLAYER_STATS_TABLE).forEach((id, json) -> {
                // The database key is not used; players are keyed by the uuid stored inside the
                // JSON.
                PlayerStats stats = GSON.fromJson(json, PlayerStats.class);
                players.put(stats.uuid, stats);
            });
            Type listType = new TypeToken<List<ArenaMatchHistoryEntryPayload>>() {}.getType();
            // Each list is copied into an ArrayList so addHistory can insert at the front and trim
            // it in place.
            DatabaseManager.loadAll(DatabaseManager.MATCH_HISTORY_TABLE).forEach((id, json) ->
                    history.put(UUID.fromString(id), new ArrayList<>(GSON.<List<ArenaMatchHistoryEntryPayload>>fromJson(json, listType))));
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(BattleLangConfig.get("stats.log.error_load"), e);
        }
        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("stats.log.init", players.size()));
    }

    public void recordRankedMatch(class_3222 winner, class_3222 loser, Ladder ladder,
                                  List<Session.TeamPokemonSnapshot> winnerSnap, List<Session.TeamPokemonSnapshot> loserSnap) {
        PlayerStats w = touch(winner);
        PlayerStats l = touch(loser);
        // The first ranked match on this ladder this season creates the record at START_RATING.
        LadderRecord wr = w.season().ranked.computeIfAbsent(ladder.getId(), k -> new LadderRecord());
        LadderRecord lr = l.season().ranked.computeIfAbsent(ladder.getId(), k -> new LadderRecord());
        int wOld = wr.rating;
        int lOld = lr.rating;
        // Elo: the winner gains K times the share of the result it was not expected to get, the
        // loser gives up the same amount.
        double expected = 1.0 / (1.0 + Math.pow(10, (lOld - wOld) / 400.0));
        // Delta always lies between 0 and 32. A winner rated about 720 or more above the loser
        // gains 0.
        int delta = (int) Math.round(K_FACTOR * (1.0 - expected));
        wr.rating += delta;
        // Both sides move by the same integer, so the ratings on a ladder keep their sum.
        lr.rating -= delta;
        wr.win();
        lr.lose();
        // These lifetime counters survive season rollovers and resets; only the season records are
        // cleared.
        w.rankedWins++;
        w.rankedMatches++;
        l.rankedMatches++;
        // Read back by buildPostMatchResults. The loser's change is stored as a negative number.
        lastDelta.put(w.uuid, delta);
        lastDelta.put(l.uuid, -delta);
        // Ratings changed, so every cached ordering is stale.
        standingsCache.clear();

        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("stats.log.ranked_match", ladder.getId(), w.name, wOld, wr.rating, l.name, lOld, lr.rating));
        winner.method_7353(BattleLangConfig.getAsText(server, "stats.match.ranked.victory", wr.rating, delta, ladder.getDisplayName()), false);
        // The sign and the amount are passed apart, so the defeat text shows "-" followed by the
        // positive delta.
        loser.method_7353(BattleLangConfig.getAsText(server, "stats.match.ranked.defeat", lr.rating, "-", delta, ladder.getDisplayName()), false);
        finishMatch(winner, loser, w, l, true, ladder.getDisplayName(), delta, wr.rating, lr.rating, winnerSnap, loserSnap);
    }

    public void recordQuickMatch(String formatId, class_3222 winner, class_3222 loser,
                                 List<Session.TeamPokemonSnapshot> winnerSnap, List<Session.TeamPokemonSnapshot> loserSnap) {
        PlayerStats w = touch(winner);
        PlayerStats l = touch(loser);
        // Casual records are keyed by format id and only track wins, losses and streak; their
        // rating is never changed.
        w.season().casual.computeIfAbsent(formatId, k -> new LadderRecord()).win();
        l.season().casual.computeIfAbsent(formatId, k -> new LadderRecord()).lose();
        w.quickWins++;
        w.quickMatches++;
        l.quickMatches++;

        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("stats.log.quick_match", w.name, l.name));
        winner.method_7353(BattleLangConfig.getAsText(server, "stats.match.quick.victory"), false);
        loser.method_7353(BattleLangConfig.getAsText(server, "stats.match.quick.defeat"), false);
        // Casual matches pass 0 for the delta and for both ratings after the match.
        finishMatch(winner, loser, w, l, false, casualLabel(formatId), 0, 0, 0, winnerSnap, loserSnap);
    }

    /**
     * The parts both match kinds share: turns, quits, monotype wins, Pokémon usage, the history
     * entry of each side, saving, and the milestone check.
     */
    private void finishMatch(class_3222 winner, class_3222 loser, PlayerStats w, PlayerStats l, boolean ranked, String ladderName,
                             int delta, int winnerAfter, int loserAfter,
                             List<Session.TeamPokemonSnapshot> winnerSnap, List<Session.TeamPokemonSnapshot> loserSnap) {
        // Both sides get the same turn count, taken from the winner's battle. It is 0 if the
        // winner is no longer in a registered battle.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(winner);
        int turns = battle != null ? battle.getTurn() : 0;
        w.totalTurns += turns;
        l.totalTurns += turns;
        // The DISCONNECT listener compares this value with the one at leave time. A match lost in
        // the same tick counts as a quit.
        lossTick.put(l.uuid, server.method_3780());
        // Only the winning team counts for monotype wins; both teams count for usage.
        countMonotypeWin(w, winnerSnap);
        countUsage(w, winnerSnap);
        countUsage(l, loserSnap);

        // Both history entries share this timestamp. Each lists its own team first and the
        // opponent's second.
        long now = System.currentTimeMillis();
        List<ArenaTransitionPokemonEntryPayload> winnerTeam = winnerSnap.stream().map(Session.TeamPokemonSnapshot::entry).toList();
        List<ArenaTransitionPokemonEntryPayload> loserTeam = loserSnap.stream().map(Session.TeamPokemonSnapshot::entry).toList();
        addHistory(w.uuid, new ArenaMatchHistoryEntryPayload(ranked, true, ladderName, l.name, l.uuid, l.texture, l.signature,
                delta, winnerAfter, now, winnerTeam, loserTeam));
        addHistory(l.uuid, new ArenaMatchHistoryEntryPayload(ranked, false, ladderName, w.name, w.uuid, w.texture, w.signature,
                -delta, loserAfter, now, loserTeam, winnerTeam));
        save(w);
        save(l);
        // Milestones are checked only after both players' counters are updated and saved.
        RewardManager.checkMilestones(server, winner, w);
        RewardManager.checkMilestones(server, loser, l);
    }

    /** Every Pokémon of a winning team shares each type counted here, e.g. an all-Fire team counts one fire win. */
    private static void countMonotypeWin(PlayerStats stats, List<Session.TeamPokemonSnapshot> team) {
        // An empty team counts nothing; this also keeps shared from being null in the loop below.
        if (team.isEmpty()) return;
        Set<String> shared = null;
        for (Session.TeamPokemonSnapshot pokemon : team) {
            Set<String> types = new HashSet<>();
            // Type names are lowercased so differences in case don't split the counts.
            for (String type : pokemon.entry().typeNames()) types.add(type.toLowerCase(Locale.ROOT));
            // The first Pokémon's types seed the set, and every later one keeps only the types in
            // common. Fire/Flying plus Fire leaves {fire}. A team that is all Fire/Flying counts
            // both fire and flying.
            if (shared == null) shared = types;
            else shared.retainAll(types);
        }
        for (String type : shared) stats.monotypeWins.merge(type, 1, Integer::sum);
    }

    private static void countUsage(PlayerStats stats, List<Session.TeamPokemonSnapshot> team) {
        // Counted once per team the species appears in, keyed by the species name as given.
        for (Session.TeamPokemonSnapshot pokemon : team) stats.pokemonUsage.merge(pokemon.entry().speciesName(), 1, Integer::sum);
    }

    private void addHistory(UUID playerId, ArenaMatchHistoryEntryPayload entry) {
        List<ArenaMatchHistoryEntryPayload> entries = history.computeIfAbsent(playerId, k -> new ArrayList<>());
        // Index 0 is the newest entry. Trimming after the insert drops the oldest, so at most
        // HISTORY_LIMIT remain.
        entries.add(0, entry);
        if (entries.size() > HISTORY_LIMIT) entries.subList(HISTORY_LIMIT, entries.size()).clear();
        // The whole trimmed list is rewritten on every add.
        DatabaseManager.save(DatabaseManager.MATCH_HISTORY_TABLE, playerId.toString(), GSON.toJson(entries));
    }

    /** The player's recent matches, newest first. */
    public List<ArenaMatchHistoryEntryPayload> getRecentHistory(UUID playerId, int limit) {
        // An unknown player gives an empty list. The limit is capped at the list size, and the
        // copy keeps later inserts out of the result.
        List<ArenaMatchHistoryEntryPayload> entries = history.getOrDefault(playerId, List.of());
        return List.copyOf(entries.subList(0, Math.min(limit, entries.size())));
    }

    /** The post-match screen data for a player, from the match just recorded. */
    public PostMatchResultsPacket buildPostMatchResults(UUID playerId, String opponentName, Ladder ladder, boolean ranked, boolean victory) {
        PlayerStats stats = players.get(playerId);
        // Null both for a player without stats and for one without a record in this ladder or
        // format.
        if (stats == null) return null;
        if (ranked) {
            LadderRecord record = stats.season().ranked.get(ladder.getId());
            if (record == null) return null;
            return new PostMatchResultsPacket(true, victory, opponentName, ladder.getDisplayName(), lastDelta.getOrDefault(playerId, 0),
                    record.rating, record.wins, record.losses, record.streak, getRank(playerId, ladder.getId()), getStandings(ladder.getId()).size());
        }
        // Casual records are found by the ladder's battle type id, so it must equal the formatId
        // passed to recordQuickMatch.
        LadderRecord record = stats.season().casual.get(ladder.getBattleTypeId());
        if (record == null) return null;
        return new PostMatchResultsPacket(false, victory, opponentName, ladder.getDisplayName(), 0, 0, record.wins, record.losses, record.streak, 0, 0);
    }

    /** Answers a RespondUserProfilePacket, or main.error.player_not_found. */
    public void sendProfile(class_3222 requester, String targetName) {
        // Only players that have stats can be found, that is players already seen in a match.
        UUID targetId = findPlayerId(targetName);
        PlayerStats stats = targetId != null ? players.get(targetId) : null;
        // A player's own profile is answered even before their first match, with empty records.
        if (stats == null && requester.method_5477().getString().equalsIgnoreCase(targetName)) {
            stats = new PlayerStats();
            fillIdentity(stats, requester);
        }
        if (stats == null) {
            requester.method_7353(LangConfig.getAsText(server, "main.error.player_not_found"), false);
            return;
        }
        List<CasualLadderSnapshot> casual = new ArrayList<>();
        stats.season().casual.forEach((format, record) -> casual.add(new CasualLadderSnapshot(format, record.wins, record.losses, record.streak)));
        ServerPlayNetworking.send(requester, new RespondUserProfilePacket(stats.name, stats.uuid, stats.rankedMatches + stats.quickMatches,
                stats.totalTurns, stats.honorScore(), stats.quits, stats.favoritePokemon(), getCurrentSeasonStartedAtMs(),
                new LinkedHashMap<>(stats.monotypeWins), AccessService.buildRankedSnapshots(stats.uuid), casual, stats.texture, stats.signature));
    }

    public String getCurrentSeasonName() {
        return ServerConfig.getInstance().getCurrentSeasonName();
    }

    public long getCurrentSeasonStartedAtMs() {
        return ServerConfig.getInstance().getCurrentSeasonStartedAtMs();
    }

    /** The player with that name (case ignored), online or not, or null without stats. */
    public UUID findPlayerId(String name) {
        // When two stored names differ only in case, which one is returned depends on the
        // ConcurrentHashMap iteration order.
        for (PlayerStats stats : players.values()) {
            if (stats.name.equalsIgnoreCase(name)) return stats.uuid;
        }
        return null;
    }

    /** The player's current-season record on a ranked ladder, or null before their first match there. */
    public LadderRecord getRankedRecord(UUID playerId, String ladderId) {
        PlayerStats stats = players.get(playerId);
        return stats != null ? stats.season().ranked.get(ladderId) : null;
    }

    /** The player's current-season casual record summed over every format. */
    public LadderRecord getCasualTotals(UUID playerId) {
        // An unknown player gets an all-zero record, not null. Only wins and losses are summed;
        // the streak stays 0 and the rating stays 1000.
        LadderRecord total = new LadderRecord();
        PlayerStats stats = players.get(playerId);
        if (stats == null) return total;
        for (LadderRecord record : stats.season().casual.values()) {
            total.wins += record.wins;
            total.losses += record.losses;
        }
        return total;
    }

    /** Ranked and casual matches over all seasons. */
    public int getTotalBattles(UUID playerId) {
        PlayerStats stats = players.get(playerId);
        return stats != null ? stats.rankedMatches + stats.quickMatches : 0;
    }

    /** 1-based place on the ladder this season, 0 when the player has no match there. */
    public int getRank(UUID playerId, String ladderId) {
        List<Standing> standings = getStandings(ladderId);
        for (int i = 0; i < standings.size(); i++) {
            if (standings.get(i).playerId().equals(playerId)) return i + 1;
        }
        return 0;
    }

    /** This season's players of a ladder, best first: rating, then wins, then name. */
    public List<Standing> getStandings(String ladderId) {
        // Built once per ladder and reused until the next clear. The entries hold the live
        // LadderRecord, so their numbers can change while the order stays as it was when built.
        return standingsCache.computeIfAbsent(ladderId, id -> {
            List<Standing> standings = new ArrayList<>();
            for (PlayerStats stats : players.values()) {
                LadderRecord record = stats.season().ranked.get(id);
                if (record != null && record.getGames() > 0) standings.add(new Standing(stats.uuid, stats.name, stats.texture, stats.signature, record));
            }
            // Negated ints sort highest first. On equal rating and wins, names compare without
            // case.
            standings.sort(Comparator.comparingInt((Standing s) -> -s.record().rating)
                    .thenComparingInt(s -> -s.record().wins)
                    .thenComparing(Standing::name, String.CASE_INSENSITIVE_ORDER));
            // An immutable copy, so callers can't reorder the cached list.
            return List.copyOf(standings);
        });
    }

    /** Players with at least one ranked match this season, on any ladder. */
    public int getSeasonParticipantCount() {
        int count = 0;
        for (PlayerStats stats : players.values()) {
            // Counts a player once however many ladders they played.
            if (stats.season().ranked.values().stream().anyMatch(r -> r.getGames() > 0)) count++;
        }
        return count;
    }

    /** Clears this season's ranked records of every player. */
    public void resetAll() {
        // Only ranked records go; casual records and the lifetime counters stay. Each player is
        // saved.
        for (PlayerStats stats : players.values()) {
            stats.season().ranked.clear();
            save(stats);
        }
        standingsCache.clear();
        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("stats.log.reset_all"));
    }

    /** Clears this season's ranked records of one player; false when the player has no stats. */
    public boolean resetPlayer(UUID playerId) {
        PlayerStats stats = players.get(playerId);
        if (stats == null) return false;
        stats.season().ranked.clear();
        standingsCache.clear();
        save(stats);
        return true;
    }

    /**
     * Pays the season-end rewards of the running season, then archives it through ServerConfig;
     * the new season id has no records yet, so everyone starts again from 1000.
     */
    public ServerConfig.SeasonRolloverResult rolloverSeason(MinecraftServer server, String newName) {
        // Rewards are paid first, while the current season name still names the ending season.
        RewardManager.distributeSeasonRewards(server, getCurrentSeasonName());
        ServerConfig.SeasonRolloverResult result = ServerConfig.getInstance().rolloverRankedSeason(newName);
        // season() now resolves to the new season id, so the cached standings are stale.
        standingsCache.clear();
        return result;
    }

    private PlayerStats touch(class_3222 player) {
        PlayerStats stats = players.computeIfAbsent(player.method_5667(), id -> new PlayerStats());
        fillIdentity(stats, player);
        return stats;
    }

    /** Name and skin are refreshed at every match, so renames and new skins reach the leaderboard. */
    private static void fillIdentity(PlayerStats stats, class_3222 player) {
        stats.uuid = player.method_5667();
        stats.name = player.method_5477().getString();
        // If several textures properties exist, the last one wins. With none, the previous skin
        // stays ("none" for a new player).
        for (Property property : player.method_7334().getProperties().get("textures")) {
            stats.texture = property.value();
            // A null signature is stored as "none", the same as the default.
            stats.signature = property.signature() != null ? property.signature() : "none";
        }
    }

    void save(PlayerStats stats) {
        DatabaseManager.save(DatabaseManager.PLAYER_STATS_TABLE, stats.uuid.toString(), GSON.toJson(stats));
    }

    private static String casualLabel(String formatId) {
        // Capitalizes the first letter, e.g. "singles" becomes the casual prefix plus " Singles".
        // formatId must not be empty.
        return BattleLangConfig.get("stats.format.casual") + " " + formatId.substring(0, 1).toUpperCase(Locale.ROOT) + formatId.substring(1);
    }

    /** One player on a ladder's standings. */
    public record Standing(UUID playerId, String name, String texture, String signature, LadderRecord record) {}

    /** Rating, wins, losses and the streak (positive wins in a row, negative losses in a row). */
    public static final class LadderRecord {
        private int rating = START_RATING;
        private int wins;
        private int losses;
        private int streak;

        public int getRating() { return rating; }
        public int getWins() { return wins; }
        public int getLosses() { return losses; }
        public int getStreak() { return streak; }
        public int getGames() { return wins + losses; }

        private void win() {
            wins++;
            // A win after losses restarts the streak at 1, e.g. -3 becomes 1.
            streak = streak > 0 ? streak + 1 : 1;
        }

        private void lose() {
            losses++;
            streak = streak < 0 ? streak - 1 : -1;
        }
    }

    /** The stored record of one player: lifetime counters plus the ladders of each season by season id. */
    static final class PlayerStats {
        UUID uuid;
        String name = "";
        String texture = "none";
        String signature = "none";
        int rankedWins;
        int rankedMatches;
        int quickWins;
        int quickMatches;
        int totalTurns;
        int quits;
        Map<String, Integer> monotypeWins = new HashMap<>();
        Map<String, Integer> pokemonUsage = new HashMap<>();
        Set<String> grantedMilestones = new HashSet<>();
        Map<String, SeasonStats> seasons = new HashMap<>();

        SeasonStats season() {
            // Any read through season() adds an empty entry for the current season id, which the
            // next save stores.
            return seasons.computeIfAbsent(ServerConfig.getInstance().getCurrentSeasonId(), k -> new SeasonStats());
        }

        /** The share of matches not abandoned, in percent; 100 before the first match. */
        int honorScore() {
            int total = rankedMatches + quickMatches;
            // Example: 20 matches with 3 quits gives round(85.0) = 85. The result never goes below
            // 0.
            return total == 0 ? 100 : Math.max(0, Math.round((total - quits) * 100f / total));
        }

        /** The species brought most often, "" before the first match. */
        String favoritePokemon() {
            return pokemonUsage.entrySet().stream()
                    .max(Map.Entry.<String, Integer>comparingByValue().thenComparing(Map.Entry.comparingByKey(Comparator.reverseOrder())))
                    .map(Map.Entry::getKey).orElse("");
        }
    }

    static final class SeasonStats {
        Map<String, LadderRecord> ranked = new HashMap<>();
        Map<String, LadderRecord> casual = new HashMap<>();
    }
}
