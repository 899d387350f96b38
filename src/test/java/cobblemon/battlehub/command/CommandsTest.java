/*
 * Runs the mod's server commands and config packets end to end through test-host players and the
 * console, checking the exact chat or console lines they produce and the state left in the stats,
 * battle, arena, quest, ladder and config managers. Each test builds a fresh hub and reassigns the
 * shared fields through startWithTwo, forcedMatch or its own setup, so those fields hold only what
 * the current test set. The run and console helpers clear their buffers before the command, so
 * their lists hold only that command's output. Client packets are sent as a given player by
 * switching the host's local client first.
 */
package cobblemon.battlehub.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.CarbonChatMessagePayload;
import cobblemon.battlehub.network.LoadCustomLadderTemplatePacket;
import cobblemon.battlehub.network.OpenBattleHubPacket;
import cobblemon.battlehub.network.RequestRankedConfigPacket;
import cobblemon.battlehub.network.SaveCustomLadderTemplatePacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.UpdateRankedConfigPacket;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.StatsManager;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.event.events.CarbonChatEvent;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;
import standin.LicenseServer;

/** The /battlehub and /fixbattle commands, the ranked config packets, the licence check and the Carbon Chat bridge, on the stand-in host. */
class CommandsTest {

    /**
     * Assigned by startWithTwo, or directly by the Carbon Chat test; null in a test that sets up
     * neither.
     */
    private MinecraftServer server;
    private class_3222 ash;
    private class_3222 gary;

    /**
     * Tests write JSON here and then run "battlehub reload" so the mod reads the new file.
     */
    private static Path configFile(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve(name);
    }

    private static void send(class_3222 player, class_8710 payload) {
        // The client send goes out as whichever player is local, so this must come first or the
        // server sees the payload from the previous player.
        Host.setLocalClient(player);
        ClientPlayNetworking.send(payload);
    }

    /** The chat lines the command gave the player. */
    private List<String> run(class_3222 player, String command) {
        // Clearing first keeps messages from setup, such as the forced-match notices, out of the
        // returned list.
        player.clearReceived();
        server.runCommand(player, command);
        return player.getReceivedMessageStrings();
    }

    private List<String> console(String command) {
        server.getConsoleMessages().clear();
        server.runConsoleCommand(command);
        // List.copyOf takes a snapshot, so a later console call clearing the buffer does not
        // change a list a test still holds.
        return List.copyOf(server.getConsoleMessages());
    }

    private void startWithTwo() {
        server = TestHub.start();
        ash = server.connect("Ash");
        gary = server.connect("Gary");
    }

    /** Ash and Gary in a forced ranked match with a running battle. */
    private void forcedMatch() {
        startWithTwo();
        Battles.giveParty(ash, Battles.pokemon("pikachu", 50), Battles.pokemon("eevee", 50));
        Battles.giveParty(gary, Battles.pokemon("squirtle", 50), Battles.pokemon("onix", 50));
        // The first console line confirms the pairing; the ladder id gives the "Ranked Singles Lv.
        // 50" label.
        assertTrue(console("battlehub forcestart Ash Gary singles_ranked").get(0).startsWith("[BattleHUB] Match forced: Ash vs Gary [Ranked Singles Lv. 50]"));
        // Both players pick slot 0 as lead; after the second pick the battle is running, as the
        // leave test checks through Battles.battleOf.
        send(ash, new SelectArenaLeadPacket(0));
        send(gary, new SelectArenaLeadPacket(0));
    }

