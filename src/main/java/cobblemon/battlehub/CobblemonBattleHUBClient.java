/*
 * Wires the client side of the battle hub: init registers one receiver per server-to-client
 * payload, then a per-tick hook and a HUD render hook. Most receivers copy payload fields into
 * static client state (ClientState, BattleClientState, QuestClientState, the lang configs) or hand
 * the packet to an overlay or screen. The screens, the overlays and the tick hook read that state
 * later. The tick hook advances the battle transition, the cinematic camera and the post-match
 * results each client tick. The HUD hook draws the tournament prep and queue overlays every frame
 * over the game. Receivers must be in place before any payload arrives.
 */
package cobblemon.battlehub;

import cobblemon.battlehub.client.BattleClientState;
import cobblemon.battlehub.client.BattleLeadPreviewScreen;
import cobblemon.battlehub.client.BattleTransitionOverlay;
import cobblemon.battlehub.client.CinematicCamera;
import cobblemon.battlehub.client.CinematicIntroScreen;
import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.PostMatchClientState;
import cobblemon.battlehub.client.QuestClientState;
import cobblemon.battlehub.client.QueueStatusOverlay;
import cobblemon.battlehub.client.TournamentPrepOverlay;
import cobblemon.battlehub.client.managers.AnnouncementsManager;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.client.shellscreen.components.ChatComponent;
import cobblemon.battlehub.client.shellscreen.pages.ShopPage;
import cobblemon.battlehub.client.shellscreen.pages.TournamentsPage;
import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.TournamentsLangConfig;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.ActiveTournamentStatusPayload;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.ArenaLeadPreviewPacket;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.ArenaSpectateStatusPacket;
import cobblemon.battlehub.network.CarbonChatMessagePayload;
import cobblemon.battlehub.network.DuelInviteFeedbackPayload;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.OpenBattleHubPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.ReceiveDuelInvitePayload;
import cobblemon.battlehub.network.RequestUserProfilePacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.SyncShopTimerPacket;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Client setup: one receiver per server-to-client payload (the payload types themselves are
 * registered once in the common path), the client tick and the HUD overlays.
 */
public final class CobblemonBattleHUBClient {
    /** The invite payload carries no expiry, so the popup gives the player this long to answer. */
    private static final long DUEL_INVITE_TIMEOUT_MS = 60_000L;
    /** Frames the shop purchase toast stays up; ShopPage counts it down once per drawn frame. */
    private static final int SHOP_FEEDBACK_FRAMES = 180;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CobblemonBattleHUBClient() {}

