package cobblemon.battlehub.queue;

import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.ladder.LadderLoader;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.QueueStatusPacket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The ranked and casual queues, one per ladder, paired on tick.
 */
public final class MatchmakingQueue {

    private static final MatchmakingQueue INSTANCE = new MatchmakingQueue();
    /** Seconds the client shows its match-found countdown. */
    private static final int MATCH_FOUND_COUNTDOWN = 3;

    /**
     * blockLegendaries is kept so the team can be checked again with the same choice before
     * pairing.
     */
    private record Entry(UUID playerId, Ladder ladder, boolean blockLegendaries, long joinedAtMs) {}

    /** Queued players in join order, so the longest waiting are paired first. */
    private final Map<UUID, Entry> queued = new LinkedHashMap<>();
    /** Queue matches started per player today, for the daily limits; [0] ranked, [1] casual. */
    private final Map<UUID, int[]> dailyMatches = new HashMap<>();
    /**
     * LocalDate.now() uses the server's default time zone, so daily counts roll over at its local
     * midnight.
     */
    private LocalDate dailyDate = LocalDate.now();

    public static MatchmakingQueue getInstance() {
        return INSTANCE;
    }

    /** Runs at server start: a new server begins with empty queues and fresh daily counts. */
    public void checkLoadConfig() {
        queued.clear();
        dailyMatches.clear();
        dailyDate = LocalDate.now();
    }

