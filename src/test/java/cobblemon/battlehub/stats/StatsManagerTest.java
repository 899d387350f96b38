/*
 * Exercises StatsManager on a running hub: ranked and quick matches are recorded directly through
 * its API, then read back through chat lines, the periodic ranked sync packet, profile request
 * packets, match history and reward commands. Persistence is checked by stopping and restarting
 * over the same config folder, with the default SQLite storage and, when environment variables
 * name a database server, with MySQL. The rewards test writes server_config.json before
 * restarting, so the manager loads its milestone and season rules, and captures the granted
 * commands through a recording command.
 */
package cobblemon.battlehub.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.battle.Session;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RequestUserProfilePacket;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Ratings, records, the ranked sync, profiles, rewards and both storage engines, on the stand-in host. */
class StatsManagerTest {

    /**
     * Both members have the fire type, which is why the winner's monotype tally reads fire; the
     * mixed team has two different types.
     */
    private static final List<Session.TeamPokemonSnapshot> FIRE_TEAM = List.of(mon("Charmander", "fire"), mon("Arcanine", "fire"));
    private static final List<Session.TeamPokemonSnapshot> MIXED_TEAM = List.of(mon("Squirtle", "water"), mon("Pikachu", "electric"));


    private static Session.TeamPokemonSnapshot mon(String name, String type) {
        // The species id is the lower-cased display name; every test mon has level 50, the single
        // move Tackle and the nature Hardy.
        return new Session.TeamPokemonSnapshot(new ArenaTransitionPokemonEntryPayload(name.toLowerCase(), name, "", "", List.of(type), List.of("Tackle"), "Hardy", 50), false);
    }