    @Test
    void openStatusAndStatsOfPlayersWithAndWithoutStats() {
        startWithTwo();
        // One ranked win for Ash over Gary gives both a record, so Ash ranks #1 of 2 at 1016 RP
        // and Gary has stats while Misty has none.
        StatsManager.getInstance().recordRankedMatch(ash, gary, Ladder.byId("singles_ranked"), List.of(), List.of());

        server.runCommand(ash, "battlehub");
        // The open packet carries the recent history, which holds the single recorded match.
        assertEquals(1, ash.getReceivedPayloads(OpenBattleHubPacket.class).get(0).recentHistory().size());
        assertEquals(List.of("━━━ BattleHUB Status ━━━", "Current Season: " + ServerConfig.getInstance().getCurrentSeasonName(),
                "Available Arenas: 10 / 10 total", "Active Matches: 0", "Players in Queue: 0"), run(ash, "battlehub status"));
        assertEquals(List.of("━━━ Statistics: Yours ━━━", "Rank: Ranked Singles Lv. 50 (#1 of 2)",
                "Rank Points (RP): 1016   Ranked Record: 1W 0L", "Casual Record: 0W 0L   Total Matches: 1"), run(ash, "battlehub stats"));
        // The lowercase name still finds Gary, and the console may look up another player's stats.
        assertEquals("━━━ Statistics: of Gary ━━━", console("battlehub stats gary").get(0));
        assertEquals(List.of("[BattleHUB] Player not found or has no statistics recorded yet."), run(ash, "battlehub stats Misty"));
        // A connected player with no record gets a different line from a name that matches nobody.
        assertEquals(List.of("[BattleHUB] No statistics found for this player."), run(server.connect("Misty"), "battlehub stats"));
        // Without a name the command needs a player, so the console is refused.
        assertEquals(List.of("[BattleHUB] Only in-game players can execute this command."), console("battlehub stats"));
    }

    @Test
    void leaveForfeitsTheMatchToTheOpponent() {
        forcedMatch();
        assertTrue(Battles.battleOf(ash) != null);
        // While a match runs, other commands such as "tournament reload" are refused.
        assertEquals(List.of("[BattleHUB] You cannot execute commands during a match."), run(ash, "tournament reload"));

        // Leaving forfeits: Gary gets a ranked win, Ash a loss, the session ends, the battle
        // leaves the registry, and a second leave is refused.
        assertTrue(run(ash, "battlehub leave").contains("[BattleHUB] You have left the arena and forfeited the match."));
        assertTrue(gary.getReceivedMessageStrings().contains("[BattleHUB] Your opponent fled the arena. You are victorious!"));
        assertEquals(1, StatsManager.getInstance().getRankedRecord(gary.method_5667(), "singles_ranked").getWins());
        assertEquals(1, StatsManager.getInstance().getRankedRecord(ash.method_5667(), "singles_ranked").getLosses());
        assertNull(BattleManager.getInstance().getSession(ash));
        assertTrue(BattleRegistry.getBattles().isEmpty());
        assertEquals(List.of("[BattleHUB] You are not currently in an active match."), run(ash, "battlehub leave"));
    }

    @Test
    void fixBattleNeedsTheRequestOfOneAndTheConfirmOfTheOther() {
        forcedMatch();

        // Confirming with no request fails, and so does the requester confirming their own
        // request.
        assertEquals(List.of("No active fix request found, or the request has expired."), run(ash, "fixbattle confirm"));
        assertEquals(List.of("[BattleHUB] Fix request sent! Waiting for your opponent to confirm."), run(ash, "fixbattle"));
        assertTrue(gary.getReceivedMessageStrings().contains("Your opponent reported a bug and requested to cancel the match safely.\n[CLICK HERE TO CONFIRM AND CANCEL]"));
        assertEquals(List.of("No active fix request found, or the request has expired."), run(ash, "fixbattle confirm"));
        // The second player's own fixbattle only reports that a request is already pending.
        assertTrue(run(gary, "fixbattle").get(0).contains("Your opponent has already requested a fix!"));
        assertTrue(run(gary, "fixbattle confirm").contains("Match safely cancelled! No rating points were lost."));
        assertTrue(ash.getReceivedMessageStrings().contains("Match safely cancelled! No rating points were lost."));
        assertNull(BattleManager.getInstance().getSession(ash));
        // A confirmed fix ends the session with no ranked result, so Gary still has no record.
        assertNull(StatsManager.getInstance().getRankedRecord(gary.method_5667(), "singles_ranked"));
        assertEquals(List.of("[BattleHUB] You are not in an active battle to fix."), run(ash, "fixbattle"));
    }

