/*
 * Holds every loaded tournament in one shared instance, keyed by id in file order, and runs its
 * life. Files in tournaments/ give the definitions and tournament_states.json the live states;
 * changed writes the states back and sends them to the server's players. An admin rolls a bracket
 * and calls blocks, which sets a deadline and a boss bar; players mark ready and startMatch opens
 * a tournament session, whose result comes back through onMatchFinished, or tick decides a
 * walkover when the deadline passes. finish then moves the winner on until the final crowns a
 * champion. initialize must run before the methods that read the server field.
 */
package cobblemon.battlehub.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.TournamentsLangConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ActiveTournamentStatusPayload;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;
import cobblemon.battlehub.queue.TeamValidator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tournament definitions, registrations, brackets, called matches and results.
 */
public final class TournamentManager {

    private static final TournamentManager INSTANCE = new TournamentManager();
    /**
     * Pretty printing keeps the saved files readable, and with HTML escaping off characters such
     * as '<' or '&' in names are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Announcements kept per tournament for the news popup of the tournaments page. */
    private static final int MAX_ANNOUNCEMENTS = 20;

    /**
     * Insertion order follows the sorted file order, which is also the order of the tournament
     * list, the brackets and the announcements sent to clients.
     */
    private final Map<String, Tournament> tournaments = new LinkedHashMap<>();
    private final Random random = new Random();
    /**
     * Set by initialize; call, roll, endSession, online and changed all read it.
     */
    private MinecraftServer server;

    public static TournamentManager getInstance() {
        return INSTANCE;
    }

