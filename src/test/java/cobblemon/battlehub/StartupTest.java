/*
 * Checks two things about a fresh start through TestHub.start. First, the start writes every
 * default config file, and each joining player receives the timer, language, chat, shop,
 * announcement and tournament sync payloads. Second, a player who leaves while queued leaves no
 * queue entry or battle behind, and all arenas stay free. The arena status and ranked ladder sync
 * reach players only on the 60th tick after the joins.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;
import cobblemon.battlehub.queue.MatchmakingQueue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;

class StartupTest {

    @Test
    void startWritesEveryConfigAndSyncsJoiningPlayers() {
        // TestHub.start empties the game folder first, so each file listed below must have been
        // written by this start.
        MinecraftServer server = TestHub.start();
        Path config = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub");
        for (String file : List.of("storage.json", "server_config.json", "arenas.json", "chatconfig.json", "announcements.json",
                "shop.json", "quests.json", "webhook.json", "tournaments/weekly_cup.json", "langs/lang.json",
                "ladders/singles_ranked.json", "ladders/ban_presets/ou.json")) {
            // The file name is the failure message, so a failed run names the config that was not
            // written.
            assertTrue(Files.exists(config.resolve(file)), file);
        }

        class_3222 alice = server.connect("Alice");
        // Exactly one timer payload is expected, with the values 0 and -1.
        assertEquals(List.of(new SyncBattleTimerPacket(0, -1)), alice.getReceivedPayloads(SyncBattleTimerPacket.class));
        for (Class<?> sync : List.of(SyncLangPayload.class, SyncChatConfigPayload.class, SyncShopProductsPacket.class,
                AnnouncementsPayload.class, TournamentSyncStatePacket.class)) {
            // anyMatch only needs each sync type to arrive at least once, in any order.
            assertTrue(alice.getReceivedPayloads().stream().anyMatch(sync::isInstance), sync.getSimpleName());
        }

        server.connect("Bob");
        // After 59 ticks no status has gone out; the single extra tick below brings exactly one,
        // which shows the send happens on the 60th tick.
        server.tick(59);
        assertTrue(alice.getReceivedPayloads(ArenaServerStatusPacket.class).isEmpty());
        server.tick();
        assertEquals(List.of(new ArenaServerStatusPacket(2, 0, 0, 10, 10)), alice.getReceivedPayloads(ArenaServerStatusPacket.class));
        // get(0) fails the test if the ranked sync did not arrive with that status tick.
        ArenaRankedSyncPacket ranked = alice.getReceivedPayloads(ArenaRankedSyncPacket.class).get(0);
        // The list is compared as a whole, so the three ladder ids must come in this exact order.
        assertEquals(List.of("singles_ranked", "doubles_ranked", "triples_ranked"),
                ranked.snapshots().stream().map(RankedLadderSnapshot::ladderId).toList());
    }

    @Test
    void disconnectWithoutSessionLeavesTheServerClean() {
        MinecraftServer server = TestHub.start();
        class_3222 alice = server.connect("Alice");
        Battles.giveParty(alice, Battles.pokemon("pikachu", 50), Battles.pokemon("eevee", 50), Battles.pokemon("charmander", 50),
                Battles.pokemon("squirtle", 50), Battles.pokemon("bulbasaur", 50), Battles.pokemon("snorlax", 50));
        // setLocalClient picks the player that the next ClientPlayNetworking.send speaks for.
        Host.setLocalClient(alice);
        ClientPlayNetworking.send(new JoinQueuePacket("singles_50_casual", false));
        assertEquals(1, MatchmakingQueue.getInstance().getTotalPlayersInQueue());

        server.disconnect(alice);
        // Sixty ticks pass after the disconnect, so the work done on the 60th tick also runs
        // before the checks.
        server.tick(60);
        assertEquals(0, MatchmakingQueue.getInstance().getTotalPlayersInQueue());
        assertEquals(0, BattleManager.getInstance().getActiveBattleCount());
        // All ten arenas are still free, so the queue join never held an arena after the player
        // left.
        assertEquals(10, ArenaManager.getInstance().getAvailableArenaCount());
        assertTrue(server.method_3760().method_14571().isEmpty());
    }
}
