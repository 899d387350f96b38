/*
 * Registers two Brigadier command trees. The first is /battlehub: its bare form sends the caller
 * the hub screen packet, and its subcommands report status, stats, seasons, rules and quests,
 * answer duel invites, forfeit, and run admin tasks. The second is /fixbattle, a two-step
 * agreement between both players to cancel a running match. Each executor turns its work into chat
 * replies through LangConfig keys and passes the real work to the shared singletons for stats,
 * battles, queue, arenas, shop and quests. Nodes gated by ADMIN are refused to other sources by
 * Brigadier's requires check. The only state kept here is the map of open /fixbattle requests,
 * which register empties and fixBattle fills and drains.
 */
package cobblemon.battlehub.command;

import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.BanPresetManager;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.config.TournamentsLangConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.ladder.LadderLoader;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.OpenBattleHubPacket;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.ServerPacketHandler;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.queue.MatchmakingQueue;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.stats.StatsManager;
import cobblemon.battlehub.tournament.WebhookConfig;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The /battlehub and /fixbattle command trees for players and admins.
 */
public final class Commands {

    /** Matches the history kept per player, so the History page gets all of it. */
    private static final int HISTORY_ENTRIES = 20;
    /**
     * Row count for /battlehub admin leaderboard when no n is given. A given n must be at least 1,
     * and leaderboard never prints more rows than there are standings.
     */
    private static final int DEFAULT_LEADERBOARD_SIZE = 10;
    /** A /fixbattle request waits this long for the opponent's confirm. */
    private static final long FIX_REQUEST_MS = 60_000L;
    /**
     * Passed to requires on every admin node, and also tested directly in season. A node whose
     * requires check fails cannot be run by that source.
     */
    private static final Predicate<class_2168> ADMIN = source -> source.method_9259(2);

    /** Open /fixbattle requests: requester to the session and the moment it expires. */
    private static final Map<UUID, FixRequest> FIX_REQUESTS = new HashMap<>();

    /**
     * One open request: the session it was made for and an absolute wall-clock deadline in
     * milliseconds. pendingFix compares the session id, so a request left from an earlier match
     * never counts in a new one.
     */
    private record FixRequest(UUID sessionId, long expiresAtMs) {}

    private Commands() {}

