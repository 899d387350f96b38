package cobblemon.battlehub.battle;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.arena.OfflineRestoreManager;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlePokemonPayload;
import cobblemon.battlehub.network.ArenaLeadPreviewPacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.queue.MatchmakingQueue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Owns every running session: arena claim, transfer, lead preview, the Cobblemon battle and the
 * cleanup at its end.
 */
public final class BattleManager {

    private static final BattleManager INSTANCE = new BattleManager();
    /** Seconds of lead preview; when they run out the battle starts with the leads chosen so far. */
    private static final int PREVIEW_SECONDS = 30;
    // SyncBattleTimerPacket phases: 0 counts the preview down, 3 hides the timer, -1 ends the
    // client's arena state.
    private static final int PHASE_PREVIEW = 0;
    private static final int PHASE_HIDDEN = 3;
    private static final int PHASE_END = -1;

    /**
     * Insertion-ordered, so ticks and the active battle list go oldest session first.
     */
    private final Map<UUID, Session> sessions = new LinkedHashMap<>();

    public static BattleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a session on the ladder: claims an arena, moves both players in and sends the lead
     * preview. Returns null (and tells both players) when it cannot start.
     */
    public Session startSession(class_3222 player1, class_3222 player2, Ladder ladder, Session.MatchType type, String tournamentBlockId) {
        if (getSession(player1) != null || getSession(player2) != null) {
            // Each player is told whether the conflict is their own session or the opponent's.
            tell(player1, getSession(player1) != null ? "battle.cancel.self_conflict" : "battle.cancel.opp_conflict");
            tell(player2, getSession(player2) != null ? "battle.cancel.self_conflict" : "battle.cancel.opp_conflict");
            return null;
        }
        UUID id = UUID.randomUUID();
        class_3218 world = ArenaManager.getInstance().getArenaWorld();
        // An arena is claimed only when the world exists, so a session that cannot start holds
        // nothing.
        ArenasConfig.Arena arena = world == null ? null : ArenaManager.getInstance().claimArena(id);
        if (arena == null) {
            tell(player1, "battle.init.failed");
            tell(player2, "battle.init.failed");
            return null;
        }
        MinecraftServer server = player1.method_5682();
        Session session = new Session(id, server, player1, player2, ladder, type, tournamentBlockId, arena,
                server.method_3780() + PREVIEW_SECONDS * 20L);
        // Registered before the queue removal and the move, so getSession already finds both
        // players.
        sessions.put(id, session);
        MatchmakingQueue.getInstance().removeSilently(player1.method_5667());
        MatchmakingQueue.getInstance().removeSilently(player2.method_5667());
        moveIn(player1, world, arena.player1);
        moveIn(player2, world, arena.player2);
        // Each player gets their own view, with their own side first.
        sendPreview(session, player1, player2);
        sendPreview(session, player2, player1);
        return session;
    }

    private static void moveIn(class_3222 player, class_3218 world, ArenasConfig.Spot spot) {
        // The location is saved before the teleport, so the return point is where the player
        // stood.
        DisconnectManager.savePlayerLocation(player);
        player.method_14251(world, spot.x, spot.y, spot.z, spot.yaw, 0f);
        MovementLockHandler.lock(player);
    }

    private static void sendPreview(Session session, class_3222 own, class_3222 opponent) {
        // Any other battle type counts as singles, with one lead.
        int leadCount = switch (session.getLadder().getBattleTypeId()) {
            case "doubles" -> 2;
            case "triples" -> 3;
            default -> 1;
        };
        ServerPlayNetworking.send(own, new ArenaLeadPreviewPacket(
                own.method_5477().getString(), own.method_5667(), session.getTeamSnapshot(own).stream().map(Session.TeamPokemonSnapshot::entry).toList(),
                opponent.method_5477().getString(), opponent.method_5667(), session.getTeamSnapshot(opponent).stream().map(Session.TeamPokemonSnapshot::entry).toList(),
                leadCount, PREVIEW_SECONDS));
        ServerPlayNetworking.send(own, new SyncBattleTimerPacket(PREVIEW_SECONDS, PHASE_PREVIEW));
    }

    public Session getSession(class_3222 player) {
        for (Session session : sessions.values()) {
            if (session.hasPlayer(player.method_5667())) return session;
        }
        return null;
    }

    public Session getSessionById(UUID sessionId) {
        return sessions.get(sessionId);
    }

    Session getSessionByBattleId(UUID battleId) {
        for (Session session : sessions.values()) {
            if (battleId.equals(session.getBattleId())) return session;
        }
        return null;
    }

    public Collection<Session> getActiveSessions() {
        // A copy, so callers can iterate it while sessions close.
        return List.copyOf(sessions.values());
    }

    public boolean isInArena(class_3222 player) {
        return getSession(player) != null;
    }

    public int getActiveBattleCount() {
        return sessions.size();
    }

