package cobblemon.battlehub.network;

import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.queue.MatchmakingQueue;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.shop.ShopManager;
import cobblemon.battlehub.stats.StatsManager;
import cobblemon.battlehub.tournament.TournamentManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import net.minecraft.class_3222;

/**
 * Registers every payload type of this package once, in the common path, and the server receivers
 * of the client-to-server ones. QueueErrorPacket is registered by CobblemonBattleHUB.init() and the
 * ranked config packets by RankedConfigSync.
 */
public final class ServerPacketHandler {

    private ServerPacketHandler() {}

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
        // TODO(owner: duels/spectate)
    }

    /**
     * Accept starts a duel session through the arena flow; decline tells the inviter. The chat
     * buttons of an invite run /battlehub accept|deny, which end here too.
     */
    public static void handleDuelResponse(class_3222 target, String inviterName, boolean accepted, String ladderId) {
        // TODO(owner: duels/spectate)
    }
}
