/*
 * Drives duel invites and their answers, the active battle list and spectating through the packets
 * and chat commands of three connected players. Each player has the same six-Pokémon party at
 * level 50. Every test calls startWithThree, which starts a fresh server, so sessions, queue
 * entries and spectators never carry over from another test. The helpers read the newest payload
 * or chat line a player received. invite() clears the inviter's received lists first, so the
 * feedback it returns answers that invite only. duel() is the shared path to a running Alice–Bob
 * session on LADDER.
 */
package cobblemon.battlehub.battle;

import static org.junit.jupiter.api.Assertions.*;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.ArenaSpectateStatusPacket;
import cobblemon.battlehub.network.DuelInviteFeedbackPayload;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.ReceiveDuelInvitePayload;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;
import cobblemon.battlehub.queue.MatchmakingQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1934;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;

/** Duel invites and answers, the active battle list and spectating, driven through the packets. */
class DuelSpectateTest {

    /**
     * Every duel here uses this ladder, and the accepted duel is asserted to have allowMega false.
     */
    private static final String LADDER = "singles_50_casual_nomega";

    private MinecraftServer server;
    private class_3222 alice;
    private class_3222 bob;
    private class_3222 carol;

    /**
     * Every player gets a party before any packet is sent, so party checks cannot refuse an invite
     * or queue join.
     */
    private void startWithThree() {
        server = TestHub.start();
        alice = server.connect("Alice");
        bob = server.connect("Bob");
        carol = server.connect("Carol");
        for (class_3222 p : List.of(alice, bob, carol)) {
            Battles.giveParty(p, Battles.pokemon("bulbasaur", 50), Battles.pokemon("charmander", 50), Battles.pokemon("squirtle", 50),
                    Battles.pokemon("pikachu", 50), Battles.pokemon("eevee", 50), Battles.pokemon("snorlax", 50));
        }
    }

    /**
     * The local client set here stays in force until the next call, so each send must name its
     * sender.
     */
    private static void send(class_3222 player, class_8710 payload) {
        Host.setLocalClient(player);
        ClientPlayNetworking.send(payload);
    }

