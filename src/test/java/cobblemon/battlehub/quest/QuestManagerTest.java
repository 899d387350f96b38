/*
 * Plays a full ranked match between Alice and Bob on a started TestHub server and then reads the
 * quest data each player was sent. A "give" command is registered first so that claimed rewards
 * are recorded as the command's arguments in given. The first test checks completion, one payout
 * and the refusal of later claims. The second moves the QuestManager.clock forward past a day and
 * checks that only the daily quests reset. realClock puts the system clock back after each test,
 * because the clock is a static field and would otherwise carry over.
 */
package cobblemon.battlehub.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SyncQuestDataPacket;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;

/** Quest progress from a real ranked match, the claim through its packet, and the daily refresh. */
class QuestManagerTest {

    /**
     * Holds the argument text of every "give" command run during the test, so each reward payout
     * adds one entry here.
     */
    private final List<String> given = new ArrayList<>();
    private class_3222 alice;
    private class_3222 bob;

    @AfterEach
    void realClock() {
        // Without this reset, a test that swaps in a fixed clock would leave it in place for the
        // tests that run after it.
        QuestManager.clock = System::currentTimeMillis;
    }

    /** Alice and Bob queue for ranked singles, choose leads, and Alice wins the battle. */
    private void aliceWinsARankedMatch() {
        MinecraftServer server = TestHub.start();
        // The greedy "args" argument takes the rest of the command line, and the command succeeds
        // with 1 because add always returns true for a list.
        server.method_3734().method_9235().register(class_2170.method_9247("give").then(class_2170.method_9244("args", StringArgumentType.greedyString())
                .executes(ctx -> given.add(StringArgumentType.getString(ctx, "args")) ? 1 : 0)));
        alice = server.connect("Alice");
        bob = server.connect("Bob");
        for (class_3222 p : new class_3222[]{alice, bob}) {
            Pokemon[] team = new Pokemon[6];
            String[] species = {"bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "snorlax"};
            // Six different species at level 50 fill the party.
            for (int i = 0; i < 6; i++) team[i] = Battles.pokemon(species[i], 50);
            Battles.giveParty(p, team);
            send(p, new JoinQueuePacket("singles_ranked", false));
        }
        // One tick pairs the two queued players.
        server.tick();
        send(alice, new SelectArenaLeadPacket(0));
        send(bob, new SelectArenaLeadPacket(0));
        // Ends the battle with Alice's UUID as the winner, which is what completes her win quest.
        Battles.end(Battles.battleOf(alice).getBattleId(), alice.method_5667());
    }

    private static void send(class_3222 player, class_8710 payload) {
        // Sets the player as the local client before sending, so the payload is handled as if that
        // player sent it.
        Host.setLocalClient(player);
        ClientPlayNetworking.send(payload);
    }

    private static SyncQuestDataPacket lastSync(class_3222 player) {
        List<SyncQuestDataPacket> syncs = player.getReceivedPayloads(SyncQuestDataPacket.class);
        // Takes the newest sync packet; with no syncs at all, get(-1) throws
        // IndexOutOfBoundsException and fails the test.
        return syncs.get(syncs.size() - 1);
    }

    private static QuestEntryPayload quest(List<QuestEntryPayload> group, String id) {
        // Fails with NoSuchElementException when the quest id is missing from the group.
        return group.stream().filter(q -> q.questId().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void wonMatchCompletesAQuestWhoseRewardIsClaimedOnce() {
        aliceWinsARankedMatch();
        QuestEntryPayload win = quest(lastSync(alice).dailyQuests(), "daily_win_1");
        assertTrue(win.completed() && !win.claimed());
        // Bob lost, so his win quest is not completed, yet his play quest still counts the match
        // as 1.
        assertFalse(quest(lastSync(bob).dailyQuests(), "daily_win_1").completed());
        assertEquals(1, quest(lastSync(bob).dailyQuests(), "daily_play_3").currentProgress());
        assertTrue(alice.getReceivedMessageStrings().stream().anyMatch(m -> m.contains("Mission Completed! Win Matches | Reward: 1 Diamond")));

        send(alice, new ClaimQuestRewardPacket("daily_win_1"));
        // The reward is paid by running the registered command with the player's name, item id and
        // count.
        assertEquals(List.of("Alice minecraft:diamond 1"), given);
        assertTrue(quest(lastSync(alice).dailyQuests(), "daily_win_1").claimed());
        assertTrue(alice.getReceivedMessageStrings().stream().anyMatch(m -> m.contains("Reward Claimed! Win Matches → 1 Diamond")));

        // A second claim by Alice and a claim by Bob both leave given at one entry.
        send(alice, new ClaimQuestRewardPacket("daily_win_1"));
        send(bob, new ClaimQuestRewardPacket("daily_win_1"));
        assertEquals(1, given.size());
        assertTrue(alice.getReceivedMessageStrings().get(alice.getReceivedMessageStrings().size() - 1).contains("already claimed: daily_win_1"));
        assertTrue(bob.getReceivedMessageStrings().get(bob.getReceivedMessageStrings().size() - 1).contains("already claimed: daily_win_1"));
    }

    @Test
    void dailyQuestsRefreshAfter24HoursWhileWeeklyOnesStay() {
        aliceWinsARankedMatch();
        SyncQuestDataPacket before = lastSync(alice);
        long dayStart = before.lastDailyRefreshMs();
        // The clock is set one day plus one minute past the last daily refresh, which is enough to
        // trigger the next refresh.
        QuestManager.clock = () -> dayStart + QuestManager.DAY_MS + 60_000;

        // The quest refreshed before the claim looks at it, so there is nothing to claim.
        send(alice, new ClaimQuestRewardPacket("daily_win_1"));
        SyncQuestDataPacket after = lastSync(alice);
        assertTrue(given.isEmpty());
        // The new refresh time is exactly one DAY_MS after the old one rather than the clock
        // value, so refreshes stay on day boundaries; the extra minute is dropped.
        assertEquals(dayStart + QuestManager.DAY_MS, after.lastDailyRefreshMs());
        assertEquals(0, quest(after.dailyQuests(), "daily_win_1").currentProgress());
        assertFalse(quest(after.dailyQuests(), "daily_win_1").completed());
        // The weekly refresh time is unchanged, and the weekly and permanent quests keep their
        // progress of 1 from the match.
        assertEquals(before.lastWeeklyRefreshMs(), after.lastWeeklyRefreshMs());
        assertEquals(1, quest(after.weeklyQuests(), "weekly_win_ranked").currentProgress());
        assertEquals(1, quest(after.permanentQuests(), "perm_ranked_25").currentProgress());
    }
}
