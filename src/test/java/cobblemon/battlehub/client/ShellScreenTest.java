package cobblemon.battlehub.client;

import cobblemon.battlehub.CobblemonBattleHUBClient;
import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.ArenaLeadPreviewPacket;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.OpenBattleHubPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.PurchaseShopItemPacket;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.RequestUserProfilePacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;
import cobblemon.battlehub.network.ServerPacketHandler;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client as the player meets it: payloads from the server reach the receivers of
 * CobblemonBattleHUBClient through the stand-in connection, the shell screen draws them, and
 * clicks send the client's packets. The server side is not under test, so its receivers for the
 * packets the client sends are replaced by a recorder.
 */
class ShellScreenTest {
    private final List<class_8710> sent = new ArrayList<>();
    private MinecraftServer server;
    private class_3222 player;

    @BeforeEach
    void setUp() {
        Host.reset();
        // Client state is static: drop what an earlier test left open.
        ClientState.clearViewingProfile();
        QueueStatusOverlay.getInstance().setVisible(false);
        // Registered before the common path, so these ids keep the recorder (the first receiver wins).
        record(RequestUserProfilePacket.ID);
        record(RequestActiveBattlesPacket.TYPE);
        record(JoinQueuePacket.TYPE);
        record(ClaimQuestRewardPacket.TYPE);
        record(PurchaseShopItemPacket.TYPE);
        record(RegisterTournamentPacket.ID);
        record(SpectateArenaBattlePacket.TYPE);
        ServerPacketHandler.register();
        CobblemonBattleHUBClient.init();
        server = MinecraftServer.create(TestHub.emptyGameDir());
        server.start();
        player = server.connect("Ash");
        Host.setLocalClient(player);
    }

    @AfterEach
    void tearDown() {
        server.stop();
        Host.reset();
    }