    /**
     * Besides building both trees on the given dispatcher, this empties FIX_REQUESTS, the one
     * piece of mutable state in the class, so each registration starts with no requests.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // A new server starts with no open fix requests.
        FIX_REQUESTS.clear();
        // Where a node both executes and has children, the bare form covers the default case.
        // stats without a name reports on the caller, and forcestart without a ladder uses the
        // default quick ladder. Word arguments take a single token, while the rollover name is a
        // greedy string that takes the rest of the line, spaces included.
        dispatcher.register(class_2170.method_9247("battlehub")
                .executes(ctx -> openHub(ctx.getSource()))
                .then(class_2170.method_9247("status").executes(ctx -> status(ctx.getSource())))
                .then(class_2170.method_9247("stats")
                        .executes(ctx -> stats(ctx.getSource(), null))
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .executes(ctx -> stats(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                .then(class_2170.method_9247("season")
                        .executes(ctx -> season(ctx.getSource()))
                        .then(class_2170.method_9247("rollover").requires(ADMIN)
                                .executes(ctx -> rollover(ctx.getSource(), null))
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .executes(ctx -> rollover(ctx.getSource(), StringArgumentType.getString(ctx, "name"))))))
                .then(class_2170.method_9247("rules")
                        .then(class_2170.method_9244("ladder", StringArgumentType.word())
                                .executes(ctx -> rules(ctx.getSource(), StringArgumentType.getString(ctx, "ladder")))))
                .then(class_2170.method_9247("quests").executes(ctx -> quests(ctx.getSource())))
                .then(class_2170.method_9247("leave").executes(ctx -> leave(ctx.getSource())))
                .then(duelAnswer("accept", true))
                .then(duelAnswer("deny", false))
                .then(class_2170.method_9247("reload").requires(ADMIN).executes(ctx -> reload(ctx.getSource())))
                .then(class_2170.method_9247("clearqueue").requires(ADMIN).executes(ctx -> clearQueue(ctx.getSource())))
                .then(class_2170.method_9247("forcestart").requires(ADMIN)
                        .then(class_2170.method_9244("player1", class_2186.method_9305())
                                .then(class_2170.method_9244("player2", class_2186.method_9305())
                                        .executes(ctx -> forceStart(ctx, null))
                                        .then(class_2170.method_9244("ladder", StringArgumentType.word())
                                                .executes(ctx -> forceStart(ctx, StringArgumentType.getString(ctx, "ladder")))))))
                .then(class_2170.method_9247("end").requires(ADMIN)
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> end(ctx.getSource(), class_2186.method_9315(ctx, "player")))))
                .then(class_2170.method_9247("resetall").requires(ADMIN).executes(ctx -> resetAll(ctx.getSource())))
                .then(class_2170.method_9247("resetplayer").requires(ADMIN)
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .executes(ctx -> resetPlayer(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                .then(class_2170.method_9247("admin").requires(ADMIN)
                        .then(class_2170.method_9247("status").executes(ctx -> adminStatus(ctx.getSource())))
                        .then(class_2170.method_9247("stats")
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(ctx -> adminStats(ctx.getSource(), StringArgumentType.getString(ctx, "player"), null))
                                        .then(class_2170.method_9244("ladder", StringArgumentType.word())
                                                .executes(ctx -> adminStats(ctx.getSource(), StringArgumentType.getString(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "ladder"))))))
                        .then(class_2170.method_9247("leaderboard")
                                .then(class_2170.method_9244("ladder", StringArgumentType.word())
                                        .executes(ctx -> leaderboard(ctx.getSource(), StringArgumentType.getString(ctx, "ladder"), DEFAULT_LEADERBOARD_SIZE))
                                        .then(class_2170.method_9244("n", IntegerArgumentType.integer(1))
                                                .executes(ctx -> leaderboard(ctx.getSource(), StringArgumentType.getString(ctx, "ladder"),
                                                        IntegerArgumentType.getInteger(ctx, "n"))))))
                        .then(class_2170.method_9247("arenas").executes(ctx -> arenas(ctx.getSource())))
                        .then(class_2170.method_9247("battles").executes(ctx -> battles(ctx.getSource()))))
                .then(class_2170.method_9247("shop").requires(ADMIN)
                        .then(class_2170.method_9247("rotate").executes(ctx -> {
                            ShopManager.rotateNow(ctx.getSource().method_9211());
                            // reply always returns 1, so this executor reports success whenever
                            // rotateNow returns without throwing.
                            return reply(ctx.getSource(), "command.rotate.success");
                        }))
                        .then(class_2170.method_9247("resetstock")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> resetStock(ctx.getSource(), class_2186.method_9315(ctx, "player"))))))
                .then(class_2170.method_9247("tp").requires(ADMIN)
                        .then(class_2170.method_9244("arenaId", IntegerArgumentType.integer())
                                .executes(ctx -> teleport(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "arenaId"))))));

        // /fixbattle has no ADMIN gate. Any player in an active session may ask, and the match
        // ends only when the opponent confirms.
        dispatcher.register(class_2170.method_9247("fixbattle")
                .executes(ctx -> fixBattle(ctx.getSource(), false))
                .then(class_2170.method_9247("confirm").executes(ctx -> fixBattle(ctx.getSource(), true))));
    }

    /**
     * Builds accept or deny with <inviter> <ladder>. The two literals share this shape and differ
     * only in the accepted flag passed on. Both arguments are single words, so a name or ladder id
     * containing a space cannot be given.
     */
    private static LiteralArgumentBuilder<class_2168> duelAnswer(String literal, boolean accepted) {
        return class_2170.method_9247(literal)
                .then(class_2170.method_9244("inviter", StringArgumentType.word())
                        .then(class_2170.method_9244("ladder", StringArgumentType.word())
                                .executes(ctx -> {
                                    class_3222 player = player(ctx.getSource());
                                    // player() has already sent the player-only message, so
                                    // returning 0 here is enough.
                                    if (player == null) return 0;
                                    // The inviter name is passed exactly as typed. Resolving it
                                    // and matching a pending invite happen in ServerPacketHandler,
                                    // and this executor returns success whatever that outcome is.
                                    ServerPacketHandler.handleDuelResponse(player, StringArgumentType.getString(ctx, "inviter"), accepted,
                                            StringArgumentType.getString(ctx, "ladder"));
                                    return Command.SINGLE_SUCCESS;
                                })));
    }

