/*
 * Declares the wire types of this package for both directions, hands each client-to-server packet
 * to the manager that owns that feature, and runs the duel-invite handshake itself. Invites live
 * in DUEL_INVITES, keyed by inviter and target. An invite stays there from handleDuelInvite until
 * handleDuelResponse removes it or a later invite sweeps it out once expired. Both duel handlers
 * report every outcome to the players involved, through feedback payloads or chat.
 */
package cobblemon.battlehub.network;

import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.queue.MatchmakingQueue;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.stats.StatsManager;
import cobblemon.battlehub.tournament.TournamentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Registers every payload type of this package once, in the common path, and the server receivers
 * of the client-to-server ones. QueueErrorPacket is registered by CobblemonBattleHUB.init() and the
 * ranked config packets by RankedConfigSync.
 */
public final class ServerPacketHandler {

    /** Same as the client's popup timeout, so an invite the target still sees can be answered. */
    private static final long DUEL_INVITE_TIMEOUT_MS = 60_000L;

    /**
     * The pair is ordered, so an invite from A to B and one from B to A are separate entries.
     */
    private record DuelKey(UUID inviterId, UUID targetId) {}

    /** An invite belongs to the server it was made on; it runs out at expiresAtMs. */
    private record DuelInvite(MinecraftServer server, String ladderId, long expiresAtMs) {}

    /**
     * Holds at most one invite per inviter and target pair. An entry leaves when it is answered,
     * or when it has expired and the next handleDuelInvite call sweeps the map.
     */
    private static final Map<DuelKey, DuelInvite> DUEL_INVITES = new HashMap<>();

    private ServerPacketHandler() {}

