/*
 * Turns Cobblemon's flee and victory battle events into the end of the hub session that owns the
 * battle. A flee only marks the runner on the session. The victory event that follows looks the
 * session up by battle id, picks a winner and calls finish. finish records queue matches and sends
 * each online player their quests and post-match results. It reports tournament matches to
 * TournamentManager, tells both sides of a forfeit, and closes the session through BattleManager.
 */
package cobblemon.battlehub.battle;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.StatsManager;
import cobblemon.battlehub.tournament.TournamentManager;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Listens to Cobblemon's battle events and ends the matching session.
 */
public final class CobblemonBattleHandler {

    private CobblemonBattleHandler() {}

    public static void register() {
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, event -> {
            // Battles with no matching session, or whose session has already ended, are left
            // alone.
            Session session = BattleManager.getInstance().getSessionByBattleId(event.getBattle().getBattleId());
            if (session != null && session.isActive()) {
                // The victory event that follows decides the session; the runner is its loser.
                CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.flee_detected"));
                session.setFledPlayerId(event.getPlayer().getUuid());
            }
            return Unit.INSTANCE;
        });
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            Session session = BattleManager.getInstance().getSessionByBattleId(event.getBattle().getBattleId());
            // Inactive sessions were already ended (and, after a disconnect, already recorded).
            if (session == null || !session.isActive()) return Unit.INSTANCE;
            CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.victory_detected"));
            // winnerId ends as the last player uuid across all winning actors. It stays null when
            // the winners carry no player uuid.
            UUID winnerId = null;
            for (BattleActor actor : event.getWinners()) {
                for (UUID id : actor.getPlayerUUIDs()) winnerId = id;
            }
            // A flee overrides the reported winner. For example, if player 2 ran, player 1 wins
            // whatever Cobblemon reported.
            if (session.getFledPlayerId() != null) winnerId = session.getOpponentId(session.getFledPlayerId());
            finish(session, winnerId);
            return Unit.INSTANCE;
        });
        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.handlers_registered"));
    }

    /**
     * Ends the session once with its result: queue matches are recorded, advance quests and get
     * the post-match screen; tournament matches report to the bracket; duels record nothing.
     */
    static void finish(Session session, UUID winnerId) {
        // Deactivating first makes any later flee or victory event for this battle return at its
        // isActive check, so a result is never recorded twice.
        session.deactivate();
        CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.ending_arena_victory"), session.getId());
        // With no winner, the session closes without stats, quests, tournament report or forfeit
        // messages.
        if (winnerId == null) {
            CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.mutual_timeout"));
            BattleManager.getInstance().closeSession(session);
            return;
        }
        UUID loserId = session.getOpponentId(winnerId);
        // getOnline gives null for a player who has left, and every step below checks for that.
        class_3222 winner = session.getOnline(winnerId);
        class_3222 loser = session.getOnline(loserId);
        boolean forfeit = session.getFledPlayerId() != null;
        if (session.isQueueMatch()) {
            // Stats need both players online. Quests and results still go to whichever one is
            // online.
            if (winner != null && loser != null) {
                List<Session.TeamPokemonSnapshot> winnerSnap = session.getTeamSnapshot(winnerId);
                List<Session.TeamPokemonSnapshot> loserSnap = session.getTeamSnapshot(loserId);
                // Ranked means a queue match on a ranked ladder. Any other queue match is recorded
                // as a quick match under the ladder's battle type.
                if (session.isRankedMatch()) {
                    StatsManager.getInstance().recordRankedMatch(winner, loser, session.getLadder(), winnerSnap, loserSnap);
                    CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.ranked_recorded"));
                } else {
                    StatsManager.getInstance().recordQuickMatch(session.getLadder().getBattleTypeId(), winner, loser, winnerSnap, loserSnap);
                    CobblemonBattleHUB.LOGGER.info(BattleLangConfig.get("battle.handler.log.casual_recorded"));
                }
            }
            for (class_3222 player : new class_3222[]{winner, loser}) {
                if (player == null) continue;
                boolean won = player == winner;
                QuestManager.getInstance().onMatchEnd(player, session, won, forfeit);
                // The opponent's name comes from the session, so it is known even when the
                // opponent is offline. A null result sends nothing.
                PostMatchResultsPacket results = StatsManager.getInstance().buildPostMatchResults(player.method_5667(),
                        session.getName(session.getOpponentId(player.method_5667())), session.getLadder(), session.isRankedMatch(), won);
                if (results != null) ServerPlayNetworking.send(player, results);
            }
        } else if (session.isTournament()) {
            // The tournament gets the winner id even when both players are offline. Duels record
            // nothing here.
            TournamentManager.getInstance().onMatchFinished(session, winnerId);
        }
        // Forfeit messages go out for every match type, including duels and tournaments.
        if (forfeit) {
            if (winner != null) winner.method_7353(BattleLangConfig.getAsText(winner.method_5682(), "battle.handler.chat.win_forfeit"), false);
            if (loser != null) loser.method_7353(BattleLangConfig.getAsText(loser.method_5682(), "battle.handler.chat.lose_forfeit"), false);
        }
        // Closing comes last so that every step above still sees the session's data.
        BattleManager.getInstance().closeSession(session);
    }
}