    private <T extends class_8710> void record(class_8710.class_9154<T> type) {
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> sent.add(payload));
    }

    private void receive(class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    private ShellScreen shell() {
        return (ShellScreen) ClientHost.client().field_1755;
    }

    private String drawn() {
        return String.join("\n", ClientHost.render().getDrawnTexts());
    }

    /** Draws a frame with the mouse on the hit, then clicks its centre (hits are in frame units). */
    private void clickHit(String id) {
        // Drawn with the mouse where it last was, so hits that only exist under the cursor stay.
        ClientHost.render();
        ShellScreen.Hit hit = shell().hits.stream().filter(h -> h.id().equals(id)).findFirst().orElseThrow();
        int x = (int) ((hit.x() + hit.w() / 2f) * shell().gS), y = (int) ((hit.y() + hit.h() / 2f) * shell().gS);
        ClientHost.render(x, y);
        ClientHost.click(x, y);
    }

    /** Clicks just inside the start of a drawn text (a button label). */
    private void clickText(String text) {
        class_332.DrawnText t = ClientHost.render(-1, -1).getTextRecords().stream()
                .filter(r -> !r.clipped() && r.text().equals(text)).findFirst().orElseThrow();
        ClientHost.render(t.x() + 2, t.y() + 2);
        ClientHost.click(t.x() + 2, t.y() + 2);
    }

    private void openPage(ShellScreen.Page page) {
        clickHit("page_" + page.name());
        assertEquals(page, shell().getCurrentPageType());
    }

    private static RankedLadderSnapshot singles(int rating, int wins, int losses, String... rows) {
        return new RankedLadderSnapshot("singles_ranked", rating, wins, losses, 2, 5, List.of(rows));
    }

    @Test
    void openPayloadOpensTheShellWithHistoryAndTheOwnProfile() {
        ArenaMatchHistoryEntryPayload match = new ArenaMatchHistoryEntryPayload(true, true, "Singles", "Brock",
                UUID.randomUUID(), "", "", 16, 1016, System.currentTimeMillis(), List.of(), List.of());
        receive(new OpenBattleHubPacket(List.of(match)));

        assertEquals(ShellScreen.Page.PLAY, shell().getCurrentPageType());
        assertEquals(List.of(new RequestUserProfilePacket("Ash")), sent);

        receive(new RespondUserProfilePacket("Ash", player.method_5667(), 10, 125, 87, 3, "Pikachu", 0L,
                Map.of(), List.of(), List.of(), "", ""));
        receive(new ArenaRankedSyncPacket("Season 2", System.currentTimeMillis(), List.of(singles(1350, 7, 3))));
        openPage(ShellScreen.Page.PROFILE);
        String profile = drawn();
        assertTrue(profile.contains("Pikachu"));
        assertTrue(profile.contains("87%"));
        assertTrue(profile.contains("Peak Elo: 1350"));
        // 7 wins of 10 ranked games, 125 turns over 10 battles
        assertTrue(profile.contains("70%"));
        assertTrue(profile.lines().anyMatch("12"::equals));

        openPage(ShellScreen.Page.HISTORY);
        assertTrue(drawn().contains("VICTORY vs Brock"));
    }

    @Test
    void leaderboardRowOpensTheVisitorProfile() {
        receive(new OpenBattleHubPacket(List.of()));
        UUID misty = UUID.randomUUID();
        receive(new ArenaRankedSyncPacket("Season 2", 0L, List.of(singles(1350, 7, 3,
                "Misty|1500|9-1|" + misty + "|dGV4|sig", "Ash|1350|7-3|" + player.method_5667() + "||"))));
        openPage(ShellScreen.Page.LEADERBOARD);
        String board = drawn();
        assertTrue(board.contains("Season 2"));
        assertTrue(board.contains("Misty"));
        assertTrue(board.contains("90%"));

        sent.clear();
        clickText("Misty");
        clickHit("view_profile_Misty");
        assertEquals(List.of(new RequestUserProfilePacket("Misty")), sent);

        receive(new RespondUserProfilePacket("Misty", misty, 20, 300, 95, 0, "Starmie", 0L, Map.of(),
                List.of(new RankedLadderSnapshot("singles_ranked", 1500, 9, 1, 4, 1, List.of())), List.of(), "dGV4", "sig"));
        class_332 frame = ClientHost.render();
        String popup = String.join("\n", frame.getDrawnTexts());
        assertTrue(popup.contains("PROFILE OF Misty"));
        assertTrue(popup.contains("Starmie"));
        assertTrue(popup.contains("1500"));
        // The head comes from the profile's texture data, not the default skin.
        assertTrue(frame.getDrawnTextures().stream().anyMatch(t -> t.toString().contains("skins/")));

        // Escape closes only the popup.
        ClientHost.key(256);
        assertNull(ClientState.getViewingProfile());
        assertNotNull(shell());
    }

    @Test
    void pagesShowTheirDataAndSendTheirActions() {
        receive(new OpenBattleHubPacket(List.of()));
        receive(new ArenaServerStatusPacket(2, 4, 1, 3, 4));
        sent.clear();
        CobblemonClient.INSTANCE.getStorage().getParty().set(0, new Pokemon());
        assertTrue(drawn().contains("4 player(s) searching"));
        clickText("START BATTLE");
        assertEquals(List.of(new JoinQueuePacket("doubles_ranked", false)), sent);

        receive(new SyncQuestDataPacket(List.of(new QuestEntryPayload("win3", "Win 3 battles", "Any ladder", 3, 3,
                true, false, "100 coins")), List.of(), List.of(), 0L, 0L));
        openPage(ShellScreen.Page.MISSIONS);
        assertTrue(drawn().contains("Win 3 battles"));
        clickHit("quest_claim_win3");

        receive(new SyncShopProductsPacket("[{\"id\":\"potion\",\"name\":\"Super Potion\",\"type\":\"item\",\"price\":100,\"featured\":true}]"));
        openPage(ShellScreen.Page.SHOP);
        assertTrue(drawn().contains("Super Potion"));
        clickHit("buy_item_potion");

        receive(new TournamentSyncStatePacket("[{\"id\":\"t1\",\"name\":\"Spring Cup\",\"status\":\"REGISTRATION\",\"count\":1,\"max\":8,\"playersList\":\"Brock\"}]"));
        openPage(ShellScreen.Page.TOURNAMENTS);
        assertTrue(drawn().contains("Spring Cup"));
        clickText("REGISTER");

        openPage(ShellScreen.Page.SPECTATE);
        UUID session = UUID.randomUUID();
        receive(new ActiveBattlesUpdatePacket(List.of(new ActiveBattlePayload(session, "Brock", "Misty", List.of(), List.of(),
                3, System.currentTimeMillis(), true, true, false, "Singles"))));
        assertTrue(drawn().contains("TURN 3"));
        clickHit("SPECTATE_" + session);

        assertEquals(List.of(new JoinQueuePacket("doubles_ranked", false), new ClaimQuestRewardPacket("win3"),
                new PurchaseShopItemPacket("potion"), new RegisterTournamentPacket("t1"), new RequestActiveBattlesPacket(),
                new SpectateArenaBattlePacket(Optional.of(session))), sent);
        // Watching a battle closes the interface.
        assertNull(ClientHost.client().field_1755);
    }

    @Test
    void matchPayloadsOpenTheTransitionAndTheResults() {
        UUID own = player.method_5667(), rival = UUID.randomUUID();
        receive(new ArenaLeadPreviewPacket("Ash", own, List.of(), "Brock", rival, List.of(), 1, 30));
        assertInstanceOf(CinematicIntroScreen.class, ClientHost.client().field_1755);
        assertTrue(BattleTransitionOverlay.getInstance().isActive());
        assertTrue(BattleClientState.isArenaBattleActive());

        // The client tick keeps the arena state while the transition is pending, then drops it without a battle.
        ClientHost.tick(20);
        assertTrue(BattleClientState.isArenaBattleActive());
        ClientHost.client().method_1507(null);
        ClientHost.tick(30 * 20 + 40);
        assertFalse(BattleClientState.isArenaBattleActive());

        receive(new QueueStatusPacket(true, "Ranked Queue", "Spring Ladder", "Lv 50", 5, 3));
        assertTrue(drawn().contains("Spring Ladder"));

        receive(new PostMatchResultsPacket(true, true, "Brock", "Singles", 16, 1016, 1, 0, 1, 3, 10));
        assertInstanceOf(PostMatchScreen.class, ClientHost.client().field_1755);
    }
}