    /**
     * The type registrations come first, so the codecs exist for the receivers registered below. A
     * second call would try to register the same ids again.
     */
    public static void register() {
        // Server to client
        PayloadTypeRegistry.playS2C().register(SyncBattleTimerPacket.PACKET_ID, SyncBattleTimerPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncLangPayload.ID, SyncLangPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncChatConfigPayload.ID, SyncChatConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopProductsPacket.TYPE, SyncShopProductsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopTimerPacket.TYPE, SyncShopTimerPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopPurchaseFeedbackPacket.TYPE, ShopPurchaseFeedbackPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(AnnouncementsPayload.ID, AnnouncementsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaServerStatusPacket.TYPE, ArenaServerStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaRankedSyncPacket.TYPE, ArenaRankedSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(QueueStatusPacket.TYPE, QueueStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MatchFoundPacket.TYPE, MatchFoundPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaLeadPreviewPacket.TYPE, ArenaLeadPreviewPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PostMatchResultsPacket.TYPE, PostMatchResultsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBattleHubPacket.TYPE, OpenBattleHubPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RespondUserProfilePacket.ID, RespondUserProfilePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ReceiveDuelInvitePayload.PACKET_ID, ReceiveDuelInvitePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DuelInviteFeedbackPayload.PACKET_ID, DuelInviteFeedbackPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArenaSpectateStatusPacket.TYPE, ArenaSpectateStatusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ActiveBattlesUpdatePacket.TYPE, ActiveBattlesUpdatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncQuestDataPacket.TYPE, SyncQuestDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(CarbonChatMessagePayload.ID, CarbonChatMessagePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TournamentSyncStatePacket.ID, TournamentSyncStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBracketPayload.ID, SyncBracketPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ActiveTournamentStatusPayload.ID, ActiveTournamentStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TournamentErrorPacket.ID, TournamentErrorPacket.CODEC);

        // Client to server
        PayloadTypeRegistry.playC2S().register(JoinQueuePacket.TYPE, JoinQueuePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CancelQueuePacket.TYPE, CancelQueuePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectArenaLeadPacket.TYPE, SelectArenaLeadPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SendDuelInvitePacket.PACKET_ID, SendDuelInvitePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RespondDuelInvitePacket.PACKET_ID, RespondDuelInvitePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SpectateArenaBattlePacket.TYPE, SpectateArenaBattlePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestActiveBattlesPacket.TYPE, RequestActiveBattlesPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestUserProfilePacket.ID, RequestUserProfilePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(PurchaseShopItemPacket.TYPE, PurchaseShopItemPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimQuestRewardPacket.TYPE, ClaimQuestRewardPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RegisterTournamentPacket.ID, RegisterTournamentPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UnregisterTournamentPacket.ID, UnregisterTournamentPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TournamentReadyPacket.ID, TournamentReadyPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TournamentSpectatePacket.ID, TournamentSpectatePacket.CODEC);

        // Each receiver below only unpacks the payload fields and passes them, with the sending
        // player, to the manager that owns the feature.
        ServerPlayNetworking.registerGlobalReceiver(JoinQueuePacket.TYPE, (payload, context) ->
                MatchmakingQueue.getInstance().joinQueue(context.player(), payload.ladderId(), payload.blockLegendaries()));
        ServerPlayNetworking.registerGlobalReceiver(CancelQueuePacket.TYPE, (payload, context) ->
                MatchmakingQueue.getInstance().leaveQueue(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SelectArenaLeadPacket.TYPE, (payload, context) ->
                BattleManager.getInstance().selectLeads(context.player(), payload.slotIndexes()));
        ServerPlayNetworking.registerGlobalReceiver(SendDuelInvitePacket.PACKET_ID, (payload, context) ->
                handleDuelInvite(context.player(), payload.targetPlayerName(), payload.ladderId()));
        ServerPlayNetworking.registerGlobalReceiver(RespondDuelInvitePacket.PACKET_ID, (payload, context) ->
                handleDuelResponse(context.player(), payload.inviterName(), payload.accepted(), payload.ladderId()));
        ServerPlayNetworking.registerGlobalReceiver(SpectateArenaBattlePacket.TYPE, (payload, context) ->
                SpectatorManager.getInstance().startSpectating(context.player(), payload.targetSessionId()));
        // This one answers directly: the current list of live battles goes back to the requesting
        // player only.
        ServerPlayNetworking.registerGlobalReceiver(RequestActiveBattlesPacket.TYPE, (payload, context) ->
                ServerPlayNetworking.send(context.player(), new ActiveBattlesUpdatePacket(BattleManager.getInstance().buildActiveBattlePayloads())));
        ServerPlayNetworking.registerGlobalReceiver(RequestUserProfilePacket.ID, (payload, context) ->
                StatsManager.getInstance().sendProfile(context.player(), payload.targetPlayerName()));
        ServerPlayNetworking.registerGlobalReceiver(PurchaseShopItemPacket.TYPE, (payload, context) ->
                ShopManager.purchase(context.player(), payload.productId()));
        ServerPlayNetworking.registerGlobalReceiver(ClaimQuestRewardPacket.TYPE, (payload, context) ->
                QuestManager.getInstance().claimReward(context.player(), payload.questId()));
        ServerPlayNetworking.registerGlobalReceiver(RegisterTournamentPacket.ID, (payload, context) ->
                TournamentManager.getInstance().register(context.player(), payload.tournamentId()));
        ServerPlayNetworking.registerGlobalReceiver(UnregisterTournamentPacket.ID, (payload, context) ->
                TournamentManager.getInstance().unregister(context.player(), payload.tournamentId()));
        ServerPlayNetworking.registerGlobalReceiver(TournamentReadyPacket.ID, (payload, context) ->
                TournamentManager.getInstance().markReady(context.player(), payload.blockId()));
        ServerPlayNetworking.registerGlobalReceiver(TournamentSpectatePacket.ID, (payload, context) ->
                TournamentManager.getInstance().spectate(context.player(), payload.blocoId()));
    }

    /**
     * Checks the target and forwards the invite; the sender always gets a DuelInviteFeedbackPayload.
     */
    public static void handleDuelInvite(class_3222 sender, String targetName, String ladderId) {
        MinecraftServer server = sender.method_5682();
        class_3222 target = server.method_3760().method_14566(targetName);
        String error = null;
        // The checks run in this order and only the first failure is reported. For example, an
        // unknown ladder is reported even when the target is also offline.
        if (Ladder.byId(ladderId) == null) error = feedback(server, "command.error.invalid_ladder", ladderId);
        else if (target == null) error = feedback(server, "main.duel.error.offline");
        else if (target == sender) error = feedback(server, "main.duel.error.self");
        // A queued player is busy in the Play menu's queue, one in a match or watching one is in
        // a battle.
        else if (MatchmakingQueue.getInstance().isQueued(target)) error = feedback(server, "main.duel.error.busy_menu", target.method_5477().getString());
        else if (isBusy(target)) error = feedback(server, "main.duel.error.busy_battle", target.method_5477().getString());
        // Any failure ends here with a single feedback message, and no invite is stored.
        if (error != null) {
            ServerPlayNetworking.send(sender, new DuelInviteFeedbackPayload(error));
            return;
        }
        long now = System.currentTimeMillis();
        // Sweeps expired invites of every pair before storing the new one. An invite expiring
        // exactly now survives, matching the strict < test in handleDuelResponse.
        DUEL_INVITES.values().removeIf(invite -> invite.expiresAtMs() < now);
        // A new invite from the same inviter replaces the earlier one.
        DUEL_INVITES.put(new DuelKey(sender.method_5667(), target.method_5667()), new DuelInvite(server, ladderId, now + DUEL_INVITE_TIMEOUT_MS));
        // The invite goes out three ways: a payload for the target's popup, a chat message built
        // from battle.duel.received, and a confirmation back to the sender.
        String inviterName = sender.method_5477().getString();
        ServerPlayNetworking.send(target, new ReceiveDuelInvitePayload(inviterName, ladderId));
        target.method_7353(BattleLangConfig.getAsText(server, "battle.duel.received", inviterName, inviterName, ladderId, inviterName, ladderId), false);
        ServerPlayNetworking.send(sender, new DuelInviteFeedbackPayload(feedback(server, "main.duel.notice.sent", target.method_5477().getString())));
    }

    /**
     * Accept starts a duel session through the arena flow; decline tells the inviter. The chat
     * buttons of an invite run /battlehub accept|deny, which end here too.
     */
    public static void handleDuelResponse(class_3222 target, String inviterName, boolean accepted, String ladderId) {
        MinecraftServer server = target.method_5682();
        class_3222 inviter = server.method_3760().method_14566(inviterName);
        // The invite is removed before it is checked. A stale, wrong-ladder or cross-server answer
        // therefore still uses up the invite, and the inviter has to send a new one. While the
        // inviter is offline, the invite stays in the map until a later sweep.
        DuelInvite invite = inviter == null ? null : DUEL_INVITES.remove(new DuelKey(inviter.method_5667(), target.method_5667()));
        // Only an invite made on this server, still running and for this ladder can be answered.
        if (invite == null || invite.server() != server || invite.expiresAtMs() < System.currentTimeMillis() || !invite.ladderId().equalsIgnoreCase(ladderId)) {
            // An offline inviter gets its own message. Every other failed check, including a wrong
            // ladder or another server, reads to the target as an expired invite.
            tell(target, inviter == null ? LangConfig.getAsText(server, "main.duel.error.inviter_offline") : BattleLangConfig.getAsText(server, "battle.duel.expired"));
            return;
        }
        String targetName = target.method_5477().getString();
        // A decline tells both players and starts nothing.
        if (!accepted) {
            tell(inviter, LangConfig.getAsText(server, "main.duel.notice.declined", targetName));
            tell(target, BattleLangConfig.getAsText(server, "battle.duel.declined_target"));
            return;
        }
        // Busy state is checked again on accept, because either player may have queued, entered a
        // match or started spectating since the invite was sent. When the inviter is busy, only
        // the target is told.
        if (isBusy(inviter)) {
            tell(target, LangConfig.getAsText(server, "main.duel.error.inviter_busy"));
            return;
        }
        if (isBusy(target)) {
            tell(inviter, LangConfig.getAsText(server, "main.duel.error.opponent_busy"));
            tell(target, BattleLangConfig.getAsText(server, "battle.duel.failed"));
            return;
        }
        // startSession tells both players when no arena is free.
        if (BattleManager.getInstance().startSession(inviter, target, Ladder.byId(invite.ladderId()), Session.MatchType.DUEL, null) == null) return;
        // This is reached only when startSession returned a session, so both notices mean a duel
        // is really starting.
        tell(inviter, LangConfig.getAsText(server, "main.duel.notice.accepted", targetName));
        tell(target, LangConfig.getAsText(server, "main.duel.notice.starting", inviter.method_5477().getString()));
    }

    /** In a match, in a queue or watching a match. */
    private static boolean isBusy(class_3222 player) {
        // These are the same three checks as in handleDuelInvite, which tests the queue separately
        // first only to pick a more specific message.
        return BattleManager.getInstance().getSession(player) != null || MatchmakingQueue.getInstance().isQueued(player)
                || SpectatorManager.getInstance().isSpectatingArena(player);
    }

    /** The text of a language key without its markup: the client shows feedback as plain text. */
    private static String feedback(MinecraftServer server, String key, Object... args) {
        // args are passed to the language template, and getString flattens the resulting component
        // to its text for DuelInviteFeedbackPayload.
        return LangConfig.getAsText(server, key, args).getString();
    }

    private static void tell(class_3222 player, class_2561 text) {
        player.method_7353(text, false);
    }
}
