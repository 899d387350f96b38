package cobblemon.battlehub.client;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlePokemonPayload;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.queue.MatchmakingQueue;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import standin.Battles;
import standin.ClientHost;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The shell screen as a player meets it: the mod started with its client side, "/battlehub" run on
 * the server, the pages switched by the bottom bar, drawing what the server sent, and their
 * clicks handled by the server's own receivers.
 */
class ShellScreenTest {
    /** The lead preview of a forced match, after which the server starts the battle itself. */
    private static final int PREVIEW_TICKS = 30 * 20 + 1;

    /**
     * A ClassCastException here means the shell is not the open screen.
     */
    private static ShellScreen shell() {
        return (ShellScreen) ClientHost.client().field_1755;
    }

    private static String drawn() {
        return String.join("\n", ClientHost.render().getDrawnTexts());
    }

    /** Draws a frame with the mouse on the hit, then clicks its centre (hits are in frame units). */
    private static void clickHit(String id) {
        // Drawn with the mouse where it last was, so hits that only exist under the cursor stay.
        ClientHost.render();
        ShellScreen.Hit hit = shell().hits.stream().filter(h -> h.id().equals(id)).findFirst().orElseThrow();
        // Hits are in frame units and gS scales them to screen pixels. For example, x 10, w 20, gS
        // 2 gives (10 + 10) * 2 = 40.
        int x = (int) ((hit.x() + hit.w() / 2f) * shell().gS), y = (int) ((hit.y() + hit.h() / 2f) * shell().gS);
        // Drawn with the mouse on the point first, so hits that only exist under the cursor are
        // present for the click.
        ClientHost.render(x, y);
        ClientHost.click(x, y);
    }

    /** Clicks just inside the start of a drawn text (a button label). */
    private static void clickText(String text) {
        // The mouse is off screen (-1, -1) while searching, so no hover changes the labels.
        // Clipped copies are skipped.
        class_332.DrawnText t = ClientHost.render(-1, -1).getTextRecords().stream()
                .filter(r -> !r.clipped() && r.text().equals(text)).findFirst().orElseThrow();
        ClientHost.render(t.x() + 2, t.y() + 2);
        ClientHost.click(t.x() + 2, t.y() + 2);
    }

    private static String openPage(ShellScreen.Page page) {
        clickHit("page_" + page.name());
        assertEquals(page, shell().getCurrentPageType());
        return drawn();
    }