    /** Opens the shell screen with the player's recent matches for the History page. */
    private static int openHub(class_2168 source) {
        class_3222 player = player(source);
        if (player == null) return 0;
        // History is looked up by the player's id and capped at HISTORY_ENTRIES, so the packet
        // carries at most 20 entries.
        ServerPlayNetworking.send(player, new OpenBattleHubPacket(StatsManager.getInstance().getRecentHistory(player.method_5667(), HISTORY_ENTRIES)));
        // The Missions page shows the quests as they stand when the interface opens.
        QuestManager.getInstance().sync(player);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Each reply is a separate chat line in this order, and the last reply's 1 becomes the command
     * result. Only available and total arena counts are shown here; adminStatus also derives the
     * busy count.
     */
    private static int status(class_2168 source) {
        ArenaManager arenas = ArenaManager.getInstance();
        reply(source, "command.status.header");
        reply(source, "command.status.season", StatsManager.getInstance().getCurrentSeasonName());
        reply(source, "command.status.arenas", arenas.getAvailableArenaCount(), arenas.getTotalArenaCount());
        reply(source, "command.status.battles", BattleManager.getInstance().getActiveBattleCount());
        return reply(source, "command.status.queue", MatchmakingQueue.getInstance().getTotalPlayersInQueue());
    }

    /** Own stats without a name (players only), else the named player's, online or not. */
    private static int stats(class_2168 source, String targetName) {
        StatsManager stats = StatsManager.getInstance();
        // self selects both the error key (no_stats instead of player_not_found) and the header
        // suffix. A console source without a name is refused inside player().
        boolean self = targetName == null;
        if (self) {
            class_3222 player = player(source);
            if (player == null) return 0;
            targetName = player.method_5477().getString();
        }
        // The lookup works from a name, so players with stored stats are found whether or not they
        // are online. For the caller's own stats, a null id means no stats are stored yet.
        UUID targetId = stats.findPlayerId(targetName);
        if (targetId == null) return refuse(source, self ? "command.error.no_stats" : "main.error.player_not_found");
        // The name as the player spells it when online, else as typed.
        class_3222 online = source.method_9211().method_3760().method_14602(targetId);
        if (online != null) targetName = online.method_5477().getString();
        reply(source, "command.stats.header", self ? LangConfig.get("command.stats.suffix.self")
                : String.format(LangConfig.get("command.stats.suffix.other"), targetName));
        boolean anyRanked = false;
        // Only ladders where the target has played at least one game are printed, since a null
        // record or zero games is skipped. A player with no games on any active ranked ladder gets
        // the single unranked line below.
        for (Ladder ladder : Ladder.getActiveRankedLadders()) {
            StatsManager.LadderRecord record = stats.getRankedRecord(targetId, ladder.getId());
            if (record == null || record.getGames() == 0) continue;
            anyRanked = true;
            // The rank details template is filled with the rank and the size of the whole
            // standings list. For example, rank 3 among 12 standings gives 3 and 12.
            reply(source, "command.stats.rank", ladder.getDisplayName(), String.format(LangConfig.get("command.stats.rank_details"),
                    stats.getRank(targetId, ladder.getId()), stats.getStandings(ladder.getId()).size()));
            reply(source, "command.stats.rating", record.getRating(), record.getWins(), record.getLosses());
        }
        if (!anyRanked) reply(source, "command.stats.rank", LangConfig.get("main.word.none"), LangConfig.get("command.stats.unranked"));
        // Casual wins and losses come as one totals record, and the total battle count is a
        // separate StatsManager figure. This last reply supplies the command result.
        StatsManager.LadderRecord casual = stats.getCasualTotals(targetId);
        return reply(source, "command.stats.casual", casual.getWins(), casual.getLosses(), stats.getTotalBattles(targetId));
    }

    /** The running season; admins also see the archive and the rollover syntax. */
    private static int season(class_2168 source) {
        // Season name, number and id are read straight from ServerConfig. status reads the season
        // name through StatsManager instead.
        ServerConfig config = ServerConfig.getInstance();
        reply(source, "command.season.header");
        reply(source, "command.season.name", config.getCurrentSeasonName());
        reply(source, "command.season.info", config.getCurrentSeasonNumber(), config.getCurrentSeasonId());
        reply(source, "command.season.ranked_players", StatsManager.getInstance().getSeasonParticipantCount());
        // ADMIN is tested by hand because the season node itself is open to everyone. Only sources
        // passing it see the archived season count and the rollover footer.
        if (ADMIN.test(source)) {
            reply(source, "command.admin.season.header");
            reply(source, "command.admin.season.archived", config.getCompletedRankedSeasons().size());
            reply(source, "command.admin.season.footer");
        }
        return Command.SINGLE_SUCCESS;
    }

    /** Pays the season-end rewards, archives the season and tells everyone online. */
    private static int rollover(class_2168 source, String name) {
        MinecraftServer server = source.method_9211();
        // A null name from the bare rollover form is passed unchanged to rolloverSeason. The
        // result carries both the closed season and the new one, and their names feed the reply
        // and the broadcast.
        ServerConfig.SeasonRolloverResult result = StatsManager.getInstance().rolloverSeason(server, name);
        String previous = result.getPreviousSeason().getSeasonName();
        String current = result.getCurrentSeason().getSeasonName();
        reply(source, "command.rollover.success", previous, current);
        // The broadcast text is built with the same two season names as the sender's reply and
        // goes to the whole player list.
        server.method_3760().method_43514(LangConfig.getAsText(server, "command.rollover.broadcast", previous, current), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int rules(class_2168 source, String ladderId) {
        // An unknown id gives null, which is refused with the id echoed back.
        Ladder ladder = Ladder.byId(ladderId);
        if (ladder == null) return refuse(source, "command.error.invalid_ladder", ladderId);
        // The five core rules are joined into one line separated by " | ". Team size and level are
        // filled from the ladder, and each of the three clauses picks one of a yes/no key pair.
        // For example, a size of 6 and a level of 50 give size, level, then three clause texts.
        String rules = String.join(" | ",
                BattleLangConfig.get("ladder.rule.size", ladder.getRequiredTeamSize()),
                BattleLangConfig.get("ladder.rule.level", ladder.getAdjustLevel()),
                BattleLangConfig.get(ladder.enforcesSpeciesClause() ? "ladder.rule.species" : "ladder.rule.no_species"),
                BattleLangConfig.get(ladder.enforcesItemClause() ? "ladder.rule.item" : "ladder.rule.no_item"),
                BattleLangConfig.get(ladder.allowsRestrictedLegendary() ? "ladder.rule.restricted_ok" : "ladder.rule.no_restricted"));
        reply(source, "command.rules.header");
        reply(source, "command.rules.entry", ladder.getDisplayName(), ladder.getDescription());
        reply(source, "command.rules.entry", ladder.getBattleTypeLabel(), rules);
        // Preset and species ban lines print only when their lists are non-empty, so a ladder
        // without bans shows just the header and two entries.
        if (!ladder.banPresets.isEmpty()) {
            reply(source, "command.rules.entry", BattleLangConfig.get("ladder.desc.tier_bans"), String.join(", ", ladder.banPresets));
        }
        if (!ladder.getBannedSpeciesKeys().isEmpty()) {
            reply(source, "command.rules.entry", BattleLangConfig.get("ladder.rule.tier_rules"),
                    BattleLangConfig.get("ladder.desc.banlist.species", String.join(", ", ladder.getBannedSpeciesKeys())));
        }
        return Command.SINGLE_SUCCESS;
    }

    private static int quests(class_2168 source) {
        class_3222 player = player(source);
        if (player == null) return 0;
        // The quest data is read for chat output only. Nothing is sent to the client here.
        SyncQuestDataPacket data = QuestManager.getInstance().getQuestData(player);
        reply(source, "command.quests.header");
        questGroup(source, "command.quests.daily", "command.quests.no_daily", data.dailyQuests());
        questGroup(source, "command.quests.weekly", "command.quests.no_weekly", data.weeklyQuests());
        return reply(source, "command.quests.footer");
    }

    /**
     * Prints the header, then either the empty-list key or one line per quest, never both, because
     * the loop body cannot run on an empty list.
     */
    private static void questGroup(class_2168 source, String headerKey, String emptyKey, List<QuestEntryPayload> quests) {
        reply(source, headerKey);
        if (quests.isEmpty()) reply(source, emptyKey);
        for (QuestEntryPayload quest : quests) {
            // claimed takes precedence over completed, and a quest that is neither gets an empty
            // state suffix. For example, completed but unclaimed gives the completed word and a
            // <green> tag.
            String state = quest.claimed() ? LangConfig.get("command.quests.claimed")
                    : quest.completed() ? LangConfig.get("command.quests.completed") : "";
            // The colour tag is a template argument, so it reaches the text only where the format
            // key places it.
            reply(source, "command.quests.format", quest.completed() ? "<green>" : "<white>", quest.title(),
                    quest.currentProgress(), quest.targetAmount(), quest.description(), state);
        }
    }

    /**
     * Ends spectating, or forfeits the player's match: the opponent wins through the same end path
     * as a battle the player fled.
     */
    private static int leave(class_2168 source) {
        class_3222 player = player(source);
        if (player == null) return 0;
        // Spectating is checked first. A spectator who leaves never reaches the session code, and
        // success is returned without a message from here.
        if (SpectatorManager.getInstance().stopSpectating(player)) return Command.SINGLE_SUCCESS;
        Session session = BattleManager.getInstance().getSession(player);
        // The opponent is captured before forfeit, so the notice below does not depend on what
        // forfeit does to the session.
        class_3222 opponent = session != null ? session.getOpponent(player) : null;
        // forfeit's false return is the only not-in-battle check, so any refusal by forfeit gives
        // this same message.
        if (!BattleManager.getInstance().forfeit(player)) return refuse(source, "command.leave.not_in_battle");
        // A null opponent skips the notice, but the forfeit still stands.
        if (opponent != null) opponent.method_7353(LangConfig.getAsText(source.method_9211(), "command.leave.opponent_forfeit"), false);
        return reply(source, "command.leave.forfeit");
    }

    /**
     * Reads every config file again as server start does, then sends the players what they get
     * on joining.
     */
    private static int reload(class_2168 source) {
        // Ban presets load before ladders, which carry preset names in banPresets. ServerConfig
        // and QuestManager are given the server, and arenas reload last.
        MinecraftServer server = source.method_9211();
        LangConfig.load();
        BattleLangConfig.load();
        GuiLangConfig.load();
        TournamentsLangConfig.load();
        ChatConfig.load();
        BanPresetManager.load();
        LadderLoader.loadAll();
        ShopManager.loadShop();
        ServerConfig.getInstance().initialize(server);
        AnnouncementsManager.load();
        WebhookConfig.load();
        QuestManager.getInstance().initialize(server);
        ArenaManager.getInstance().reload();
        // Payloads are built for each online player only after every load above has finished, so
        // they carry the new values.
        for (class_3222 player : server.method_3760().method_14571()) {
            // One payload bundles all four language JSON blobs with the GUI theme from
            // ServerConfig, which is why ServerConfig is initialized before this loop.
            ServerPlayNetworking.send(player, new SyncLangPayload(GuiLangConfig.getAsJson(), TournamentsLangConfig.getAsJson(),
                    LangConfig.getAsJson(), BattleLangConfig.getAsJson(), ServerConfig.getInstance().getGuiTheme()));
            ServerPlayNetworking.send(player, new SyncChatConfigPayload(ChatConfig.getAsJson()));
            // Sends the products with this player's purchase counts.
            ShopManager.syncShopForPlayer(player);
            // Announcements are sent as raw JSON together with the version read after
            // AnnouncementsManager.load above.
            ServerPlayNetworking.send(player, new AnnouncementsPayload(AnnouncementsManager.getVersion(), AnnouncementsManager.getRawJson()));
        }
        return reply(source, "command.reload.success");
    }

    /** Every queued player is online (a disconnect leaves the queue), so the online list covers the queue. */
    private static int clearQueue(class_2168 source) {
        MinecraftServer server = source.method_9211();
        for (class_3222 player : server.method_3760().method_14571()) {
            // removeSilently reports whether the player was queued, and only those players get the
            // status packet below.
            if (MatchmakingQueue.getInstance().removeSilently(player.method_5667())) {
                // The packet has a false flag, blank strings and zero counts.
                ServerPlayNetworking.send(player, new QueueStatusPacket(false, "", "", "", 0, 0));
            }
        }
        // The broadcast goes out even when nobody was in the queue.
        server.method_3760().method_43514(LangConfig.getAsText(server, "command.clearqueue.broadcast"), false);
        return reply(source, "command.clearqueue.success");
    }

    /** A queue match between two online players, on the given ladder or the default casual one. */
    private static int forceStart(CommandContext<class_2168> ctx, String ladderId) throws CommandSyntaxException {
        class_2168 source = ctx.getSource();
        // Both player lookups may throw CommandSyntaxException. It is declared on this method and
        // surfaces through Brigadier to the sender.
        class_3222 first = class_2186.method_9315(ctx, "player1");
        class_3222 second = class_2186.method_9315(ctx, "player2");
        // This is an identity comparison: the same name given twice resolves to the same player
        // object and is refused.
        if (first == second) return refuse(source, "command.error.same_player");
        // ladderId is null only when the default quick ladder is used, so the invalid-ladder
        // refusal always echoes a typed id.
        Ladder ladder = ladderId == null ? Ladder.defaultQuick() : Ladder.byId(ladderId);
        if (ladder == null) return refuse(source, "command.error.invalid_ladder", ladderId);
        // The match is started as a QUEUE match with null as the last argument. A null session is
        // treated as a failed start and refused with a generic error.
        Session session = BattleManager.getInstance().startSession(first, second, ladder, Session.MatchType.QUEUE, null);
        if (session == null) return refuse(source, "command.forcestart.error");
        // Reports both names, the ladder display name and the new session's id.
        return reply(source, "command.forcestart.success", first.method_5477().getString(), second.method_5477().getString(),
                ladder.getDisplayName(), session.getId());
    }

    private static int end(class_2168 source, class_3222 target) {
        String name = target.method_5477().getString();
        // Checking the session first gives a named refusal, and endArenaForPlayer is only reached
        // for a player who is in a battle.
        if (BattleManager.getInstance().getSession(target) == null) return refuse(source, "command.end.not_in_battle", name);
        BattleManager.getInstance().endArenaForPlayer(target);
        return reply(source, "command.end.success", name);
    }

    private static int resetAll(class_2168 source) {
        // There is no confirmation step: the reset happens as soon as the command runs.
        StatsManager.getInstance().resetAll();
        return reply(source, "command.resetall.success");
    }

    private static int resetPlayer(class_2168 source, String name) {
        UUID id = StatsManager.getInstance().findPlayerId(name);
        // An unknown name and a false result from resetPlayer both give player_not_found. The
        // notice only reaches the player if they are online.
        if (id == null || !StatsManager.getInstance().resetPlayer(id)) return refuse(source, "main.error.player_not_found");
        notify(source.method_9211(), id, "command.resetplayer.notify");
        return reply(source, "command.resetplayer.success", name);
    }

    private static int resetStock(class_2168 source, class_3222 target) {
        // Stock is reset by player id, then the shop is sent again so the client sees the new
        // purchase counts at once.
        ShopManager.resetStock(target.method_5667());
        ShopManager.syncShopForPlayer(target);
        notify(source.method_9211(), target.method_5667(), "command.resetstock.notify");
        return reply(source, "command.resetstock.success", target.method_5477().getString());
    }

    private static int adminStatus(class_2168 source) {
        ServerConfig config = ServerConfig.getInstance();
        ArenaManager arenas = ArenaManager.getInstance();
        reply(source, "command.admin.status.header");
        reply(source, "command.admin.status.season", config.getCurrentSeasonName(), config.getCurrentSeasonId(), config.getCurrentSeasonNumber());
        // Busy arenas are total minus available. For example, 8 total and 5 available print 5, 3
        // and 8.
        reply(source, "command.admin.status.arenas", arenas.getAvailableArenaCount(),
                arenas.getTotalArenaCount() - arenas.getAvailableArenaCount(), arenas.getTotalArenaCount());
        // The action timer is printed in seconds, as configured.
        reply(source, "command.admin.status.timer", config.getActionTimerSeconds());
        return reply(source, "command.admin.status.ladders", Ladder.getActiveRankedLadders().size());
    }

    /** A player's record on one ranked ladder, the default ranked one when none is named. */
    private static int adminStats(class_2168 source, String name, String ladderId) {
        StatsManager stats = StatsManager.getInstance();
        // Only a named id can be refused as invalid; with no ladder argument, Ladder.defaultRanked
        // is used instead.
        Ladder ladder = ladderId == null ? Ladder.defaultRanked() : Ladder.byId(ladderId);
        if (ladder == null) return refuse(source, "command.error.invalid_ladder", ladderId);
        UUID id = stats.findPlayerId(name);
        if (id == null) return refuse(source, "main.error.player_not_found");
        StatsManager.LadderRecord record = stats.getRankedRecord(id, ladder.getId());
        // A player with no record on this ladder gets a new LadderRecord, so the lines below print
        // its default values instead of dereferencing null.
        if (record == null) record = new StatsManager.LadderRecord();
        StatsManager.LadderRecord casual = stats.getCasualTotals(id);
        // A rank above 0 means the player appears in the standings. Otherwise the position reads
        // unranked and the tier is computed from rating 0.
        int rank = stats.getRank(id, ladder.getId());
        String position = rank > 0
                ? String.format(LangConfig.get("command.admin.stats.position.val"), rank, stats.getStandings(ladder.getId()).size())
                : LangConfig.get("command.admin.stats.position.unranked");
        reply(source, "command.admin.stats.header", name);
        reply(source, "command.admin.stats.uuid", id);
        reply(source, "command.admin.stats.ladder", ladder.getDisplayName());
        // tierName receives 0 for unranked players, so they show the lowest badge while their
        // stored rating still prints beside it.
        reply(source, "command.admin.stats.rank_elo", tierName(rank > 0 ? record.getRating() : 0), record.getRating());
        reply(source, "command.admin.stats.ranked_wl", record.getWins(), record.getLosses());
        reply(source, "command.admin.stats.casual_wl", casual.getWins(), casual.getLosses());
        reply(source, "command.admin.stats.total", stats.getTotalBattles(id));
        // The position line closes the report, and its reply gives the command result.
        return reply(source, "command.admin.stats.position", position);
    }

    /** The rank badge names of the profile page: 400-point bands, unranked as the lowest. */
    private static String tierName(int rating) {
        String[] tiers = {"poke", "premier", "great", "ultra", "quick", "luxury", "cherish", "master"};
        // The index is rating / 400 clamped to 0..7. Ratings 0 to 399 give poke, 1250 gives 3
        // (ultra), and 2800 or more give master. A negative rating clamps to poke.
        return GuiLangConfig.get("gui.profile.tier." + tiers[Math.max(0, Math.min(tiers.length - 1, rating / 400))]);
    }

    /**
     * The ladder argument is required by the command tree, so there is no default ladder here,
     * unlike adminStats.
     */
    private static int leaderboard(class_2168 source, String ladderId, int size) {
        Ladder ladder = Ladder.byId(ladderId);
        if (ladder == null) return refuse(source, "command.error.invalid_ladder", ladderId);
        List<StatsManager.Standing> standings = StatsManager.getInstance().getStandings(ladder.getId());
        // The header shows the requested size even when fewer standings exist.
        reply(source, "command.admin.leaderboard.header", ladder.getDisplayName(), size);
        if (standings.isEmpty()) return reply(source, "command.admin.leaderboard.empty");
        // Rows stop at min(size, standings), so a size of 10 with 4 standings prints positions 1
        // to 4. The printed position is the list index plus one.
        for (int i = 0; i < Math.min(size, standings.size()); i++) {
            StatsManager.Standing s = standings.get(i);
            reply(source, "command.admin.leaderboard.entry", i + 1, s.name(), s.record().getRating(), s.record().getWins(), s.record().getLosses());
        }
        return Command.SINGLE_SUCCESS;
    }

    private static int arenas(class_2168 source) {
        ArenaManager arenas = ArenaManager.getInstance();
        reply(source, "command.admin.arenas.header");
        // Same three counts as adminStatus, but in the order total, available, busy.
        return reply(source, "command.admin.arenas.info", arenas.getTotalArenaCount(), arenas.getAvailableArenaCount(),
                arenas.getTotalArenaCount() - arenas.getAvailableArenaCount());
    }

    private static int battles(class_2168 source) {
        // The active sessions are copied first, so the loop prints a fixed snapshot.
        List<Session> sessions = List.copyOf(BattleManager.getInstance().getActiveSessions());
        reply(source, "command.admin.battles.header");
        if (sessions.isEmpty()) return reply(source, "command.admin.battles.empty");
        reply(source, "command.admin.battles.count", sessions.size());
        for (Session session : sessions) {
            // Sessions without a ladder print the no-ladder text instead of a ladder name.
            String ladder = session.getLadder() != null
                    ? String.format(LangConfig.get("command.admin.battles.ladder.yes"), session.getLadder().getDisplayName())
                    : LangConfig.get("command.admin.battles.ladder.no");
            // Arena ids are strings, and arenaNumber turns any non-numeric id into 0 so the %d
            // template still formats.
            reply(source, "command.admin.battles.entry", arenaNumber(session.getArenaId()), session.getPlayer1Name(),
                    session.getPlayer2Name(), ladder, session.getMatchType().name());
        }
        return Command.SINGLE_SUCCESS;
    }

    /** Takes the admin to the arena's spectator spot. */
    private static int teleport(class_2168 source, int arenaId) {
        class_3222 player = player(source);
        if (player == null) return 0;
        // The integer argument is turned back into the string key used for arenas, so id 3 looks
        // up "3". Only numeric ids can be reached this way.
        ArenasConfig.Arena arena = ArenaManager.getInstance().getArena(String.valueOf(arenaId));
        if (arena == null) return refuse(source, "command.admin.tp.not_found", arenaId);
        class_3218 world = ArenaManager.getInstance().getArenaWorld();
        // The dimension name is read before the null check so that the refusal can name it. The
        // world itself comes from ArenaManager.
        String dimension = ArenasConfig.loadOrCreate().getDimension();
        if (world == null) return refuse(source, "command.error.dimension_not_found", dimension);
        // Uses the spectator point's x, y, z and yaw, with a pitch of 0.
        player.method_14251(world, arena.spectator.x, arena.spectator.y, arena.spectator.z, arena.spectator.yaw, 0f);
        return reply(source, "command.admin.tp.success", arenaId, dimension);
    }

    /**
     * /fixbattle asks the opponent to cancel the match (or, when the opponent has already asked,
     * points at the confirm); /fixbattle confirm accepts the opponent's open request and the
     * match ends with nothing recorded.
     */
    private static int fixBattle(class_2168 source, boolean confirm) {
        class_3222 player = player(source);
        if (player == null) return 0;
        Session session = BattleManager.getInstance().getSession(player);
        // A missing session and an inactive one are both refused.
        if (session == null || !session.isActive()) return refuse(source, "command.fixbattle.error.not_in_battle");
        class_3222 opponent = session.getOpponent(player);
        // True only when the opponent holds an unexpired request for this same session. Both
        // branches below depend on it.
        boolean opponentAsked = opponent != null && pendingFix(opponent.method_5667(), session);
        if (confirm) {
            // With no request from the opponent, or an expired one, the caller is told it expired.
            // This also covers a player confirming their own request, since only the opponent's
            // entry is checked. Past this line the opponent is non-null.
            if (!opponentAsked) return refuse(source, "command.fixbattle.error.expired");
            FIX_REQUESTS.remove(opponent.method_5667());
            // Both entries are dropped, so neither player keeps a request once the match ends.
            FIX_REQUESTS.remove(player.method_5667());
            // The match ends through the same call the admin end command uses.
            BattleManager.getInstance().endArenaForPlayer(player);
            opponent.method_7353(LangConfig.getAsText(source.method_9211(), "command.fixbattle.success"), false);
            return reply(source, "command.fixbattle.success");
        }
        if (opponent == null) return refuse(source, "command.fixbattle.error.no_opponent");
        // When the opponent has already asked, no second request is stored; the caller is refused
        // with the already_requested message. Asking again with no request from the opponent just
        // replaces the caller's own entry with a fresh deadline.
        if (opponentAsked) return refuse(source, "command.fixbattle.error.already_requested");
        // The deadline is now plus FIX_REQUEST_MS. A request made at 1,000,000 ms is valid until
        // 1,060,000 ms, and at exactly that moment pendingFix already treats it as expired.
        FIX_REQUESTS.put(player.method_5667(), new FixRequest(session.getId(), System.currentTimeMillis() + FIX_REQUEST_MS));
        opponent.method_7353(LangConfig.getAsText(source.method_9211(), "command.fixbattle.notice.received"), false);
        return reply(source, "command.fixbattle.notice.sent");
    }

    /** True when the player has an unexpired fix request for this session. */
    private static boolean pendingFix(UUID requesterId, Session session) {
        FixRequest request = FIX_REQUESTS.get(requesterId);
        // All three conditions must hold: an entry exists, it names this session, and its deadline
        // is still ahead. Expired entries are not removed here; they stay until they are replaced,
        // removed on confirm, or cleared by register.
        return request != null && request.sessionId().equals(session.getId()) && request.expiresAtMs() > System.currentTimeMillis();
    }

    /** Arena ids of arenas.json are numbers; the lang templates print them with %d. */
    private static int arenaNumber(String arenaId) {
        try {
            // For example, "12" gives 12, and any text that does not parse as an int gives 0.
            return Integer.parseInt(arenaId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The source's player, or null after telling a console source the command needs a player. */
    private static class_3222 player(class_2168 source) {
        // A source without a player gets the player_only message. Callers only need to check for
        // null and return 0.
        class_3222 player = source.method_44023();
        if (player == null) refuse(source, "command.error.player_only");
        return player;
    }

    private static void notify(MinecraftServer server, UUID playerId, String key) {
        // Nothing is sent when the player is offline, and nothing is kept for later.
        class_3222 online = server.method_3760().method_14602(playerId);
        if (online != null) online.method_7353(LangConfig.getAsText(server, key), false);
    }

    private static int reply(class_2168 source, String key, Object... args) {
        // The text is built inside the supplier handed to the source, from the key and arguments
        // through LangConfig.
        source.method_9226(() -> LangConfig.getAsText(source.method_9211(), key, args), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int refuse(class_2168 source, String key, Object... args) {
        // The message path is the same as reply; only the returned 0 differs, and callers pass it
        // on as the command result.
        reply(source, key, args);
        return 0;
    }
}