    private static File configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").toFile();
    }

    public void initialize(MinecraftServer server) {
        this.server = server;
        // The matches about to be dropped own their boss bars, so those bars are removed before
        // the map is cleared.
        tournaments.values().forEach(t -> t.state.matches.forEach(TournamentManager::removeBar));
        tournaments.clear();
        loadDefinitions();
        // States are matched to definitions by id, so the definitions must be loaded first.
        restoreStates();
        CobblemonBattleHUB.LOGGER.info(TournamentsLangConfig.get("tournament.manager.log.reloaded", tournaments.size()));
    }

    /** Re-reads the tournament files and the webhook; live states of the tournaments kept stay. */
    void reload() {
        // The old map is copied so each state can be carried over to the new definition with the
        // same id.
        Map<String, Tournament> old = new LinkedHashMap<>(tournaments);
        tournaments.clear();
        loadDefinitions();
        for (Tournament t : tournaments.values()) {
            Tournament before = old.remove(t.def.id);
            // Only the definition is replaced; registrations, bracket and status override stay as
            // they were.
            if (before != null) t.state = before.state;
        }
        // What is left in old are tournaments whose file is gone; their bars are removed and their
        // states dropped.
        old.values().forEach(t -> t.state.matches.forEach(TournamentManager::removeBar));
        WebhookConfig.load();
        // save writes only the tournaments now held, so states of removed tournaments also leave
        // the states file here.
        changed();
        CobblemonBattleHUB.LOGGER.info(TournamentsLangConfig.get("tournament.manager.log.reloaded", tournaments.size()));
    }

    /** One definition per file in tournaments/; an empty folder gets the default one. */
    private void loadDefinitions() {
        File dir = new File(configDir(), "tournaments");
        dir.mkdirs();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        // listFiles gives null when the folder cannot be listed; in that case, as with no files,
        // the default definition is written and the folder listed again.
        if (files == null || files.length == 0) {
            try (FileWriter writer = new FileWriter(new File(dir, "weekly_cup.json"))) {
                // Written from the field defaults of Definition, so it is the weekly_cup example.
                GSON.toJson(new Tournament.Definition(), writer);
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.loader.log.error_default"), e);
            }
            files = dir.listFiles((d, name) -> name.endsWith(".json"));
        }
        // Sorting by path keeps the load order, and so the page order, the same on every start.
        java.util.Arrays.sort(files);
        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                Tournament.Definition def = GSON.fromJson(reader, Tournament.Definition.class);
                // The map key is the id inside the file, not the file name; two files with the
                // same id leave the later one in sorted order.
                tournaments.put(def.id, new Tournament(def));
                CobblemonBattleHUB.LOGGER.info(TournamentsLangConfig.get("tournament.loader.log.loaded", def.name, def.id));
            } catch (Exception e) {
                // A file that fails to read or parse is skipped and the others still load.
                CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.loader.log.error_reading", file.getName()), e);
            }
        }
    }

    private static File statesFile() {
        return new File(configDir(), "tournament_states.json");
    }

    private void restoreStates() {
        File file = statesFile();
        // No states file means every tournament starts with a fresh State and its definition's
        // status.
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file)) {
            Map<String, Tournament.State> states = GSON.fromJson(reader, new TypeToken<Map<String, Tournament.State>>() {}.getType());
            // An empty file parses to null and is treated like a missing one.
            if (states == null) return;
            for (Tournament t : tournaments.values()) {
                Tournament.State state = states.get(t.def.id);
                // A state whose id has no definition is ignored here and dropped at the next save.
                if (state == null) continue;
                // A called match or a battle cut by the restart is left for an admin to call again.
                for (Tournament.Match m : state.matches) {
                    // With the deadline at 0 the block is no longer preparing, and since sessionId
                    // is transient it is already null, so canStart again holds for any block with
                    // two players and no winner.
                    m.deadline = 0;
                    m.p1Ready = false;
                    m.p2Ready = false;
                }
                t.state = state;
            }
            CobblemonBattleHUB.LOGGER.info(TournamentsLangConfig.get("tournament.manager.log.states_restored"));
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.manager.log.load_error"), e);
        }
    }

    /**
     * The whole file is rewritten on every change, holding one state per loaded tournament.
     */
    private void save() {
        Map<String, Tournament.State> states = new LinkedHashMap<>();
        tournaments.forEach((id, t) -> states.put(id, t.state));
        try (FileWriter writer = new FileWriter(statesFile())) {
            GSON.toJson(states, writer);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.manager.log.save_error"), e);
        }
    }

    Tournament get(String id) {
        return tournaments.get(id);
    }

    /** Walkovers for called matches whose deadline passed; the boss bars follow the clock. */
    public void tick(MinecraftServer server) {
        // Wall-clock milliseconds, the same clock call uses for the deadline.
        long now = System.currentTimeMillis();
        for (Tournament t : tournaments.values()) {
            for (Tournament.Match m : t.state.matches) {
                // A tournament battle that closed without a result (a player left) is called again,
                // with the tournament's time, since a block started by hand may never have been called.
                if (m.sessionId != null && BattleManager.getInstance().getSessionById(m.sessionId) == null) {
                    // Clearing the id first lets canStart pass inside call, which needs sessionId
                    // to be null.
                    m.sessionId = null;
                    call(t, m, t.def.prepSeconds);
                }
                // Only called blocks still waiting for their players go on to the deadline check.
                if (!m.isPreparing()) continue;
                if (now >= m.deadline) {
                    // The ready player takes the walkover; with nobody ready the first seed does.
                    String winner = m.p2Ready && !m.p1Ready ? m.p2 : m.p1;
                    // The alert goes out before finish, while the block still names both players.
                    for (class_3222 player : online(m)) {
                        player.method_7353(TournamentsLangConfig.getAsText(server, "tournament.manager.alert.timeout", m.blockId), false);
                    }
                    // played is false, so the walkover gets the generic line.
                    finish(t, m, winner, false);
                } else if (m.bossBar != null) {
                    // The bar shows the share of time left, e.g. 90 000 ms left of 180 s gives
                    // 0.5, clamped to the range 0 to 1.
                    m.bossBar.method_5408(Math.max(0f, Math.min(1f, (m.deadline - now) / (m.prepSeconds * 1000f))));
                }
            }
        }
    }

    /**
     * Every player gets the same list and announcements; the bracket payload differs only for a
     * player with a called match.
     */
    public void broadcastState(MinecraftServer server) {
        JsonArray list = new JsonArray();
        JsonArray brackets = new JsonArray();
        JsonArray announcements = new JsonArray();
        boolean active = false;
        for (Tournament t : tournaments.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.def.id);
            o.addProperty("name", t.def.name);
            o.addProperty("status", t.status());
            o.addProperty("count", t.state.players.size());
            o.addProperty("max", t.def.max);
            // Registered display names, comma separated, in registration order.
            o.addProperty("playersList", String.join(",", t.state.players.values()));
            o.addProperty("dataText", t.def.dataText);
            o.addProperty("rewards", t.def.rewards);
            o.addProperty("lastchamp", t.state.lastchamp);
            o.addProperty("showchampion", t.def.showchampion);
            Ladder ladder = Ladder.byId(t.def.ladder);
            // An unknown ladder id is shown as the raw id.
            o.addProperty("ladderName", ladder != null ? ladder.getDisplayName() : t.def.ladder);
            o.addProperty("description", t.def.description);
            list.add(o);

            JsonObject bracket = new JsonObject();
            bracket.addProperty("id", t.def.id);
            bracket.addProperty("name", t.def.name);
            // Gson skips the transient sessionId and bossBar, so only the saved fields of each
            // block are sent.
            bracket.add("matches", GSON.toJsonTree(t.state.matches));
            brackets.add(bracket);
            // Announcements of all tournaments are merged into one array, in tournament order.
            t.state.announcements.forEach(announcements::add);
            // The active flag is true when any tournament is IN_PROGRESS.
            active |= Tournament.IN_PROGRESS.equals(t.status());
        }
        JsonObject root = new JsonObject();
        root.add("tournaments", list);
        root.add("announcements", announcements);
        TournamentSyncStatePacket state = new TournamentSyncStatePacket(root.toString());
        String bracketJson = brackets.toString();
        for (class_3222 player : server.method_3760().method_14571()) {
            Tournament.Match called = calledMatch(player.method_5667());
            ServerPlayNetworking.send(player, state);
            // With no call the block id is empty and the deadline 0; with a call the client gets
            // the reordered brackets and the deadline in milliseconds.
            ServerPlayNetworking.send(player, called == null ? new SyncBracketPayload(bracketJson, "", 0L)
                    : new SyncBracketPayload(calledFirst(brackets, called).toString(), called.blockId, called.deadline));
            ServerPlayNetworking.send(player, new ActiveTournamentStatusPayload(active));
        }
    }

    /**
     * The brackets with the called match's tournament first: every tournament names its blocks
     * alike, and the client takes the first block of the called id.
     */
    private JsonArray calledFirst(JsonArray brackets, Tournament.Match called) {
        JsonArray ordered = new JsonArray();
        // brackets was filled in the same order as tournaments.values(), so index points at the
        // matching entry.
        int index = 0;
        for (Tournament t : tournaments.values()) {
            // Match has no equals of its own, so contains matches the object itself and only the
            // owning tournament is taken.
            if (t.state.matches.contains(called)) ordered.add(brackets.get(index));
            index++;
        }
        for (JsonElement bracket : brackets) if (!ordered.contains(bracket)) ordered.add(bracket);
        return ordered;
    }

    /** The match the player is called to prepare for, if any. */
    private Tournament.Match calledMatch(UUID player) {
        // The first preparing block holding the player, in tournament and bracket order.
        for (Tournament t : tournaments.values()) {
            for (Tournament.Match m : t.state.matches) {
                if (m.isPreparing() && m.has(player)) return m;
            }
        }
        return null;
    }

    public void register(class_3222 player, String tournamentId) {
        String error = registrationError(tournamentId);
        Tournament t = tournaments.get(tournamentId);
        // A player already registered passes the size check, so joining again when full only
        // refreshes the stored name.
        if (error == null && !t.state.players.containsKey(player.method_5667().toString())
                && t.state.players.size() >= t.def.max) {
            error = "tournament.manager.error.full";
        }
        if (error != null) {
            player.method_7353(TournamentsLangConfig.getAsText(player.method_5682(), error), false);
            return;
        }
        // Keyed by the UUID string; the value is the player's current name.
        t.state.players.put(player.method_5667().toString(), player.method_5477().getString());
        changed();
    }

    public void unregister(class_3222 player, String tournamentId) {
        String error = registrationError(tournamentId);
        if (error != null) {
            player.method_7353(TournamentsLangConfig.getAsText(player.method_5682(), error), false);
            return;
        }
        // Removing a player who was not registered changes nothing, though the state is still
        // saved and broadcast.
        tournaments.get(tournamentId).state.players.remove(player.method_5667().toString());
        changed();
    }

    /**
     * An unknown id counts as not open, and joining or leaving is only allowed while the status is
     * REGISTRATION.
     */
    private String registrationError(String tournamentId) {
        Tournament t = tournaments.get(tournamentId);
        if (t == null) return "tournament.manager.error.not_open";
        return Tournament.REGISTRATION.equals(t.status()) ? null : "tournament.manager.error.closed_registration";
    }

    /** Ready check of a called block: validates the team, starts the match when both are ready. */
    public void markReady(class_3222 player, String blockId) {
        // Only the player's own called block is accepted, so a ready for any other block id is
        // ignored without a message.
        Tournament.Match m = calledMatch(player.method_5667());
        if (m == null || !m.blockId.equals(blockId)) return;
        Tournament t = tournamentOf(m);
        MinecraftServer server = player.method_5682();
        Ladder ladder = Ladder.byId(t.def.ladder);
        if (ladder == null) {
            ServerPlayNetworking.send(player, new TournamentErrorPacket(LangConfig.getLegacy("tournament.error.ladder_not_found")));
            return;
        }
        // null means the team meets the ladder rules; otherwise it is the text of the broken rule.
        String problem = TeamValidator.validate(player, ladder, false);
        if (problem != null) {
            // The popup gives the rule, the chat line names what broke it.
            ServerPlayNetworking.send(player, new TournamentErrorPacket(LangConfig.getLegacy("tournament.error.invalid_team")));
            player.method_7353(BattleLangConfig.parseRaw(server, problem), false);
            return;
        }
        // Anyone who is not p1 is p2, which holds because calledMatch only returns blocks
        // containing the player.
        if (player.method_5667().toString().equals(m.p1)) m.p1Ready = true;
        else m.p2Ready = true;
        player.method_7353(LangConfig.getAsText(server, "tournament.notice.team_ready"), false);
        if (m.p1Ready && m.p2Ready) {
            String error = startMatch(t, m);
            if (error == null) {
                for (class_3222 op : server.method_3760().method_14571()) {
                    if (op.method_5687(2)) op.method_7353(LangConfig.getAsText(server, "tournament.admin_alert.started", m.blockId), false);
                }
                CobblemonBattleHUB.LOGGER.info(LangConfig.getAsText(server, "tournament.admin_alert.started", m.blockId).getString());
            } else {
                // players_offline is shown as opponent_offline; the other failure names are used
                // as they are under tournament.error. Both ready flags stay set, so a later ready
                // from either player tries the start again.
                String key = "tournament.error." + (error.equals("players_offline") ? "opponent_offline" : error);
                for (class_3222 online : online(m)) online.method_7353(LangConfig.getAsText(server, key), false);
            }
        }
        // Saved and broadcast after every accepted ready, whether or not the battle started.
        changed();
    }

    public void spectate(class_3222 player, String blockId) {
        for (Tournament t : tournaments.values()) {
            Tournament.Match m = t.match(blockId);
            // Only a block with a session that still exists counts; every tournament names its
            // blocks alike, so the first tournament with a live session under this id is used.
            Session session = m == null || m.sessionId == null ? null : BattleManager.getInstance().getSessionById(m.sessionId);
            if (session != null) {
                // Read before the request so a refusal, already told by the spectator manager, is
                // not announced.
                boolean watching = SpectatorManager.getInstance().isSpectatingArena(player);
                SpectatorManager.getInstance().startSpectating(player, Optional.of(session.getId()));
                // A refusal was told by the spectator manager; only a new watch is announced.
                if (!watching && SpectatorManager.getInstance().isSpectatingArena(player)) {
                    player.method_7353(LangConfig.getAsText(player.method_5682(), "tournament.spectating"), false);
                }
                // Stops at the first live session, whether or not the watch was granted.
                return;
            }
        }
    }

    /** Called by BattleManager when a tournament session ends with a winner. */
    public void onMatchFinished(Session session, UUID winnerId) {
        for (Tournament t : tournaments.values()) {
            for (Tournament.Match m : t.state.matches) {
                if (session.getId().equals(m.sessionId)) {
                    // played is true, so the result gets the phase line with the round and block.
                    finish(t, m, winnerId.toString(), true);
                    return;
                }
            }
        }
        // No block holds the session, e.g. one cleared by forcewin, clear or cancel; only a log
        // line is written.
        CobblemonBattleHUB.LOGGER.error(TournamentsLangConfig.get("tournament.manager.log.debug_critical", session.getTournamentBlockId()));
    }

    /**
     * Calls a match: both players get the preparation deadline, the alert and a boss bar. False
     * when the block is not waiting for its two players.
     */
    boolean call(Tournament t, Tournament.Match m, int prepSeconds) {
        // Refuses a decided block, a block missing a player, or one whose battle is running.
        if (!m.canStart()) return false;
        m.prepSeconds = prepSeconds;
        // E.g. 180 seconds gives now + 180 000 ms; 0 seconds makes the next tick decide a
        // walkover.
        m.deadline = System.currentTimeMillis() + prepSeconds * 1000L;
        m.p1Ready = false;
        m.p2Ready = false;
        // The first call moves a seeded tournament to IN_PROGRESS; later calls leave the status as
        // it is.
        if (Tournament.SEEDING.equals(t.status())) t.state.status = Tournament.IN_PROGRESS;
        // A block called again gets a new bar, so the old one is removed first.
        removeBar(m);
        m.bossBar = new class_3213(barTitle(t, TournamentsLangConfig.get("tournament.manager.bossbar.prep")),
                class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
        // Only players online now get the bar and the alert.
        for (class_3222 player : online(m)) {
            m.bossBar.method_14088(player);
            player.method_7353(TournamentsLangConfig.getAsText(server, "tournament.manager.alert.match_called", t.def.name, m.blockId), false);
        }
        changed();
        return true;
    }

    /**
     * Starts the block as a tournament session. Null when it started, else the name of the
     * failure (players_offline, ladder_not_found, battle_start_failed).
     */
    String startMatch(Tournament t, Tournament.Match m) {
        List<class_3222> players = online(m);
        // online lists only present players, so both must be online.
        if (players.size() < 2) return "players_offline";
        Ladder ladder = Ladder.byId(t.def.ladder);
        if (ladder == null) return "ladder_not_found";
        // The block id goes with the session, which lets the battle side tie its result back to
        // this block.
        Session session = BattleManager.getInstance().startSession(players.get(0), players.get(1), ladder, Session.MatchType.TOURNAMENT, m.blockId);
        if (session == null) return "battle_start_failed";
        m.sessionId = session.getId();
        // Set here too, since a block can be started by hand without ever having been called.
        t.state.status = Tournament.IN_PROGRESS;
        String phase = t.isFinal(m) ? TournamentsLangConfig.get("tournament.manager.bossbar.final")
                : TournamentsLangConfig.get("tournament.manager.bossbar.phase", m.round);
        // The bar from the call is reused, or a new one is made for a block started without a
        // call.
        if (m.bossBar == null) m.bossBar = new class_3213(class_2561.method_43473(), class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
        m.bossBar.method_5413(barTitle(t, phase));
        // A full bar for the battle; tick stops updating it because the block is no longer
        // preparing once sessionId is set.
        m.bossBar.method_5408(1f);
        players.forEach(m.bossBar::method_14088);
        changed();
        return null;
    }

    /**
     * The winner of the block advances; the final crowns the champion. Results are announced and
     * posted to the webhook, byes and walkovers with the generic line.
     */
    void finish(Tournament t, Tournament.Match m, String winner, boolean played) {
        // Falls back to the raw id when the winner is not among the registered players.
        String name = t.state.players.getOrDefault(winner, winner);
        String phase = String.valueOf(m.round);
        removeBar(m);
        m.p1Ready = false;
        m.p2Ready = false;
        String line;
        // advance returns null only for the final, so the winner becomes the last champion and the
        // tournament finishes.
        if (t.advance(m, winner) == null) {
            t.state.lastchamp = name;
            t.state.status = Tournament.FINISHED;
            line = TournamentsLangConfig.get("tournament.manager.discord.win_final", t.def.name);
        } else {
            line = played ? TournamentsLangConfig.get("tournament.manager.discord.win_phase", t.def.name, phase, m.blockId)
                    : TournamentsLangConfig.get("tournament.manager.discord.win_generic", t.def.name);
        }
        // Kept to MAX_ANNOUNCEMENTS lines, the oldest dropped first.
        t.state.announcements.add(name + " " + line);
        if (t.state.announcements.size() > MAX_ANNOUNCEMENTS) t.state.announcements.remove(0);
        // The name is wrapped in ** so the webhook message shows it in bold.
        postBracket(t, "**" + name + "** " + line);
        changed();
    }

    /** Posts the headline and the bracket of the tournament; false when no webhook is set. */
    boolean postBracket(Tournament t, String headline) {
        StringBuilder text = new StringBuilder(headline == null ? "" : headline + "\n\n");
        for (Tournament.Match m : t.state.matches) {
            // Empty slots print as "?".
            text.append('`').append(m.blockId).append("` ").append(m.p1Name == null ? "?" : m.p1Name)
                    .append(" vs ").append(m.p2Name == null ? "?" : m.p2Name);
            // The winner's registered name, or "?" when it is not found.
            if (m.winner != null) text.append(" → **").append(t.state.players.getOrDefault(m.winner, "?")).append("**");
            text.append('\n');
        }
        // An empty link adds no link line.
        if (!WebhookConfig.getBracketLink().isEmpty()) {
            text.append('\n').append(TournamentsLangConfig.get("tournament.manager.discord.bracket_link", WebhookConfig.getBracketLink()));
        }
        // trim drops the trailing newline; the result comes from WebhookConfig.post.
        return WebhookConfig.post(t.def.name, text.toString().trim());
    }

    /** Drops the bracket, its calls and its running battles. */
    void clearBracket(Tournament t) {
        // Battles and bars are ended while the blocks that own them are still held.
        t.state.matches.forEach(this::endSession);
        t.state.matches.clear();
    }

    /** Ends the block's running battle with no result and drops its boss bar. */
    void endSession(Tournament.Match m) {
        removeBar(m);
        Session session = m.sessionId == null ? null : BattleManager.getInstance().getSessionById(m.sessionId);
        // Cleared before the lookup result is used, so the block counts as not running even if the
        // session is already gone.
        m.sessionId = null;
        if (session == null) return;
        // Either player found online is enough to end the arena; with both offline nothing more is
        // done here.
        class_3222 player = server.method_3760().method_14602(session.getPlayer1Id());
        if (player == null) player = server.method_3760().method_14602(session.getPlayer2Id());
        if (player != null) BattleManager.getInstance().endArenaForPlayer(player);
    }

    /** Seeds the registered players; null when done, else the refusal text. */
    class_2561 roll(Tournament t) {
        // Only a tournament in REGISTRATION can be rolled; a second roll is refused because the
        // status is then SEEDING.
        if (!Tournament.REGISTRATION.equals(t.status())) {
            return TournamentsLangConfig.getAsText(server, "tournament.manager.error.closed_registration");
        }
        // At least two players, the smallest bracket.
        if (t.state.players.size() < 2) {
            return TournamentsLangConfig.getAsText(server, "tournament.manager.error.not_enough_players", 2);
        }
        // seed replaces any previous bracket and resolves first-round byes at once.
        t.seed(random);
        t.state.status = Tournament.SEEDING;
        changed();
        return null;
    }

    /**
     * Every change ends here: the whole states file is written, then all players get the new
     * state.
     */
    void changed() {
        save();
        broadcastState(server);
    }

    private Tournament tournamentOf(Tournament.Match m) {
        for (Tournament t : tournaments.values()) {
            // Compares the Match object itself, so the block is found only in the tournament that
            // holds it.
            if (t.state.matches.contains(m)) return t;
        }
        return null;
    }

    private class_2561 barTitle(Tournament t, String phase) {
        return TournamentsLangConfig.getAsText(server, "tournament.manager.bossbar.title", t.def.name, phase);
    }

    /**
     * Does nothing to a missing bar; afterwards the field is null, so tick and startMatch see no
     * bar.
     */
    private static void removeBar(Tournament.Match m) {
        if (m.bossBar != null) m.bossBar.method_14094();
        m.bossBar = null;
    }

    /** The block's players who are online, first seed first. */
    private List<class_3222> online(Tournament.Match m) {
        List<class_3222> players = new ArrayList<>();
        // p1 is looked up first, so when both are online index 0 is p1; empty slots and offline
        // players are left out.
        for (String id : new String[]{m.p1, m.p2}) {
            class_3222 player = id == null ? null : server.method_3760().method_14602(UUID.fromString(id));
            if (player != null) players.add(player);
        }
        return players;
    }
}