    /**
     * Returns null when nothing of that type has arrived, so an assertion that reads a field of
     * the result fails there.
     */
    private static <T extends class_8710> T last(class_3222 player, Class<T> type) {
        List<T> list = player.getReceivedPayloads(type);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Returns the empty string when no chat has arrived, so a contains check fails instead of
     * throwing.
     */
    private static String lastLine(class_3222 player) {
        List<String> lines = player.getReceivedMessageStrings();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /** The feedback the inviter got for an invite. */
    private static String invite(class_3222 from, String target, String ladder) {
        // Without the clear, last() could return feedback from an earlier invite and hide a
        // missing reply.
        from.clearReceived();
        send(from, new SendDuelInvitePacket(target, ladder));
        return last(from, DuelInviteFeedbackPayload.class).message();
    }

    /** Alice invites Bob and Bob accepts: the running duel session. */
    private Session duel() {
        invite(alice, "Bob", LADDER);
        send(bob, new RespondDuelInvitePacket("Alice", true, LADDER));
        // This is null if the accept started no session; the first test asserts that Bob's session
        // is the same object.
        return BattleManager.getInstance().getSession(alice);
    }

    /**
     * Collects, depth first and in order, the string from method_10844 of every non-null
     * class_2558 that method_10970 gives, for the text and each child from method_10855.
     */
    private static void collectRunCommands(class_2561 text, List<String> into) {
        class_2558 click = text.method_10866().method_10970();
        if (click != null) into.add(click.method_10844());
        for (class_2561 sibling : text.method_10855()) collectRunCommands(sibling, into);
    }

    @Test
    void inviteDeclinedTellsInviterAndAcceptedStartsDuel() {
        startWithThree();
        // The target is typed as "bob", yet the feedback names "Bob", so the name lookup ignores
        // case.
        String feedback = invite(alice, "bob", LADDER);
        assertEquals("Duel invitation successfully dispatched to Bob!", feedback);
        // The Play page styles a reply with "!" as success.
        assertEquals(feedback, ClientState.duelFeedbackMsg);
        assertEquals(new ReceiveDuelInvitePayload("Alice", LADDER), last(bob, ReceiveDuelInvitePayload.class));
        List<String> commands = new ArrayList<>();
        // Bob's newest chat message is the invite, and its two commands come out in this order:
        // accept first, then deny.
        collectRunCommands(bob.getReceivedMessages().get(bob.getReceivedMessages().size() - 1), commands);
        assertEquals(List.of("/battlehub accept Alice " + LADDER, "/battlehub deny Alice " + LADDER), commands);

        // Bob clicks DENY in chat.
        server.runCommand(bob, commands.get(1));
        assertTrue(lastLine(alice).contains("Bob has declined your duel challenge."));
        assertTrue(lastLine(bob).contains("You declined the duel."));
        // The answer used the invite up.
        send(bob, new RespondDuelInvitePacket("Alice", true, LADDER));
        assertTrue(lastLine(bob).contains("Challenge expired"));
        // The late accept started no session for Bob.
        assertNull(BattleManager.getInstance().getSession(bob));

        // A new invite is needed, because the deny used up the earlier one.
        Session session = duel();
        assertNotNull(session);
        assertSame(session, BattleManager.getInstance().getSession(bob));
        assertEquals(Session.MatchType.DUEL, session.getMatchType());
        // An invite-started match is a DUEL session and not a queue match.
        assertFalse(session.isQueueMatch());
        assertFalse(session.getLadder().allowMega);
        assertTrue(alice.getReceivedMessageStrings().stream().anyMatch(l -> l.contains("Bob accepted the challenge!")));
        assertTrue(bob.getReceivedMessageStrings().stream().anyMatch(l -> l.contains("Match against Alice is starting now")));
    }

    @Test
    void refusedInvitesAndAnswers() {
        startWithThree();
        // The ladder is checked, and its id echoed, before the target is looked up; the target
        // here is Bob, who is online.
        assertEquals("[BattleHUB] Invalid ladder specified: nope", invite(alice, "Bob", "nope"));
        // Dave never connected.
        assertEquals("The target player is offline or does not exist.", invite(alice, "Dave", LADDER));
        assertEquals("You cannot challenge yourself.", invite(alice, "Alice", LADDER));
        // None of the refused invites produced an invite payload for Bob.
        assertTrue(bob.getReceivedPayloads(ReceiveDuelInvitePayload.class).isEmpty());

        // Answers: for another ladder, from an inviter who is not online, to an inviter now busy.
        invite(alice, "Carol", LADDER);
        // An accept naming a different ladder from the invite's is answered as expired.
        send(carol, new RespondDuelInvitePacket("Alice", true, "singles_50_casual"));
        assertTrue(lastLine(carol).contains("Challenge expired"));
        // The answer names an inviter who never connected.
        send(carol, new RespondDuelInvitePacket("Dave", true, LADDER));
        assertTrue(lastLine(carol).contains("The challenging player is no longer online."));
        invite(alice, "Carol", LADDER);
        assertNotNull(duel());
        // Carol's second invite from Alice is refused because Alice is now in the duel with Bob.
        send(carol, new RespondDuelInvitePacket("Alice", true, LADDER));
        assertTrue(lastLine(carol).contains("The inviter is currently busy."));

        // Targets busy in a match or in the queue.
        assertEquals("Player Bob is already engaged in a battle.", invite(carol, "Bob", LADDER));
        // Carol is now queued, and inviting a queued player gets the "interface open" reply.
        send(carol, new JoinQueuePacket("singles_50_casual", false));
        assertTrue(MatchmakingQueue.getInstance().isQueued(carol));
        assertEquals("Player Carol currently has an interface open.", invite(alice, "Carol", LADDER));
    }

    @Test
    void activeBattleListComesBackForTheRequest() {
        startWithThree();
        Session session = duel();
        // Carol takes no part in the duel, yet she still gets the list of running battles.
        send(carol, new RequestActiveBattlesPacket());
        List<ActiveBattlePayload> list = last(carol, ActiveBattlesUpdatePacket.class).activeBattlesList();
        assertEquals(1, list.size());
        ActiveBattlePayload battle = list.get(0);
        assertEquals(session.getId(), battle.sessionId());
        assertEquals(List.of("Alice", "Bob"), List.of(battle.player1Name(), battle.player2Name()));
        // Bob's listed team has six members, matching the party startWithThree gave him.
        assertEquals(6, battle.player2Team().size());
        assertFalse(battle.isQueueMatch() || battle.isRanked() || battle.isTournament());
        // The client state holds the same list as the payload, so the client handler stored what
        // arrived.
        assertEquals(list, ClientState.getActiveBattlesList());
    }

    /**
     * Checks that the values given to method_14251 before spectating are back: the method_30002
     * world, the coordinates 5, 70, 5, and mode field_9215.
     */
    private void assertAtHome(class_3222 player) {
        assertSame(server.method_30002(), player.method_37908());
        assertEquals(List.of(5.0, 70.0, 5.0), List.of(player.method_23317(), player.method_23318(), player.method_23321()));
        assertEquals(class_1934.field_9215, player.field_13974.method_14257());
    }

    @Test
    void spectateChosenAndRandomBattleThenLeave() {
        startWithThree();
        // This fixes Carol's spot before she spectates, so assertAtHome can check that she returns
        // to it.
        carol.method_14251(server.method_30002(), 5, 70, 5, 0f, 0f);
        Session session = duel();
        // The seat comes from the arena the session was given, so the checks below follow
        // whichever arena that is.
        ArenasConfig.Spot seat = session.getArena().spectator;

        send(carol, new SpectateArenaBattlePacket(Optional.of(session.getId())));
        assertTrue(last(carol, ArenaSpectateStatusPacket.class).isSpectating());
        assertTrue(ClientState.isSpectating());
        assertTrue(lastLine(carol).contains("Spectating Arena 1."));
        assertEquals(class_1934.field_9219, carol.field_13974.method_14257());
        assertEquals(List.of(seat.x, seat.y, seat.z), List.of(carol.method_23317(), carol.method_23318(), carol.method_23321()));
        // Straying too far puts the spectator back on the seat.
        carol.method_5814(seat.x + 100, seat.y, seat.z);
        server.tick();
        assertEquals(seat.x, carol.method_23317());
        assertTrue(lastLine(carol).contains("cannot stray"));

        server.runCommand(carol, "/battlehub leave");
        assertFalse(last(carol, ArenaSpectateStatusPacket.class).isSpectating());
        assertTrue(lastLine(carol).contains("You exited spectator mode."));
        assertAtHome(carol);

        // A random battle; its end sends the spectator back.
        send(carol, new SpectateArenaBattlePacket(Optional.empty()));
        assertTrue(SpectatorManager.getInstance().isSpectatingArena(carol));
        send(alice, new SelectArenaLeadPacket(0));
        send(bob, new SelectArenaLeadPacket(0));
        // Both players have chosen a lead, and Battles.end then ends the battle; one tick later
        // the spectator is sent back.
        Battles.end(session.getBattleId(), alice.method_5667());
        server.tick();
        assertFalse(SpectatorManager.getInstance().isSpectatingArena(carol));
        assertFalse(last(carol, ArenaSpectateStatusPacket.class).isSpectating());
        assertAtHome(carol);

        // Leaving the server while watching: put back first, so the next join is at home.
        send(carol, new SpectateArenaBattlePacket(Optional.of(duel().getId())));
        // The disconnect ends spectating and restores Carol at once, with no tick in between.
        server.disconnect(carol);
        assertFalse(SpectatorManager.getInstance().isSpectatingArena(carol));
        assertAtHome(carol);
    }

    @Test
    void refusedSpectating() {
        startWithThree();
        // With no session running, a random pick is refused.
        send(carol, new SpectateArenaBattlePacket(Optional.empty()));
        assertTrue(lastLine(carol).contains("no active arena battles"));
        // A random UUID matches no session, so the reply says the battle has ended.
        send(carol, new SpectateArenaBattlePacket(Optional.of(UUID.randomUUID())));
        assertTrue(lastLine(carol).contains("This battle session has concluded."));
        Session session = duel();
        // A player in the match cannot watch her own battle.
        send(alice, new SpectateArenaBattlePacket(Optional.of(session.getId())));
        assertTrue(lastLine(alice).contains("while engaged in a match"));
        send(carol, new SpectateArenaBattlePacket(Optional.of(session.getId())));
        // The repeated request comes while Carol is already seated, so it is refused.
        send(carol, new SpectateArenaBattlePacket(Optional.of(session.getId())));
        assertTrue(lastLine(carol).contains("already spectating"));
        // A spectator is not queued, so she is not matched away from her seat.
        send(carol, new JoinQueuePacket("singles_50_casual", false));
        assertTrue(last(carol, QueueErrorPacket.class).errorMessage().contains("already spectating"));
        assertFalse(MatchmakingQueue.getInstance().isQueued(carol));
        // After leaving, Carol can queue; spectating is then refused while she is queued.
        server.runCommand(carol, "/battlehub leave");
        send(carol, new JoinQueuePacket("singles_50_casual", false));
        send(carol, new SpectateArenaBattlePacket(Optional.of(session.getId())));
        assertTrue(lastLine(carol).contains("while queued"));
        // Only one status with isSpectating true ever reached Carol, from her first accepted
        // request, so no refused request sent one.
        assertEquals(1, carol.getReceivedPayloads(ArenaSpectateStatusPacket.class).stream().filter(ArenaSpectateStatusPacket::isSpectating).count());
    }
}