    @Test
    void reloadReadsArenasAndQuestsAgainWhileTheRunningMatchKeepsItsArena() throws Exception {
        forcedMatch();
        // Two arenas replace the ten; after the reload one stays taken by the running match,
        // giving total 2 and available 1.
        Files.writeString(configFile("arenas.json"), "{\"dimension\": \"cobblemon_battlehub:arena\", \"arenas\": [{\"id\": \"1\"}, {\"id\": \"2\"}]}");
        Files.writeString(configFile("quests.json"), "{\"permanent\": [{\"id\": \"reload_quest\", \"type\": \"play_matches\"}]}");
        console("battlehub reload");

        assertEquals(List.of(2, 1), List.of(ArenaManager.getInstance().getTotalArenaCount(), ArenaManager.getInstance().getAvailableArenaCount()));
        assertNotNull(BattleManager.getInstance().getSession(ash));
        // The reloaded quest file's only permanent quest replaces Ash's permanent quest list.
        assertEquals("reload_quest", QuestManager.getInstance().getQuestData(ash).permanentQuests().get(0).questId());
    }

    @Test
    void onlyAdminsRollTheSeasonOverWhichArchivesItAndPaysPlacements() throws Exception {
        startWithTwo();
        // Season 3 pays a top-1 placement reward to players with at least one game, which Ash's
        // single win meets.
        Files.writeString(configFile("server_config.json"), """
                {"currentSeasonName": "Spring Cup", "currentSeasonNumber": 3, "currentSeasonId": "season_3",
                 "rewards": {"seasonEndRewards": {"placementRewards": [{"maxPlacement": 1, "minimumGames": 1, "commands": []}]}}}""");
        assertTrue(console("battlehub reload").get(0).contains("Configurations and language caches successfully reloaded."));
        StatsManager.getInstance().recordRankedMatch(ash, gary, Ladder.byId("singles_ranked"), List.of(), List.of());

        // Without admin rights both commands return 0 and the season name stays unchanged.
        assertEquals(0, server.runCommand(gary, "battlehub season rollover"));
        assertEquals(0, server.runCommand(gary, "battlehub resetall"));
        assertEquals("Spring Cup", ServerConfig.getInstance().getCurrentSeasonName());

        // The rollover archives season_3, pays Ash's placement, tells every player, clears ranked
        // records and advances the number to 4.
        assertEquals(List.of("[BattleHUB] Season rollover complete! Previous: Spring Cup → New: Summer Cup"), console("battlehub season rollover Summer Cup"));
        assertTrue(ash.getReceivedMessageStrings().contains("★ Season Reward — Top 1 in Ranked Singles Lv. 50 (Season Spring Cup)"));
        assertTrue(gary.getReceivedMessageStrings().contains("★ [BattleHUB] Season Spring Cup has concluded! A new season, Summer Cup, has just begun!"));
        assertEquals("season_3", ServerConfig.getInstance().getCompletedRankedSeasons().get(0).getSeasonId());
        assertNull(StatsManager.getInstance().getRankedRecord(ash.method_5667(), "singles_ranked"));
        List<String> season = console("battlehub season");
        assertEquals(List.of("Title: Summer Cup", "Season Number: 4   ID: season_4", "Ranked Participants: 0"), season.subList(1, 4));
        assertEquals("Archived Seasons: 1", season.get(5));
    }