    public static void init() {
        registerReceivers();

        // Runs at the end of every client tick (20 per second), so any countdown driven from here
        // moves per tick, not per rendered frame.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The lead preview screen ticks the battle state itself; ticking it here too would
            // count the pending transition down twice as fast.
            if (!(client.field_1755 instanceof BattleLeadPreviewScreen)) BattleClientState.tick();
            // Unlike the battle state above, these two tick whatever screen is open.
            CinematicCamera.tick(client);
            PostMatchClientState.tick(client);
        });

        // The overlays get the window's scaled width and height, the same GUI coordinates screens
        // use, not raw pixels.
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            int width = client.method_22683().method_4486();
            int height = client.method_22683().method_4502();
            // The prep overlay is drawn first, so where the two overlap the queue overlay ends up
            // on top.
            TournamentPrepOverlay.getInstance().render(context, width, height);
            QueueStatusOverlay.getInstance().render(context, width, height);
        });
    }

    /**
     * In this payload-based Fabric API each handler runs on the client thread, so the static
     * fields written below are read and written on that one thread.
     */
    private static void registerReceivers() {
        // History is stored before the shell screen is set, so it is already in place when the
        // screen first draws.
        ClientPlayNetworking.registerGlobalReceiver(OpenBattleHubPacket.TYPE, (packet, context) -> {
            ClientState.setRecentMatchHistory(packet.recentHistory());
            context.client().method_1507(new ShellScreen());
            // The own profile comes back as a RespondUserProfilePacket for the player's own name.
            ClientPlayNetworking.send(new RequestUserProfilePacket(ClientState.getPlayerName()));
        });
        // previewSeconds is converted to ticks for the per-tick countdown, e.g. 30 seconds gives
        // 30 * 20 = 600 ticks. The client transition, the overlay and the intro cinematic all
        // start from the same packet.
        ClientPlayNetworking.registerGlobalReceiver(ArenaLeadPreviewPacket.TYPE, (packet, context) -> {
            BattleClientState.markTransitionStarted(packet.previewSeconds() * 20, 0, 0, 0);
            BattleTransitionOverlay.getInstance().start(packet);
            context.client().method_1507(new CinematicIntroScreen(packet.ownName(), packet.ownUuid(),
                    packet.opponentName(), packet.opponentUuid()));
        });
        // Results are only queued here. PostMatchClientState.tick, called each client tick, is
        // where they are acted on.
        ClientPlayNetworking.registerGlobalReceiver(PostMatchResultsPacket.TYPE,
                (packet, context) -> PostMatchClientState.queue(packet));
        // The server sends phase 0 with the preview seconds when a session starts, 3 when the
        // battle begins and -1 when the session closes. Each one updates the shown timer first,
        // and only 3 or -1 clear the overlay.
        ClientPlayNetworking.registerGlobalReceiver(SyncBattleTimerPacket.PACKET_ID, (packet, context) -> {
            BattleClientState.syncFromServer(packet.displaySeconds(), packet.phase());
            // Any phase but the preview countdown means the battle started or the match is over:
            // the transition ends, so the lead screen closes and the results can open.
            if (packet.phase() != 0) BattleTransitionOverlay.getInstance().clear();
        });

        // The searching count stays the total of every queue, as the status packet sends it.
        ClientPlayNetworking.registerGlobalReceiver(QueueStatusPacket.TYPE, (packet, context) -> QueueStatusOverlay.getInstance().onStatus(packet));
        // The shared state records the event for the hub pages, and the overlay gets the packet
        // itself.
        ClientPlayNetworking.registerGlobalReceiver(MatchFoundPacket.TYPE, (packet, context) -> {
            ClientState.signalMatchFound();
            QueueStatusOverlay.getInstance().onMatchFound(packet);
        });
        // The regex drops every angle-bracketed tag, e.g. "<red>Queue full</red> " becomes "Queue
        // full". The message and time pair is the same one the duel feedback receiver writes, so
        // whichever arrives last replaces the toast.
        ClientPlayNetworking.registerGlobalReceiver(QueueErrorPacket.TYPE, (packet, context) -> {
            ClientState.signalQueueRejection();
            // Shown through the shared toast of the Play page, without MiniMessage tags.
            ClientState.duelFeedbackMsg = packet.errorMessage().replaceAll("<[^>]+>", "").trim();
            ClientState.duelFeedbackMs = System.currentTimeMillis();
        });
        ClientPlayNetworking.registerGlobalReceiver(ArenaServerStatusPacket.TYPE,
                (packet, context) -> ClientState.setPlayersInQueue(packet.playersInQueue()));
        ClientPlayNetworking.registerGlobalReceiver(ArenaRankedSyncPacket.TYPE,
                (packet, context) -> ClientState.applyRankedSync(packet));
        // Every profile response lands here, including the player's own, which is requested when
        // the hub opens.
        ClientPlayNetworking.registerGlobalReceiver(RespondUserProfilePacket.ID,
                (packet, context) -> ClientState.applyProfile(packet));
        ClientPlayNetworking.registerGlobalReceiver(ActiveBattlesUpdatePacket.TYPE,
                (packet, context) -> ClientState.setActiveBattles(packet.activeBattlesList()));
        ClientPlayNetworking.registerGlobalReceiver(ArenaSpectateStatusPacket.TYPE,
                (packet, context) -> ClientState.setSpectating(packet.isSpectating()));

        // The timeout is an absolute client clock time: an invite received at t ms expires at t +
        // 60000. A new invite overwrites the pending one, so only the latest inviter is kept.
        ClientPlayNetworking.registerGlobalReceiver(ReceiveDuelInvitePayload.PACKET_ID, (packet, context) -> {
            ClientState.pendingDuelInviter = packet.inviterName();
            ClientState.pendingDuelLadderId = packet.ladderId();
            ClientState.pendingDuelTimeoutMs = System.currentTimeMillis() + DUEL_INVITE_TIMEOUT_MS;
        });
        // The time is stamped on arrival, so the toast's display time counts from when the client
        // received the message.
        ClientPlayNetworking.registerGlobalReceiver(DuelInviteFeedbackPayload.PACKET_ID, (packet, context) -> {
            ClientState.duelFeedbackMsg = packet.message();
            ClientState.duelFeedbackMs = System.currentTimeMillis();
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncQuestDataPacket.TYPE,
                (packet, context) -> QuestClientState.update(packet));
        // The raw JSON is kept for the shop page and is also handed to ShopPage.preloadShopImages
        // now, on arrival, not when the page opens.
        ClientPlayNetworking.registerGlobalReceiver(SyncShopProductsPacket.TYPE, (packet, context) -> {
            ClientState.shopProductsJson = packet.shopJson();
            ShopPage.preloadShopImages(packet.shopJson());
        });
        ClientPlayNetworking.registerGlobalReceiver(SyncShopTimerPacket.TYPE,
                (packet, context) -> ClientState.nextRotationTimeMs = packet.nextRotationMs());
        // The toast is counted in drawn frames, not ticks, e.g. 180 frames is about 3 seconds at
        // 60 fps. Each new purchase result restarts it.
        ClientPlayNetworking.registerGlobalReceiver(ShopPurchaseFeedbackPacket.TYPE, (packet, context) -> {
            ClientState.lastShopFeedbackSuccess = packet.success();
            ClientState.lastShopFeedback = packet.message();
            ClientState.shopFeedbackTimer = SHOP_FEEDBACK_FRAMES;
        });

        ClientPlayNetworking.registerGlobalReceiver(TournamentSyncStatePacket.ID,
                (packet, context) -> ClientState.multiTournamentStateJson = packet.multiTournamentJson());
        // All three fields are replaced from one payload, so the prep id and deadline always
        // belong to the bracket last received.
        ClientPlayNetworking.registerGlobalReceiver(SyncBracketPayload.ID, (packet, context) -> {
            ClientState.multiTournamentBracketJson = packet.multiBracketJson();
            ClientState.tournamentPrepBlocoId = packet.prepBlocoId();
            ClientState.tournamentPrepDeadlineMs = packet.prepDeadlineMs();
        });
        ClientPlayNetworking.registerGlobalReceiver(TournamentErrorPacket.ID,
                (packet, context) -> TournamentsPage.clientErrorMsg = packet.mensagem());
        // Nothing on the client reads this flag: the sidebar badge derives it from the state JSON.
        ClientPlayNetworking.registerGlobalReceiver(ActiveTournamentStatusPayload.ID, (packet, context) -> {});

        // The four language tables are replaced and then the theme is applied, all within one
        // handler call on the client thread, so no frame is drawn with only part of them updated.
        ClientPlayNetworking.registerGlobalReceiver(SyncLangPayload.ID, (packet, context) -> {
            GuiLangConfig.updateFromServer(packet.guiLangJson());
            TournamentsLangConfig.updateFromServer(packet.tournamentLangJson());
            LangConfig.updateFromServer(packet.mainLangJson());
            BattleLangConfig.updateFromServer(packet.battleLangJson());
            ShellScreen.applyTheme(packet.guiTheme());
        });
        ClientPlayNetworking.registerGlobalReceiver(SyncChatConfigPayload.ID,
                (packet, context) -> ChatConfig.updateFromServer(packet.configJson()));
        ClientPlayNetworking.registerGlobalReceiver(AnnouncementsPayload.ID,
                (packet, context) -> AnnouncementsManager.updateAnnouncements(packet.versao(), packet.jsonMensagens()));
        // The JSON text is parsed into a text component using the player's registry access, which
        // components that refer to registry entries need. isGlobal is passed through with the
        // message.
        ClientPlayNetworking.registerGlobalReceiver(CarbonChatMessagePayload.ID, (packet, context) -> ChatComponent.addMessage(
                class_2561.class_2562.method_10877(packet.messageJson(), context.player().method_56673()), packet.isGlobal()));
    }
}