    /** Takes the leads a player chose during the preview, given as rows of the team it showed. */
    public void selectLeads(class_3222 player, List<Integer> slotIndexes) {
        Session session = getSession(player);
        // Leads are only taken during the preview, before a battle id is set.
        if (session == null || session.getBattleId() != null) return;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<UUID> shown = session.getTeamIds(player.method_5667());
        List<UUID> valid = new ArrayList<>();
        for (Integer row : slotIndexes) {
            // Rows index the team shown in the preview, not party slots. Rows that are out of
            // range, missing, fainted or repeated are dropped. For example, [0, 0, 7] with three
            // shown gives one lead.
            Pokemon pokemon = row >= 0 && row < shown.size() ? party.get(shown.get(row)) : null;
            if (pokemon != null && !pokemon.isFainted() && !valid.contains(pokemon.getUuid())) valid.add(pokemon.getUuid());
        }
        // An empty pick keeps any earlier choice. A new valid pick replaces it.
        if (valid.isEmpty()) return;
        session.getLeads().put(player.method_5667(), valid);
        // The battle starts once both players have picked. Otherwise tick starts it when the
        // preview ends.
        if (session.getLeads().size() == 2) startBattle(session);
    }

    private void startBattle(Session session) {
        class_3222 player1 = session.getOnline(session.getPlayer1Id());
        class_3222 player2 = session.getOnline(session.getPlayer2Id());
        MovementLockHandler.unlock(session.getPlayer1Id());
        MovementLockHandler.unlock(session.getPlayer2Id());
        // Parties are cloned, so levels adjusted by the format and damage stay out of the real
        // party; healFirst starts both teams at full health. The builder takes one lead, so the
        // chosen leads stand at the front of the party while it is cloned, then it is put back.
        PlayerPartyStore party1 = Cobblemon.INSTANCE.getStorage().getParty(player1);
        PlayerPartyStore party2 = Cobblemon.INSTANCE.getStorage().getParty(player2);
        // With no pick the list is empty: arrange moves nothing and just returns the current
        // order.
        List<UUID> order1 = arrange(party1, session.getLeads().getOrDefault(session.getPlayer1Id(), List.of()));
        List<UUID> order2 = arrange(party2, session.getLeads().getOrDefault(session.getPlayer2Id(), List.of()));
        var result = BattleBuilder.INSTANCE.pvp1v1(player1, player2, lead(session, player1), lead(session, player2),
                session.getLadder().createBattleFormat(), true, true);
        // The earlier order is put back once the clones are taken.
        arrange(party1, order1);
        arrange(party2, order2);
        if (result instanceof SuccessfulBattleStart started) {
            // The battle id lets tick and getSessionByBattleId match the battle to this session.
            session.setBattleId(started.getBattle().getBattleId());
            ServerPlayNetworking.send(player1, new SyncBattleTimerPacket(0, PHASE_HIDDEN));
            ServerPlayNetworking.send(player2, new SyncBattleTimerPacket(0, PHASE_HIDDEN));
        } else {
            tell(player1, "battle.init.failed");
            tell(player2, "battle.init.failed");
            // On a failed start both players are taken back out and the arena is freed.
            closeSession(session);
        }
    }

    /** The first chosen lead, else the first Pokémon able to fight. */
    private static UUID lead(Session session, class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<UUID> chosen = session.getLeads().get(player.method_5667());
        // Never empty, since selectLeads stores only non-empty lists.
        if (chosen != null) return chosen.get(0);
        for (Pokemon pokemon : party) {
            if (!pokemon.isFainted()) return pokemon.getUuid();
        }
        // Null when every Pokémon in the party has fainted.
        return null;
    }

    /** Swaps the party's slots into the given order of uuids (null for an empty slot); returns the order before. */
    private static List<UUID> arrange(PlayerPartyStore party, List<UUID> order) {
        List<UUID> before = new ArrayList<>();
        // Six slots are always read, with null for each empty one.
        for (int slot = 0; slot < 6; slot++) before.add(party.get(slot) == null ? null : party.get(slot).getUuid());
        for (int i = 0; i < order.size(); i++) {
            // The search starts at i, so entries already placed stay put. Party [A,B,C,D] with
            // order [C,A] becomes [C,A,B,D], and arranging with [A,B,C,D] puts it back. A uuid
            // that is not found leaves slot i as it is.
            for (int slot = i; slot < 6; slot++) {
                Pokemon pokemon = party.get(slot);
                if (Objects.equals(pokemon == null ? null : pokemon.getUuid(), order.get(i))) {
                    // Moved up one slot at a time, so the others keep their order.
                    for (int s = slot; s > i; s--) party.swap(s - 1, s);
                    break;
                }
            }
        }
        return before;
    }

    /** Ends the player's session if any: both players back, arena released. */
    public void endArenaForPlayer(class_3222 player) {
        Session session = getSession(player);
        if (session != null) forceEnd(session);
    }