    /** Joins the ladder's queue or answers a QueueErrorPacket. */
    public void joinQueue(class_3222 player, String ladderId, boolean blockLegendaries) {
        Ladder ladder = Ladder.byId(ladderId);
        // Ranked and casual ladders must be active in the server config.
        if (ladder == null || (ladder.isRanked() ? Ladder.getActiveRankedLadders() : LadderLoader.getActiveCasualLadders()).stream().noneMatch(l -> l.getId().equals(ladder.getId()))) {
            reject(player, BattleLangConfig.get("arena.queue.error.invalid_format", ladderId));
            return;
        }
        if (isQueued(player)) {
            reject(player, BattleLangConfig.get("queue.alert.already_in"));
            return;
        }
        // Checked after the queue check, so a queued player gets the "already in" message first.
        if (BattleManager.getInstance().getSession(player) != null) {
            reject(player, String.format(LangConfig.get("main.duel.error.busy_battle"), player.method_5477().getString()));
            return;
        }
        if (SpectatorManager.getInstance().isSpectatingArena(player)) {
            reject(player, BattleLangConfig.get("spectator.error.already_spectating"));
            return;
        }
        ServerConfig config = ServerConfig.getInstance();
        int[] today = dailyCounts(player.method_5667());
        // Only matches that actually started are counted. A limit of 3 lets a player join after 2
        // started matches and be paired for a third.
        if (ladder.isRanked() && config.isDailyLimitRankedEnabled() && today[0] >= config.getDailyLimitRanked()) {
            reject(player, BattleLangConfig.get("arena.queue.error.daily_limit_ranked", config.getDailyLimitRanked()));
            return;
        }
        if (!ladder.isRanked() && config.isDailyLimitCasualEnabled() && today[1] >= config.getDailyLimitCasual()) {
            reject(player, BattleLangConfig.get("arena.queue.error.daily_limit_casual", config.getDailyLimitCasual()));
            return;
        }
        // Validation runs after the cheap checks; null means the team passes.
        String error = TeamValidator.validate(player, ladder, blockLegendaries);
        if (error != null) {
            reject(player, error);
            return;
        }
        Entry entry = new Entry(player.method_5667(), ladder, blockLegendaries, System.currentTimeMillis());
        // A player is never queued twice, because the isQueued check rejects a second join, so
        // join order is kept.
        queued.put(player.method_5667(), entry);
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), "queue.alert.joined", ladder.getDisplayName()), false);
        sendStatus(player, entry);
    }

    public void leaveQueue(class_3222 player) {
        if (!removeSilently(player.method_5667())) {
            player.method_7353(BattleLangConfig.getAsText(player.method_5682(), "queue.alert.not_in_queue"), false);
            return;
        }
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), "queue.alert.left"), false);
        sendLeft(player);
    }

    /** Drops the player from the queue without telling them; false when not queued. */
    public boolean removeSilently(UUID playerId) {
        return queued.remove(playerId) != null;
    }

    public boolean isQueued(class_3222 player) {
        return queued.containsKey(player.method_5667());
    }

    public int getTotalPlayersInQueue() {
        return queued.size();
    }

    /**
     * Pairs the two longest waiting players of each ladder while arenas are free, and refreshes
     * the queue status of everyone left once a second.
     */
    public void tick(MinecraftServer server) {
        Map<String, Entry> waiting = new HashMap<>();
        // Iterates over a copy, because entries are removed from queued while looping.
        for (Entry entry : new ArrayList<>(queued.values())) {
            // Read again for every entry, since each started session can take an arena. The rest
            // stay queued in order for the next tick.
            if (ArenaManager.getInstance().getAvailableArenaCount() == 0) break;
            // Queued players are online: the disconnect hook takes a leaving player out of the queue.
            class_3222 player = server.method_3760().method_14602(entry.playerId());
            // The party may have changed since the join, so it is checked again before pairing.
            String error = TeamValidator.validate(player, entry.ladder(), entry.blockLegendaries());
            if (error != null) {
                queued.remove(entry.playerId());
                reject(player, error);
                // The client keeps its queue overlay until it hears the player is out of the queue.
                sendLeft(player);
                continue;
            }
            // waiting holds at most one unpaired entry per ladder, and the earlier waiter becomes
            // first.
            Entry other = waiting.remove(entry.ladder().getId());
            if (other == null) {
                waiting.put(entry.ladder().getId(), entry);
                continue;
            }
            class_3222 first = server.method_3760().method_14602(other.playerId());
            // Both leave the queue before the match-found packets and the session start.
            queued.remove(other.playerId());
            queued.remove(entry.playerId());
            ServerPlayNetworking.send(first, new MatchFoundPacket(player.method_5477().getString(), MATCH_FOUND_COUNTDOWN));
            ServerPlayNetworking.send(player, new MatchFoundPacket(first.method_5477().getString(), MATCH_FOUND_COUNTDOWN));
            // Daily counts rise only when a session was created.
            if (BattleManager.getInstance().startSession(first, player, entry.ladder(), Session.MatchType.QUEUE, null) != null) {
                int slot = entry.ladder().isRanked() ? 0 : 1;
                dailyCounts(first.method_5667())[slot]++;
                dailyCounts(player.method_5667())[slot]++;
            }
        }
        // At 20 ticks per second this runs once a second. Players paired this tick get no status.
        if (server.method_3780() % 20 == 0) {
            for (Entry entry : queued.values()) sendStatus(server.method_3760().method_14602(entry.playerId()), entry);
        }
    }

    private int[] dailyCounts(UUID playerId) {
        if (!dailyDate.equals(LocalDate.now())) {
            dailyMatches.clear();
            dailyDate = LocalDate.now();
        }
        return dailyMatches.computeIfAbsent(playerId, id -> new int[2]);
    }

    private void sendStatus(class_3222 player, Entry entry) {
        Ladder ladder = entry.ladder();
        // Includes the player, so a lone waiter sees 1.
        long inLadder = queued.values().stream().filter(e -> e.ladder().getId().equals(ladder.getId())).count();
        ServerPlayNetworking.send(player, new QueueStatusPacket(true, ladder.getQueueLabel(), ladder.getDisplayName(), rulesSummary(ladder),
                (int) ((System.currentTimeMillis() - entry.joinedAtMs()) / 1000), (int) inLadder));
    }

    private void sendLeft(class_3222 player) {
        // The count sent is the total over all queues, not one ladder.
        ServerPlayNetworking.send(player, new QueueStatusPacket(false, "", "", "", 0, getTotalPlayersInQueue()));
    }

    private static String rulesSummary(Ladder ladder) {
        List<String> rules = new ArrayList<>();
        rules.add(BattleLangConfig.get("ladder.rule.size", ladder.getRequiredTeamSize()));
        rules.add(BattleLangConfig.get("ladder.rule.level", ladder.getAdjustLevel()));
        rules.add(BattleLangConfig.get(ladder.enforcesSpeciesClause() ? "ladder.rule.species" : "ladder.rule.no_species"));
        rules.add(BattleLangConfig.get(ladder.enforcesItemClause() ? "ladder.rule.item" : "ladder.rule.no_item"));
        rules.add(BattleLangConfig.get(ladder.allowsRestrictedLegendary() ? "ladder.rule.restricted_ok" : "ladder.rule.no_restricted"));
        int bans = ladder.getBannedSpeciesKeys().size();
        if (bans > 0) rules.add(BattleLangConfig.get("ladder.rule.ban.species", bans));
        return String.join(" | ", rules);
    }

    /** Tells the player in chat and answers the join with a QueueErrorPacket. */
    private static void reject(class_3222 player, String message) {
        // Chat gets the parsed markup, while the packet carries the raw message.
        player.method_7353(BattleLangConfig.parseRaw(player.method_5682(), message), false);
        ServerPlayNetworking.send(player, new QueueErrorPacket(message));
    }
}