    private static RankedLadderSnapshot snapshot(class_3222 player, String ladderId) {
        List<ArenaRankedSyncPacket> syncs = player.getReceivedPayloads(ArenaRankedSyncPacket.class);
        // Reads only the newest ranked sync; orElseThrow fails the test when that ladder is
        // missing from it.
        return syncs.get(syncs.size() - 1).snapshots().stream().filter(s -> s.ladderId().equals(ladderId)).findFirst().orElseThrow();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    void rankedMatchesMoveRatingsAndReachTheRankedSync() {
        MinecraftServer server = TestHub.start();
        class_3222 ash = server.connect("Ash");
        class_3222 gary = server.connect("Gary");
        class_3222 misty = server.connect("Misty");
        Ladder singles = Ladder.byId("singles_ranked");
        StatsManager stats = StatsManager.getInstance();

        // Both players start at 1000, so this first result is 1016 against 984.
        stats.recordRankedMatch(ash, gary, singles, FIRE_TEAM, MIXED_TEAM);
        // Equal ratings move 16 points; the favourite then gains less against a 1000 player.
        stats.recordRankedMatch(ash, misty, singles, FIRE_TEAM, MIXED_TEAM);
        assertTrue(ash.getReceivedMessageStrings().contains("[BattleHUB] VICTORY! RP: 1016 (+16) [Ranked Singles Lv. 50]"));
        assertTrue(gary.getReceivedMessageStrings().contains("[BattleHUB] DEFEAT! RP: 984 (-16) [Ranked Singles Lv. 50]"));
        // Built for the loser after one ranked loss, so the change is -16 and the rating 984.
        assertEquals(new PostMatchResultsPacket(true, false, "Ash", "Ranked Singles Lv. 50", -16, 984, 0, 1, -1, 3, 3),
                stats.buildPostMatchResults(gary.method_5667(), "Ash", singles, true, false));

        // Sixty ticks give the periodic ranked sync time to reach every player.
        server.tick(60);
        RankedLadderSnapshot ashSingles = snapshot(ash, "singles_ranked");
        // The second win against a 1000 opponent: 1016 + 15 = 1031, while that opponent drops to
        // 1000 − 15 = 985.
        assertEquals(List.of(1031, 2, 0, 2, 1), List.of(ashSingles.rankedRating(), ashSingles.rankedWins(), ashSingles.rankedLosses(), ashSingles.rankedStreak(), ashSingles.playerRank()));
        // Rows are ordered by rating, highest first, as name|rating|wins-losses|uuid followed by
        // two fields that read none here.
        assertEquals(List.of("Ash|1031|2-0|" + ash.method_5667() + "|none|none", "Misty|985|0-1|" + misty.method_5667() + "|none|none",
                "Gary|984|0-1|" + gary.method_5667() + "|none|none"), ashSingles.leaderboardRows());
        assertEquals(3, snapshot(gary, "singles_ranked").playerRank());
        // No match on doubles yet: unranked.
        assertEquals(List.of(0, 0), List.of(snapshot(ash, "doubles_ranked").rankedRating(), snapshot(ash, "doubles_ranked").playerRank()));

        // The records live in the SQLite file that storage.json names by default.
        server.stop();
        // The test never wrote storage.json, yet it exists after the stop.
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub/storage.json")));
        TestHub.restart();
        // Read after the restart, so the rating and the two history entries came back from the
        // SQLite file rather than memory.
        assertEquals(1031, StatsManager.getInstance().getRankedRecord(ash.method_5667(), "singles_ranked").getRating());
        assertEquals(2, StatsManager.getInstance().getRecentHistory(ash.method_5667(), 10).size());
    }

    @Test
    void quickMatchesRecordPerFormatAndProfilesAnswerByName() {
        MinecraftServer server = TestHub.start();
        class_3222 ash = server.connect("Ash");
        class_3222 gary = server.connect("Gary");
        standin.Host.setLocalClient(ash);
        StatsManager stats = StatsManager.getInstance();

        // The winner is passed first, here with the all-fire team.
        stats.recordQuickMatch("singles", ash, gary, FIRE_TEAM, MIXED_TEAM);
        server.tick();
        // Lost in the tick the loser leaves, as the disconnect hook records it: a quit.
        stats.recordQuickMatch("doubles", ash, gary, FIRE_TEAM, MIXED_TEAM);
        server.disconnect(gary);

        // Asked in lower case, yet the answer names "Gary", so the profile lookup ignores case.
        ClientPlayNetworking.send(new RequestUserProfilePacket("gary"));
        RespondUserProfilePacket garyProfile = last(ash.getReceivedPayloads(RespondUserProfilePacket.class));
        // Two battles, one of them the quit recorded at disconnect; the quitter's honor score is
        // 50 against the winner's 100 below.
        assertEquals(List.of("Gary", 2, 1, 50, "Pikachu"), List.of(garyProfile.playerName(), garyProfile.totalBattles(),
                garyProfile.totalLifetimeQuits(), garyProfile.honorScore(), garyProfile.favoritePokemon()));
        // Sorted by format id so the asserts do not depend on the order the profile lists ladders
        // in; each ladder shows zero wins, one loss and a streak of -1.
        assertEquals(List.of(new CasualLadderSnapshot("doubles", 0, 1, -1), new CasualLadderSnapshot("singles", 0, 1, -1)),
                garyProfile.casualLadderSnapshots().stream().sorted((a, b) -> a.formatId().compareTo(b.formatId())).toList());

        ClientPlayNetworking.send(new RequestUserProfilePacket("Ash"));
        RespondUserProfilePacket own = last(ash.getReceivedPayloads(RespondUserProfilePacket.class));
        // Both wins came with the all-fire team, so fire counts two.
        assertEquals(Map.of("fire", 2), own.monotypeWins());
        // Three ranked ladder snapshots appear even though no ranked match was played.
        assertEquals(List.of("Arcanine", 100, 3), List.of(own.favoritePokemon(), own.honorScore(), own.rankedLadderSnapshots().size()));

        ClientPlayNetworking.send(new RequestUserProfilePacket("Nobody"));
        assertEquals("[BattleHUB] Player not found or has no statistics recorded yet.", last(ash.getReceivedMessageStrings()));

        List<ArenaMatchHistoryEntryPayload> history = stats.getRecentHistory(ash.method_5667(), 10);
        // History is newest first: the doubles match, recorded second, is listed first.
        assertEquals(List.of("Casual Doubles", "Casual Singles"), history.stream().map(ArenaMatchHistoryEntryPayload::ladderDisplayName).toList());
        assertEquals(List.of("Charmander", "Squirtle", "Gary"), List.of(history.get(0).ownTeam().get(0).speciesName(),
                history.get(0).opponentTeam().get(0).speciesName(), history.get(0).opponentName()));
    }

    @Test
    void milestonesPayOnceAndRolloverPaysSeasonRewardsThenStartsFrom1000() throws Exception {
        // prepare returns the config folder before the server starts, so the rewards file written
        // here is read at the restart.
        Path config = TestHub.prepare();
        Files.writeString(config.resolve("server_config.json"), """
                {"currentSeasonName": "Season One", "rewards": {"milestoneRewardsEnabled": true, "seasonRewardsEnabled": true,
                  "milestoneRewards": [{"id": "first_win", "title": "First Win", "statType": "RANKED_WINS", "threshold": 1, "commands": ["reward milestone %player%"]}],
                  "seasonEndRewards": {"placementRewards": [{"maxPlacement": 1, "minimumGames": 1, "commands": ["reward top %player%"]}],
                    "participationReward": {"minimumGames": 1, "commands": ["reward played %player%"]}}}}""");
        MinecraftServer server = TestHub.restart();
        List<String> granted = new ArrayList<>();
        server.method_3734().method_9235().register(class_2170.method_9247("reward").then(class_2170.method_9244("what", StringArgumentType.greedyString())
                .executes(ctx -> granted.add(StringArgumentType.getString(ctx, "what")) ? 1 : 0)));
        class_3222 ash = server.connect("Ash");
        class_3222 gary = server.connect("Gary");
        Ladder singles = Ladder.byId("singles_ranked");
        StatsManager stats = StatsManager.getInstance();

        stats.recordRankedMatch(ash, gary, singles, FIRE_TEAM, MIXED_TEAM);
        stats.recordRankedMatch(ash, gary, singles, FIRE_TEAM, MIXED_TEAM);
        // Two wins reach the threshold of 1, but the milestone is paid only once.
        assertEquals(List.of("milestone Ash"), granted);
        assertTrue(ash.getReceivedMessageStrings().contains("✦ Milestone Reward — First Win"));

        server.disconnect(gary);
        // Pays the ended season's rewards to players still online, then switches the season name;
        // afterwards the players have no ranked record.
        stats.rolloverSeason(server, "Season Two");
        // Gary qualifies for participation but is offline, so only Ash is paid.
        assertEquals(List.of("milestone Ash", "top Ash", "played Ash"), granted);
        assertTrue(ash.getReceivedMessageStrings().contains("★ Season Reward — Top 1 in Ranked Singles Lv. 50 (Season Season One)"));
        assertEquals("Season Two", stats.getCurrentSeasonName());
        // A new season has no record until a match is played in it.
        assertNull(stats.getRankedRecord(ash.method_5667(), "singles_ranked"));

        gary = server.connect("Gary");
        stats.recordRankedMatch(gary, ash, singles, MIXED_TEAM, FIRE_TEAM);
        // Both players start over from 1000, so the first result is again 1016 against 984.
        assertEquals(1016, stats.getRankedRecord(gary.method_5667(), "singles_ranked").getRating());
        assertEquals(984, stats.getRankedRecord(ash.method_5667(), "singles_ranked").getRating());
    }

    /** Runs when BATTLEHUB_TEST_MYSQL_HOST/PORT/DATABASE/USER/PASSWORD point at a MariaDB or MySQL server. */
    @Test
    void rankedMatchIsStoredInMysql() throws Exception {
        String host = System.getenv("BATTLEHUB_TEST_MYSQL_HOST");
        // assumeTrue skips the test, rather than failing it, when no database host is set.
        assumeTrue(host != null, "no test MySQL configured");
        // The port falls back to 3306 and the password to empty when their variables are unset.
        String port = System.getenv().getOrDefault("BATTLEHUB_TEST_MYSQL_PORT", "3306");
        String database = System.getenv("BATTLEHUB_TEST_MYSQL_DATABASE");
        String user = System.getenv("BATTLEHUB_TEST_MYSQL_USER");
        String password = System.getenv().getOrDefault("BATTLEHUB_TEST_MYSQL_PASSWORD", "");
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);
             Statement statement = connection.createStatement()) {
            // Drops both tables so the run starts from an empty schema and leftover rows cannot
            // satisfy the asserts.
            statement.executeUpdate("DROP TABLE IF EXISTS battlehub_player_stats, battlehub_match_history");
        }
        Path config = TestHub.prepare();
        // The port goes in unquoted, so it is a JSON number.
        Files.writeString(config.resolve("storage.json"), "{\"type\": \"mysql\", \"mysqlHost\": \"" + host + "\", \"mysqlPort\": " + port
                + ", \"mysqlDatabase\": \"" + database + "\", \"mysqlUser\": \"" + user + "\", \"mysqlPassword\": \"" + password + "\"}");

        MinecraftServer server = TestHub.restart();
        class_3222 ash = server.connect("Ash");
        class_3222 gary = server.connect("Gary");
        StatsManager.getInstance().recordRankedMatch(ash, gary, Ladder.byId("singles_ranked"), FIRE_TEAM, MIXED_TEAM);
        server.stop();

        TestHub.restart();
        // Read after a stop and a restart, so the loser's 984 and the opponent's name came back
        // from the database.
        assertEquals(984, StatsManager.getInstance().getRankedRecord(gary.method_5667(), "singles_ranked").getRating());
        assertEquals("Ash", StatsManager.getInstance().getRecentHistory(gary.method_5667(), 10).get(0).opponentName());
    }
}
