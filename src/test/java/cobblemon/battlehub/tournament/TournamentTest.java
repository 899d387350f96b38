/*
 * Runs the default tournament, weekly_cup, through its whole life on a live hub: players register
 * and unregister by packet, the console drives it with roll, call, prep, start, forcewin, cancel,
 * clear, reload and webhook, and every check reads the JSON that the state and bracket sync
 * packets carry to players. Battles are ended through the Battles helper, so advancement,
 * walkovers, re-calls and the champion can be checked without a real fight. Webhook posts go to a
 * local HTTP server whose handler thread puts each body on a queue, and the tests poll that queue
 * with a timeout.
 */
package cobblemon.battlehub.tournament;

import static org.junit.jupiter.api.Assertions.*;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;
import cobblemon.battlehub.network.UnregisterTournamentPacket;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;

/** Registration, seeding, called matches, results and the webhook, driven by packets and console commands. */
class TournamentTest {

    private MinecraftServer server;
    private HttpServer webhook;
    /**
     * Filled by the HTTP handler thread and drained by the test thread, hence a blocking queue
     * polled with a timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @AfterEach
    void stopWebhook() {
        // Stops the listener at once, even after a failed test, so no server thread or port
        // outlives the test.
        if (webhook != null) webhook.stop(0);
    }

    private static void send(class_3222 player, class_8710 payload) {
        // The local client is switched first; otherwise the packet would go out as whichever
        // player was set last.
        Host.setLocalClient(player);
        ClientPlayNetworking.send(payload);
    }

    private static <T extends class_8710> T last(class_3222 player, Class<T> type) {
        List<T> list = player.getReceivedPayloads(type);
        // Throws when the player has received no payload of that type.
        return list.get(list.size() - 1);
    }

    /** The entry with this id in a JSON array of objects. */
    private static JsonObject find(JsonArray array, String key, String id) {
        for (var e : array) {
            // Every element must be an object holding the key; the first match wins.
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        // Null on no match, which tests use to assert that a block is gone.
        return null;
    }

    /** The default tournament as the player's last state sync shows it. */
    private static JsonObject tournament(class_3222 player) {
        return find(JsonParser.parseString(last(player, TournamentSyncStatePacket.class).multiTournamentJson()).getAsJsonObject()
                .getAsJsonArray("tournaments"), "id", "weekly_cup");
    }

    /** The block of the default tournament as the player's last bracket sync shows it. */
    private static JsonObject block(class_3222 player, String blockId) {
        JsonArray brackets = JsonParser.parseString(last(player, SyncBracketPayload.class).multiBracketJson()).getAsJsonArray();
        return find(find(brackets, "id", "weekly_cup").getAsJsonArray("matches"), "blockId", blockId);
    }

    private class_3222 player(String uuid) {
        // Looks up an online player by the uuid string a bracket match stores in p1 or p2.
        return server.method_3760().method_14602(UUID.fromString(uuid));
    }

    private static Pokemon[] team(int size) {
        String[] species = {"bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "snorlax"};
        Pokemon[] team = new Pokemon[size];
        // Takes the first size species in order, all at level 50; a size above 6 runs past the
        // array.
        for (int i = 0; i < size; i++) team[i] = Battles.pokemon(species[i], 50);
        return team;
    }

    /** Starts the server with the named players online, six Pokémon each, all registered to the default tournament. */
    private List<class_3222> startWith(String... names) {
        server = TestHub.start();
        List<class_3222> players = new java.util.ArrayList<>();
        for (String name : names) {
            class_3222 p = server.connect(name);
            Battles.giveParty(p, team(6));
            // Each player registers right after joining, so playersList follows the order of the
            // names.
            send(p, new RegisterTournamentPacket("weekly_cup"));
            players.add(p);
        }
        return players;
    }

    private void startWebhook() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below when webhook.json is
        // written.
        webhook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        webhook.createContext("/hook", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with length -1 answers with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        webhook.start();
        // Runs only after startWith, because the file goes into the running server's game folder;
        // the reload below makes the tournament load the new url.
        Files.writeString(server.getGameDir().resolve("config/cobblemon_battlehub/webhook.json"),
                "{\"url\": \"http://127.0.0.1:" + webhook.getAddress().getPort() + "/hook\", \"bracketLink\": \"https://example.org/b\"}");
        assertEquals(1, server.runConsoleCommand("tournament reload"));
    }

    /** Calls the block from the console, both players get ready, the battle starts and p1 wins it. */
    private class_3222 playBlock(String blockId) {
        // Every online player receives the bracket sync, so the first one serves to read the
        // block.
        class_3222 any = server.method_3760().method_14571().get(0);
        assertEquals(1, server.runConsoleCommand("tournament call weekly_cup " + blockId));
        JsonObject m = block(any, blockId);
        class_3222 p1 = player(m.get("p1").getAsString());
        class_3222 p2 = player(m.get("p2").getAsString());
        SyncBracketPayload called = last(p2, SyncBracketPayload.class);
        assertEquals(blockId, called.prepBlocoId());
        // The call grants more than 170 seconds of preparation from now.
        assertTrue(called.prepDeadlineMs() > System.currentTimeMillis() + 170_000);
        assertTrue(p1.getReceivedMessageStrings().get(p1.getReceivedMessageStrings().size() - 1).contains("Match " + blockId + " has been called"));

        send(p1, new TournamentReadyPacket(blockId));
        // One ready player is not enough: no session starts yet, but the other player's sync
        // already shows the ready flag.
        assertNull(BattleManager.getInstance().getSession(p1));
        assertTrue(block(p2, blockId).get("p1Ready").getAsBoolean());
        send(p2, new TournamentReadyPacket(blockId));
        Session session = BattleManager.getInstance().getSession(p1);
        assertTrue(session.isTournament());
        assertEquals(blockId, session.getTournamentBlockId());
        // Once the battle starts, the preparation block id is cleared to empty.
        assertEquals("", last(p1, SyncBracketPayload.class).prepBlocoId());

        send(p1, new SelectArenaLeadPacket(0));
        send(p2, new SelectArenaLeadPacket(0));
        // Ends the battle with p1 as the winner, which the bracket then stores by uuid.
        Battles.end(Battles.battleOf(p1).getBattleId(), p1.method_5667());
        assertEquals(p1.method_5667().toString(), block(p2, blockId).get("winner").getAsString());
        return p1;
    }

    @Test
    void fourPlayersPlayTheBracketToAChampionThatSurvivesARestart() throws Exception {
        List<class_3222> players = startWith("Alice", "Bob", "Carol", "Dave");
        startWebhook();
        class_3222 alice = players.get(0);
        class_3222 admin = server.connect("Admin");
        admin.setPermissionLevel(2);
        assertEquals(4, tournament(alice).get("count").getAsInt());
        assertEquals("REGISTRATION", tournament(alice).get("status").getAsString());
        assertEquals("Alice,Bob,Carol,Dave", tournament(alice).get("playersList").getAsString());
        assertEquals("Solo Tournament", tournament(alice).get("ladderName").getAsString());

        assertEquals(1, server.runConsoleCommand("tournament roll weekly_cup"));
        assertEquals("SEEDING", tournament(alice).get("status").getAsString());
        // The final has no p1 until a first-round winner advances into it.
        assertNull(block(alice, "bloco_final").get("p1"));

        class_3222 first = playBlock("bloco_fase_1_1");
        // The admin has permission level 2 and so receives the automatic start notice.
        assertTrue(admin.getReceivedMessageStrings().contains("⚠ [BattleHUB - Tournament] Match Block bloco_fase_1_1 has been automatically started!"));
        assertEquals("IN_PROGRESS", tournament(alice).get("status").getAsString());
        assertEquals(first.method_5667().toString(), block(alice, "bloco_final").get("p1").getAsString());
        String post = posts.poll(5, TimeUnit.SECONDS);
        // The post body is JSON, so the quotes around the names appear escaped with a backslash.
        assertTrue(post.contains("**" + first.method_5477().getString() + "** in the Tournament \\\"Weekly Cup\\\" Phase \\\"1\\\""), post);
        assertTrue(post.contains("https://example.org/b"));

        playBlock("bloco_fase_1_2");
        class_3222 champion = playBlock("bloco_final");
        JsonObject state = tournament(alice);
        assertEquals("FINISHED", state.get("status").getAsString());
        assertEquals(champion.method_5477().getString(), state.get("lastchamp").getAsString());
        // Skips one queued post so the next poll reaches the champion announcement.
        posts.poll(5, TimeUnit.SECONDS);
        assertTrue(posts.poll(5, TimeUnit.SECONDS).contains("became the Champion"));
        // Sends on demand; that post names the final block id.
        assertEquals(1, server.runConsoleCommand("tournament webhook weekly_cup"));
        assertTrue(posts.poll(5, TimeUnit.SECONDS).contains("`bloco_final`"));

        // A restart over the same game folder restores the finished bracket and its champion.
        server = TestHub.restart();
        class_3222 again = server.connect("Alice");
        assertEquals(champion.method_5477().getString(), tournament(again).get("lastchamp").getAsString());
        assertEquals("FINISHED", tournament(again).get("status").getAsString());
        assertEquals(champion.method_5667().toString(), block(again, "bloco_final").get("winner").getAsString());
    }

    @Test
    void invalidTeamIsRefusedAndTheReadyPlayerWinsTheWalkover() {
        List<class_3222> players = startWith("Alice", "Bob");
        server.runConsoleCommand("tournament roll weekly_cup");
        JsonObject m = block(players.get(0), "bloco_final");
        class_3222 p1 = player(m.get("p1").getAsString());
        class_3222 p2 = player(m.get("p2").getAsString());
        // Replaces p1's party with three Pokémon so that the readiness check refuses it.
        Battles.giveParty(p1, team(3));
        // The last argument, 0, leaves no preparation time, so a single tick reaches the deadline.
        assertEquals(1, server.runConsoleCommand("tournament prep weekly_cup bloco_final 0"));

        send(p1, new TournamentReadyPacket("bloco_final"));
        assertTrue(last(p1, TournamentErrorPacket.class).mensagem().contains("does not meet the requirements"));
        // A refused ready is not recorded.
        assertFalse(block(p1, "bloco_final").get("p1Ready").getAsBoolean());
        send(p2, new TournamentReadyPacket("bloco_final"));
        assertTrue(p2.getReceivedMessageStrings().contains("[BattleHUB] ✔ Valid team! Your status is now set to READY."));

        server.tick();
        // At the deadline only p2 was ready, so p2 wins by walkover, becomes champion, and no
        // battle is started.
        assertTrue(p1.getReceivedMessageStrings().contains("[BHUB - TOURNAMENT] ⏰ Time's up! Walkover (W.O.) victory applied in bloco_final."));
        assertEquals(p2.method_5477().getString(), tournament(p1).get("lastchamp").getAsString());
        assertNull(BattleManager.getInstance().getSession(p2));
    }

    @Test
    void registrationAndAdminRefusals() throws Exception {
        List<class_3222> players = startWith("Alice");
        class_3222 alice = players.get(0);
        class_3222 bob = server.connect("Bob");
        class_3222 carol = server.connect("Carol");
        // A tournament with room for one player, loaded by the reload below.
        Files.writeString(server.getGameDir().resolve("config/cobblemon_battlehub/tournaments/mini.json"),
                "{\"id\": \"mini\", \"name\": \"Mini\", \"max\": 1}");
        server.runConsoleCommand("tournament reload");

        send(bob, new RegisterTournamentPacket("nope"));
        send(bob, new RegisterTournamentPacket("mini"));
        send(carol, new RegisterTournamentPacket("mini"));
        // Bob's registration into mini got no message, so the unknown id produced his only one.
        assertEquals(List.of("[BHUB - TOURNAMENT] Tournament not found or not open!"), bob.getReceivedMessageStrings());
        assertEquals(List.of("[BHUB - TOURNAMENT] The tournament is already full!"), carol.getReceivedMessageStrings());

        // Only one player is registered, below the minimum of two, so the roll returns 0.
        assertEquals(0, server.runConsoleCommand("tournament roll weekly_cup"));
        assertTrue(server.getConsoleMessages().get(server.getConsoleMessages().size() - 1).contains("Minimum: 2"));
        send(bob, new RegisterTournamentPacket("weekly_cup"));
        send(alice, new UnregisterTournamentPacket("weekly_cup"));
        // Unregistering removes Alice, leaving Bob alone on the list.
        assertEquals("Bob", tournament(bob).get("playersList").getAsString());
        send(carol, new RegisterTournamentPacket("weekly_cup"));
        server.runConsoleCommand("tournament roll weekly_cup");
        send(alice, new RegisterTournamentPacket("weekly_cup"));
        // After the roll, registration is closed.
        assertTrue(alice.getReceivedMessageStrings().contains("[BHUB - TOURNAMENT] The tournament is not open for registration!"));

        // Run by a player who was never given a permission level, so it returns 0.
        assertEquals(0, server.runCommand(alice, "tournament cancel weekly_cup"));
        assertEquals(0, server.runConsoleCommand("tournament call nope bloco_final"));
        assertEquals(0, server.runConsoleCommand("tournament call weekly_cup bloco_fase_9_9"));
        // No webhook.json was written in this test, so the command returns 0.
        assertEquals(0, server.runConsoleCommand("tournament webhook weekly_cup"));

        // A hard start skips the ready check; forcewin ends that battle and crowns the named player.
        Battles.giveParty(bob, team(6));
        Battles.giveParty(carol, team(6));
        // A hard start opens the battle without either player getting ready.
        assertEquals(1, server.runConsoleCommand("tournament start weekly_cup bloco_final"));
        assertTrue(BattleManager.getInstance().getSession(carol).isTournament());
        // A battle ended with no result is called again with the tournament's preparation time.
        server.runConsoleCommand("battlehub end Carol");
        server.tick();
        // The tick calls the match again, so it shows up once more as the preparation block.
        assertEquals("bloco_final", last(carol, SyncBracketPayload.class).prepBlocoId());
        // Alice is not in the final, so she cannot be named winner; the lower-case name on the
        // next line is accepted.
        assertEquals(0, server.runConsoleCommand("tournament forcewin weekly_cup bloco_final Alice"));
        assertEquals(1, server.runConsoleCommand("tournament forcewin weekly_cup bloco_final carol"));
        // forcewin also closes the running battle.
        assertNull(BattleManager.getInstance().getSession(carol));
        assertEquals("Carol", tournament(alice).get("lastchamp").getAsString());
        // A finished match cannot be started again.
        assertEquals(0, server.runConsoleCommand("tournament start weekly_cup bloco_final"));
        assertEquals(1, server.runConsoleCommand("tournament cancel weekly_cup"));
        assertEquals("FINISHED", tournament(alice).get("status").getAsString());
        // Cancelling removes the bracket, so the block lookup returns null.
        assertNull(block(alice, "bloco_final"));
        assertEquals(1, server.runConsoleCommand("tournament clear weekly_cup"));
        assertEquals("REGISTRATION", tournament(alice).get("status").getAsString());
        // clear reopens registration with an empty list.
        assertEquals(0, tournament(alice).get("count").getAsInt());
    }
}