    private static class_3222 trainer(MinecraftServer server, String name, boolean localClient) {
        class_3222 player = server.connect(name, localClient);
        String[] species = {"bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "snorlax"};
        Pokemon[] team = new Pokemon[6];
        for (int i = 0; i < 6; i++) team[i] = Battles.pokemon(species[i], 50);
        Battles.giveParty(player, team);
        return player;
    }

    @Test
    void battlehubOpensTheShellAndEveryPageShowsAndActsOnServerData() {
        MinecraftServer server = TestHub.start();
        // Only Ash is the local client. The others act through the server.
        class_3222 ash = trainer(server, "Ash", true), brock = trainer(server, "Brock", false);
        class_3222 misty = trainer(server, "Misty", false);
        trainer(server, "Gary", false);
        // Ash wins a ranked match and another one is running, so every page has data.
        server.runConsoleCommand("battlehub forcestart Ash Brock singles_ranked");
        // The preview runs 30 s at 20 ticks per second plus one tick: 601 ticks. After it the
        // battle exists and Ash is made the winner.
        server.tick(PREVIEW_TICKS);
        Battles.end(Battles.battleOf(ash).getBattleId(), ash.method_5667());
        server.runConsoleCommand("battlehub forcestart Misty Gary singles_ranked");
        // Misty's battle is left running for the spectate page.
        server.tick(PREVIEW_TICKS);

        // Client state is static: drop a popup an earlier test left open.
        ClientState.clearViewingProfile();
        server.runCommand(ash, "battlehub");
        assertEquals(ShellScreen.Page.PLAY, shell().getCurrentPageType());

        // The own profile answers the request sent when the shell opened.
        String profile = openPage(ShellScreen.Page.PROFILE);
        // The winner shows 1016 and the loser 984 below: the same 16 moved between them.
        assertTrue(profile.contains("Peak Elo: 1016") && profile.contains("★ Bulbasaur"), profile);

        String board = openPage(ShellScreen.Page.LEADERBOARD);
        assertTrue(board.contains("Brock") && board.contains("984"), board);
        // Selecting Brock's row adds the view_profile hit clicked next.
        clickText("Brock");
        clickHit("view_profile_Brock");
        String popup = drawn();
        assertTrue(popup.contains("PROFILE OF Brock") && popup.contains("0 - 1"), popup);
        // Escape closes only the popup.
        ClientHost.key(256);
        assertNull(ClientState.getViewingProfile());
        assertNotNull(shell());

        assertTrue(openPage(ShellScreen.Page.HISTORY).contains("VICTORY vs Brock"));

        assertTrue(openPage(ShellScreen.Page.MISSIONS).contains("Win Matches"));
        clickHit("quest_claim_daily_win_1");
        assertTrue(ash.getReceivedMessageStrings().stream().anyMatch(m -> m.contains("Reward Claimed")));

        assertTrue(openPage(ShellScreen.Page.SHOP).contains("Rare Candy"));
        clickHit("buy_item_rare_candy");
        // Ash has earned nothing spendable, so the purchase is refused.
        assertTrue(drawn().contains("Insufficient balance!"));

        assertTrue(openPage(ShellScreen.Page.TOURNAMENTS).contains("Weekly Cup"));
        clickText("REGISTER");
        // The registration shows up on the page only after the ticks.
        server.tick(60);
        assertTrue(drawn().contains("Ash (You)"));

        openPage(ShellScreen.Page.PLAY);
        clickText("START BATTLE");
        assertTrue(MatchmakingQueue.getInstance().isQueued(ash));
        clickText("CANCEL QUEUE");
        assertFalse(MatchmakingQueue.getInstance().isQueued(ash));

        assertTrue(openPage(ShellScreen.Page.SPECTATE).contains("Misty"));
        // A slot whose model fails to draw (a species this client lacks) leaves WATCH in place.
        ServerPlayNetworking.send(ash, new ActiveBattlesUpdatePacket(List.of(new ActiveBattlePayload(BattleManager.getInstance().getSession(misty).getId(),
                "Misty", "Gary", List.of(new ActiveBattlePokemonPayload("cobblemon:missingno", 50, false, "")), List.of(), 1, 0, true, true, false, "Singles"))));
        clickText("WATCH");
        assertTrue(SpectatorManager.getInstance().isSpectatingArena(ash));
        // Watching a battle closes the interface; the battle's end ends the watching.
        assertNull(ClientHost.client().field_1755);
        Battles.end(Battles.battleOf(misty).getBattleId(), misty.method_5667());
        // No tick is needed: the end reaches the client state at once.
        assertFalse(ClientState.isSpectating());
    }

    @Test
    void tournamentPopupsKeepTheButtonsUnderThemStill() {
        MinecraftServer server = TestHub.start();
        class_3222 ash = trainer(server, "Ash", true), brock = trainer(server, "Brock", false);
        // Brock registers as himself before Ash takes the local client back.
        Host.setLocalClient(brock);
        ClientPlayNetworking.send(new RegisterTournamentPacket("weekly_cup"));
        Host.setLocalClient(ash);
        server.runCommand(ash, "battlehub");
        openPage(ShellScreen.Page.TOURNAMENTS);
        clickText("REGISTER");
        // The news button lies under the leave popup.
        clickText("CANCEL REGISTRATION");
        clickText("📢 NEWS");
        assertFalse(drawn().contains("NEWS BOARD"));
        clickText("NO");

        // The lower edge of the error's OK lies over the ready button.
        server.runConsoleCommand("tournament roll weekly_cup");
        server.runConsoleCommand("tournament call weekly_cup bloco_final");
        ServerPlayNetworking.send(ash, new TournamentErrorPacket("Bad team"));
        class_332.DrawnText ok = ClientHost.render(-1, -1).getTextRecords().stream().filter(r -> r.text().equals("GOT IT")).findFirst().orElseThrow();
        // 14 * gS below the label's top is the lower edge of OK. The click there must close only
        // the error.
        ClientHost.click(ok.x() + 2, ok.y() + 14 * shell().gS);
        assertFalse(drawn().contains("Bad team"));
    }
}