    /**
     * The player gives the match up: it ends as if they had fled, so the opponent wins through the
     * same path as a battle's end, then the running battle is closed. False when not in a match.
     */
    public boolean forfeit(class_3222 player) {
        Session session = getSession(player);
        if (session == null) return false;
        // Set before finish, so the flee is already on the session when the result is handled.
        session.setFledPlayerId(player.method_5667());
        CobblemonBattleHandler.finish(session, session.getOpponentId(player.method_5667()));
        PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
        if (battle != null && !battle.getEnded()) BattleRegistry.closeBattle(battle);
        return true;
    }

    /** Ends a session with no result: its battle is closed, nothing is recorded. */
    private void forceEnd(Session session) {
        // Deactivated before the battle closes, so a victory event fired by the close finds no
        // active session and records nothing.
        session.deactivate();
        PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
        if (battle != null && !battle.getEnded()) BattleRegistry.closeBattle(battle);
        for (UUID id : List.of(session.getPlayer1Id(), session.getPlayer2Id())) {
            class_3222 online = session.getOnline(id);
            if (online != null) tell(online, "battle.disconnect.match_ended");
        }
        closeSession(session);
    }

    /**
     * Takes both players out of the arena: healed and sent back where they came from (offline
     * players on their next join), the client's arena state ended, spectators sent back and the
     * arena released.
     */
    void closeSession(Session session) {
        // Removed from the map before players are restored, so getSession no longer finds them.
        session.deactivate();
        sessions.remove(session.getId());
        for (UUID id : List.of(session.getPlayer1Id(), session.getPlayer2Id())) {
            MovementLockHandler.unlock(id);
            // The saved location is taken out, so it is used once. An offline player gets it as a
            // pending restore.
            DisconnectManager.SavedLocation location = DisconnectManager.takeLocation(id);
            class_3222 player = session.getOnline(id);
            if (player == null) {
                if (location != null) OfflineRestoreManager.getInstance().addPending(id, location);
                continue;
            }
            // A failed heal is logged, and the player is still sent back.
            try {
                Cobblemon.INSTANCE.getStorage().getParty(player).heal();
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(BattleLangConfig.get("session.log.heal_error", session.getName(id)), e);
            }
            if (location != null) DisconnectManager.teleport(player, location);
            ServerPlayNetworking.send(player, new SyncBattleTimerPacket(0, PHASE_END));
        }
        SpectatorManager.getInstance().onSessionEnded(session);
        // Released last, and only if this session still holds the arena.
        ArenaManager.getInstance().releaseArena(session.getArenaId(), session.getId());
    }

    /** Drops every session without cleanup; used when a new server binds the arenas. */
    public void clearSessions() {
        // Sends no one back and releases nothing. ArenaManager.initialize clears the claims
        // itself.
        sessions.clear();
    }

    public List<ActiveBattlePayload> buildActiveBattlePayloads() {
        List<ActiveBattlePayload> payloads = new ArrayList<>();
        for (Session session : sessions.values()) {
            // The turn shows 0 while a session is still in preview with no battle.
            PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
            payloads.add(new ActiveBattlePayload(session.getId(), session.getPlayer1Name(), session.getPlayer2Name(),
                    toBattlePayloads(session.getTeamSnapshot(session.getPlayer1Id())),
                    toBattlePayloads(session.getTeamSnapshot(session.getPlayer2Id())),
                    battle == null ? 0 : battle.getTurn(), session.getStartTimeMs(), session.isRankedMatch(),
                    session.isQueueMatch(), session.isTournament(), session.getLadder().getDisplayName()));
        }
        return payloads;
    }

    private static List<ActiveBattlePokemonPayload> toBattlePayloads(List<Session.TeamPokemonSnapshot> team) {
        return team.stream().map(p -> new ActiveBattlePokemonPayload(p.entry().speciesKey(), p.entry().level(), p.fainted(), p.entry().heldItemName())).toList();
    }

    /**
     * Starts battles whose preview ran out and ends sessions a player vanished from or whose
     * battle was closed without a victory.
     */
    public void tick(MinecraftServer server) {
        // A copy, because forceEnd and startBattle can remove sessions while the loop runs.
        for (Session session : List.copyOf(sessions.values())) {
            boolean bothOnline = session.getOnline(session.getPlayer1Id()) != null && session.getOnline(session.getPlayer2Id()) != null;
            // A battle id with no battle in the registry means it closed without the victory path
            // ending the session.
            if (!bothOnline || (session.getBattleId() != null && BattleRegistry.getBattle(session.getBattleId()) == null)) {
                forceEnd(session);
            } else if (session.getBattleId() == null && server.method_3780() >= session.getPreviewEndTick()) {
                startBattle(session);
            }
        }
    }

    private static void tell(class_3222 player, String key) {
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), key), false);
    }
}