    @Test
    void rankedConfigUpdatesAndTemplatesRewriteLadderFilesForAdminsOnly() throws Exception {
        startWithTwo();
        // Level 2 lets Ash read and edit the ranked config; Gary keeps the default level and is
        // refused.
        ash.setPermissionLevel(2);
        send(ash, new RequestRankedConfigPacket());
        String json = ash.getReceivedPayloads(UpdateRankedConfigPacket.class).get(0).configJson();
        assertTrue(json.contains("\"id\": \"doubles_ranked\""));

        // The JSON holds every ranked ladder, so replacing every "adjustLevel": 50 changes both
        // the singles file and doubles_ranked.
        send(gary, new UpdateRankedConfigPacket(json.replace("\"adjustLevel\": 50", "\"adjustLevel\": 100")));
        assertTrue(gary.getReceivedMessageStrings().contains("[BattleHUB] You lack permission to edit the ranked ladder."));
        send(ash, new UpdateRankedConfigPacket(json.replace("\"adjustLevel\": 50", "\"adjustLevel\": 100")));
        assertTrue(Files.readString(configFile("ladders/singles_ranked.json")).contains("\"adjustLevel\": 100"));
        assertEquals(100, Ladder.byId("doubles_ranked").getAdjustLevel());

        // A template loaded into slot 1 keeps the slot's ladder id.
        send(ash, new SaveCustomLadderTemplatePacket("{\"id\": \"little_cup\", \"adjustLevel\": 5, \"battleTypeId\": \"singles\"}"));
        assertEquals(5, Ladder.byId("little_cup").getAdjustLevel());
        // Slot 1 is doubles_ranked: it takes the template's level 5 but keeps its own id and stays
        // ranked.
        send(ash, new LoadCustomLadderTemplatePacket(1, "little_cup"));
        assertEquals(5, Ladder.byId("doubles_ranked").getAdjustLevel());
        assertTrue(Ladder.byId("doubles_ranked").isRanked());
    }

    @Test
    void refusedLicenceIsLoggedAtStart() throws Exception {
        // stderr is captured so the licence log line can be read; the finally block restores it
        // even when the test fails.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        String url;
        try (LicenseServer licenses = LicenseServer.start(0)) {
            url = licenses.url();
            Files.writeString(TestHub.prepare().resolve("license.json"), "{\"licenseServerUrl\": \"" + url + "\"}");
            System.setErr(new PrintStream(log, true));
            TestHub.restart();
            // The refusal is logged after the restart returns, so the loop polls up to 100 times
            // 50 ms, about 5 seconds.
            for (int i = 0; i < 100 && !log.toString().contains("Licence refused"); i++) Thread.sleep(50);
        } finally {
            System.setErr(stderr);
        }
        // The logged line carries the server URL, the HTTP status 403 and the refusal message.
        assertTrue(log.toString().contains("Licence refused by " + url + " (HTTP 403): Licence key not recognised."), log.toString());
    }

    @Test
    void carbonGlobalAndLocalMessagesReachThePlayers() {
        // Starting with "carbonchat" turns on the Carbon Chat bridge this test drives.
        server = TestHub.start("carbonchat");
        ash = server.connect("Ash");
        // One message per channel; only global and local reach Ash, in that order, so the staff
        // message is dropped.
        for (String channel : List.of("global", "local", "staff")) {
            CarbonChatProvider.carbonChat().eventHandler().emit(
                    new CarbonChatEvent(() -> "Gary", Component.text("hi " + channel), () -> Key.key("carbon", channel)));
        }
        server.tick();
        List<CarbonChatMessagePayload> received = ash.getReceivedPayloads(CarbonChatMessagePayload.class);
        assertEquals(List.of(true, false), received.stream().map(CarbonChatMessagePayload::isGlobal).toList());
        // The local message's JSON, turned back into text, is prefixed with the sender's name.
        assertEquals("Gary: hi local", LegacyComponentSerializer.legacySection().serialize(
                GsonComponentSerializer.gson().deserialize(received.get(1).messageJson())));
    }
}
