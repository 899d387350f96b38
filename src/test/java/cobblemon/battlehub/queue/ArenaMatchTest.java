/*
 * Drives queueing and arena matches end to end on a TestHub server, sending the same packets a
 * client would send and reading back the payloads and messages each player got. match and
 * startWithTwo set up Alice and Bob with full parties, queue them and let one tick pair them. The
 * preview then either ends on both lead choices or times out. Tests then end, flee, disconnect or
 * stop the server, and check results, stats, arena slots and where each player ends up. Other
 * tests cover each team rule that refuses a join, queue cancel, and the arena's protection and
 * offline restores.
 */
package cobblemon.battlehub.queue;

import static org.junit.jupiter.api.Assertions.*;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.arena.OfflineRestoreManager;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.LadderLoader;
import cobblemon.battlehub.network.ArenaLeadPreviewPacket;
import cobblemon.battlehub.network.CancelQueuePacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.stats.StatsManager;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.Host;

/** Queue joins, arena matches and their end, driven through the packets and events the mod gets. */
class ArenaMatchTest {

    /** Writes a file under the mod's config folder of the running server. */
    private static void writeConfig(String path, String json) throws Exception {
        // Relies on TestHub having set up the config directory, and creates any missing parent
        // folders first.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static Pokemon[] team(String... species) {
        Pokemon[] team = new Pokemon[species.length];
        for (int i = 0; i < species.length; i++) team[i] = Battles.pokemon(species[i], 50);
        return team;
    }

    private static Pokemon[] six() {
        return team("bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "snorlax");
    }

    private static void send(class_3222 player, net.minecraft.class_8710 payload) {
        Host.setLocalClient(player);
        ClientPlayNetworking.send(payload);
    }

    /** Joins through the packet; the rejection text without markup, or null when queued. */
    private static String join(class_3222 player, String ladderId) {
        // Earlier packets are cleared first, so only an error from this join is found.
        player.clearReceived();
        send(player, new JoinQueuePacket(ladderId, false));
        List<QueueErrorPacket> errors = player.getReceivedPayloads(QueueErrorPacket.class);
        // The regex drops every <...> tag, so tests compare the plain message text.
        return errors.isEmpty() ? null : errors.get(errors.size() - 1).errorMessage().replaceAll("<[^>]+>", "");
    }

    private static <T extends net.minecraft.class_8710> T last(class_3222 player, Class<T> type) {
        List<T> list = player.getReceivedPayloads(type);
        // Returns null rather than throwing when nothing of that type arrived, so tests can assert
        // a packet was never sent.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private MinecraftServer server;
    private class_3222 a;
    private class_3222 b;

    /** Starts the server with Alice and Bob online, each with six Pokémon. */
    private void startWithTwo() {
        server = TestHub.start();
        a = server.connect("Alice");
        b = server.connect("Bob");
        Battles.giveParty(a, six());
        Battles.giveParty(b, six());
    }

    /**
     * Both players queued on the ladder and paired by one tick; the battle starts when both chose
     * their leads, or else when the 30 s preview runs out.
     */
    private PokemonBattle match(String ladderId, boolean chooseLeads) {
        startWithTwo();
        assertNull(join(a, ladderId));
        assertNull(join(b, ladderId));
        // The single tick is what pairs the two queued players.
        server.tick();
        if (chooseLeads) {
            // Alice picks slot 2 and Bob slot 0 as leads.
            send(a, new SelectArenaLeadPacket(2));
            send(b, new SelectArenaLeadPacket(0));
        } else {
            // Waiting 599 ticks without choices must not start the battle; the next tick, the
            // 600th, ends the preview and starts it.
            server.tick(599);
            assertNull(Battles.battleOf(a));
            server.tick();
        }
        return Battles.battleOf(a);
    }

    @Test
    void rankedMatchFromJoinPacketsToPostMatchResults() throws Exception {
        startWithTwo();
        // The limit of one ranked match a day only applies after initialize reads the file again.
        writeConfig("server_config.json", "{\"dailyLimitRankedEnabled\": true, \"dailyLimitRanked\": 1}");
        ServerConfig.getInstance().initialize(server);
        // Alice is placed at a known spot, x 40.5, so the later checks can see that she is sent
        // back to it after the match.
        a.method_14251(server.method_30002(), 40.5, 70, -12.5, 90f, 0f);

        assertNull(join(a, "singles_ranked"));
        QueueStatusPacket status = last(a, QueueStatusPacket.class);
        assertTrue(status.inQueue());
        // The status carries the ladder's display name, not its id.
        assertEquals("Ranked Singles Lv. 50", status.ladderDisplayName());
        assertNull(join(b, "singles_ranked"));
        server.tick();

        assertEquals("Bob", last(a, MatchFoundPacket.class).opponentName());
        ArenaLeadPreviewPacket preview = last(a, ArenaLeadPreviewPacket.class);
        assertEquals("Alice", preview.ownName());
        assertEquals("Bob", preview.opponentName());
        // A singles ladder asks for one lead, and the preview lists all six of Alice's Pokémon by
        // namespaced species key.
        assertEquals(1, preview.leadCount());
        assertEquals(6, preview.ownTeam().size());
        assertEquals("cobblemon:bulbasaur", preview.ownTeam().get(0).speciesKey());
        assertEquals("cobblemon_battlehub:arena", a.method_37908().method_27983().method_29177().toString());
        // The match took one arena, so nine remain, and both players have left the queue.
        assertEquals(9, ArenaManager.getInstance().getAvailableArenaCount());
        assertEquals(0, MatchmakingQueue.getInstance().getTotalPlayersInQueue());
        // A player in a match cannot queue again, and the error text says so.
        assertTrue(join(a, "singles_ranked").contains("already engaged in a battle"));

        // Held still during the preview, and no Cobblemon battle until both chose their leads.
        double spotZ = a.method_23321();
        a.method_5814(a.method_23317(), a.method_23318(), spotZ + 5);
        server.tick();
        assertEquals(spotZ, a.method_23321());
        send(a, new SelectArenaLeadPacket(2));
        // One choice alone does not start the battle; Bob's choice below does.
        assertNull(Battles.battleOf(a));
        send(b, new SelectArenaLeadPacket(0));
        PokemonBattle battle = Battles.battleOf(a);
        assertEquals(50, battle.getFormat().getAdjustLevel());
        // Alice's chosen slot 2 is Squirtle, and it leads her side at the adjusted level of 50.
        assertEquals("Squirtle", battle.getActors().iterator().next().getPokemonList().get(0).getOriginalPokemon().getSpecies().getName());
        assertEquals(1, BattleManager.getInstance().buildActiveBattlePayloads().size());

        // Ending the battle with Alice's UUID makes her the winner.
        Battles.end(battle.getBattleId(), a.method_5667());
        PostMatchResultsPacket won = last(a, PostMatchResultsPacket.class);
        PostMatchResultsPacket lost = last(b, PostMatchResultsPacket.class);
        assertTrue(won.ranked() && won.victory() && !lost.victory());
        // The ratings end 16 above and 16 below 1000.
        assertEquals(1016, won.eloAfter());
        assertEquals(984, lost.eloAfter());
        // Exactly one result packet reaches Alice, and the timer is reset to 0 and -1.
        assertEquals(1, a.getReceivedPayloads(PostMatchResultsPacket.class).size());
        assertEquals(new SyncBattleTimerPacket(0, -1), last(a, SyncBattleTimerPacket.class));
        // Alice is back at x 40.5 in minecraft:overworld, where she stood before the match, and
        // her session and arena are freed.
        assertEquals(40.5, a.method_23317());
        assertEquals("minecraft:overworld", a.method_37908().method_27983().method_29177().toString());
        assertNull(BattleManager.getInstance().getSession(a));
        assertEquals(10, ArenaManager.getInstance().getAvailableArenaCount());

        // The win is only checked after five more ticks.
        server.tick(5);
        assertEquals(1, StatsManager.getInstance().getRankedRecord(a.method_5667(), "singles_ranked").getWins());
        // With the daily limit of 1 used up, the next ranked join is refused.
        assertTrue(join(a, "singles_ranked").contains("daily limit of 1 Ranked"));
    }

    @Test
    void eachTeamRuleRejectsTheJoin() throws Exception {
        server = TestHub.start();
        class_3222 p = server.connect("Ash");
        // rules_test must be listed among the active casual ladders, or a join to it is refused
        // like any unknown ladder.
        writeConfig("server_config.json", "{\"activeCasualLadders\": [\"rules_test\", \"singles_50_casual\", \"monotype_50_casual\"]}");
        ServerConfig.getInstance().initialize(server);
        // The ladder needs two Pokémon and bans one item, one ability and one move, and it sets
        // limits on legendary and special Pokémon.
        writeConfig("ladders/custom_ladders/rules_test.json", """
                {"id": "rules_test", "ranked": false, "requiredTeamSize": 2,
                 "bannedItemKeys": ["minecraft:choice_scarf"], "bannedAbilityKeys": ["moody"], "bannedMoveKeys": ["batonpass"],
                 "allowRestrictedLegendary": false, "allowMythical": false, "allowParadox": false,
                 "maxSubLegendary": 2, "maxCombinedSpecial": 1}""");
        // Loading all ladders again is what makes the new rules_test file known.
        LadderLoader.loadAll();

        Battles.giveParty(p, six());
        // Each block below gives a party that breaks exactly one rule and checks the matching
        // refusal text.
        assertTrue(join(p, "nope_ladder").contains("Invalid format: nope_ladder"));
        Battles.giveParty(p, team("pikachu"));
        assertTrue(join(p, "rules_test").contains("You need 2 Pokémon"));
        Pokemon[] fainted = team("pikachu", "eevee");
        for (Pokemon f : fainted) f.setCurrentHealth(0);
        Battles.giveParty(p, fainted);
        assertTrue(join(p, "rules_test").contains("All your Pokémon are fainted"));
        Battles.giveParty(p, team("pikachu", "pikachu"));
        assertTrue(join(p, "rules_test").contains("Duplicate Pokémon detected (Pikachu)"));
        Pokemon[] items = team("pikachu", "eevee");
        // Both Pokémon hold leftovers, which counts as a duplicate item even though leftovers is
        // not banned.
        for (Pokemon i : items) i.swapHeldItem(item("leftovers"), false);
        Battles.giveParty(p, items);
        assertTrue(join(p, "rules_test").contains("Duplicate item detected (leftovers)"));
        Pokemon[] scarf = team("pikachu", "eevee");
        scarf[0].swapHeldItem(item("choice_scarf"), false);
        Battles.giveParty(p, scarf);
        // The ban lists "minecraft:choice_scarf", but the message names the item by its path
        // without the namespace.
        assertEquals("The item choice_scarf is not allowed (found on Pikachu).", join(p, "rules_test"));
        Pokemon[] ability = team("pikachu", "eevee");
        ability[1].setAbility("moody");
        Battles.giveParty(p, ability);
        assertEquals("The ability moody is not allowed (found on Eevee).", join(p, "rules_test"));
        Pokemon[] move = team("pikachu", "eevee");
        move[0].addMove("batonpass");
        Battles.giveParty(p, move);
        assertEquals("The move batonpass is not allowed (found on Pikachu).", join(p, "rules_test"));
        // "mewtwo" is banned on singles_ranked only through its "ou" ban preset.
        Pokemon[] banned = six();
        banned[5] = Battles.pokemon("mewtwo", 50);
        Battles.giveParty(p, banned);
        assertTrue(join(p, "singles_ranked").contains("Banned Pokémon in this format: Mewtwo"));
        // Forms are banned through the species id and the aspect ("ursalunabloodmoon" in "ou").
        banned[5] = Battles.pokemon("ursaluna", 50);
        banned[5].getAspects().add("bloodmoon");
        Battles.giveParty(p, banned);
        assertEquals("The bloodmoon form of Ursaluna is not allowed.", join(p, "singles_ranked"));
        // A casual ladder outside activeCasualLadders is refused like an inactive ranked one.
        assertTrue(join(p, "example_custom_ladder").contains("Invalid format: example_custom_ladder"));

        String[][] labelled = {
                {"restricted", "Restricted Legendary Pokémon are not allowed."},
                {"mythical", "Mythical Pokémon are not allowed."},
                {"paradox", "Paradox Pokémon are not allowed."}};
        for (String[] c : labelled) {
            // The species name is built from the label only to keep the names distinct; the
            // refusal comes from the label added to the second Pokémon.
            Pokemon[] t = team("pikachu", c[0] + "mon");
            t[1].addLabel(c[0]);
            Battles.giveParty(p, t);
            assertEquals(c[1], join(p, "rules_test"), c[0]);
        }
        Pokemon[] legends = team("raikou", "entei", "suicune");
        for (Pokemon l : legends) l.addLabel("legendary");
        Battles.giveParty(p, legends);
        // Three Pokémon labelled legendary exceed maxSubLegendary of 2.
        assertEquals("You exceeded the limit of Legendary Pokémon (Max: 2).", join(p, "rules_test"));
        Battles.giveParty(p, legends[0], legends[1]);
        // Two legendaries pass the limit of 2 but exceed maxCombinedSpecial of 1.
        assertEquals("You exceeded the combined limit of Special Pokémon (Max: 1).", join(p, "rules_test"));

        Pokemon[] mono = new Pokemon[6];
        // Slots 0 to 4 are water only and slot 5 is fire only, so no type is common to all six.
        for (int i = 0; i < 6; i++) mono[i] = Battles.pokemon("water" + i, 50, i == 5 ? "fire" : "water");
        Battles.giveParty(p, mono);
        assertEquals("Monotype Rules: All your Pokémon must share at least one common type.", join(p, "monotype_50_casual"));
        // Giving slot 5 both water and fire makes water common to all six, and the join passes.
        mono[5] = Battles.pokemon("water5", 50, "water", "fire");
        Battles.giveParty(p, mono);
        assertNull(join(p, "monotype_50_casual"));
        // While in one queue, a join to another ladder is refused, and only one queue entry
        // exists.
        assertTrue(join(p, "singles_50_casual").contains("already in a matchmaking queue"));
        assertEquals(1, MatchmakingQueue.getInstance().getTotalPlayersInQueue());
    }

    private static class_1799 item(String id) {
        // Looks up the item by its id in the minecraft namespace through the registry and wraps it
        // so it can be held.
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", id)));
    }

    @Test
    void disconnectDuringTheMatchGivesOneLossAndFreesTheArena() {
        PokemonBattle battle = match("singles_ranked", true);

        // Bob leaving mid-battle counts as his loss and Alice's win, and the battle is removed
        // from the registry.
        server.disconnect(b);
        assertEquals(1, StatsManager.getInstance().getRankedRecord(b.method_5667(), "singles_ranked").getLosses());
        assertEquals(1, StatsManager.getInstance().getRankedRecord(a.method_5667(), "singles_ranked").getWins());
        assertNull(BattleRegistry.getBattle(battle.getBattleId()));
        assertNull(BattleManager.getInstance().getSession(a));
        // Alice is sent back to minecraft:overworld, and the arena is free again with all ten
        // available.
        assertEquals(10, ArenaManager.getInstance().getAvailableArenaCount());
        assertEquals("minecraft:overworld", a.method_37908().method_27983().method_29177().toString());
        assertTrue(a.getReceivedMessageStrings().contains("[BattleHUB] Your match has been forcefully ended!"));
        server.tick(20);
        // After 20 more ticks Bob still has only one game, so the disconnect was recorded once.
        assertEquals(1, StatsManager.getInstance().getRankedRecord(b.method_5667(), "singles_ranked").getGames());
    }

    @Test
    void chosenLeadsGoOutFirstInTheOrderPicked() {
        startWithTwo();
        assertNull(join(a, "doubles_50_casual"));
        assertNull(join(b, "doubles_50_casual"));
        server.tick();
        // Alice picks slots 3 and 5 in that order, while Bob picks just one lead on a ladder that
        // asks for two.
        send(a, new SelectArenaLeadPacket(List.of(3, 5)));
        send(b, new SelectArenaLeadPacket(List.of(1)));

        List<String> order = Battles.battleOf(a).getActors().iterator().next().getPokemonList().stream()
                .map(p -> p.getOriginalPokemon().getSpecies().getName()).toList();
        // The picked leads come first in the order chosen, Pikachu then Snorlax, and the rest
        // follow in party order.
        assertEquals(List.of("Pikachu", "Snorlax", "Bulbasaur", "Charmander", "Squirtle", "Eevee"), order);
        // Only the battle order changes; Alice's party still has Bulbasaur in slot 0.
        assertEquals("Bulbasaur", com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(a).get(0).getSpecies().getName());
    }

    @Test
    void stoppingTheServerMidMatchStoresTheLoss() {
        match("singles_ranked", true);
        server.stop();
        // The game counted at stop must still be there once the server starts again.
        TestHub.restart();
        assertEquals(1, StatsManager.getInstance().getRankedRecord(a.method_5667(), "singles_ranked").getGames());
    }

    @Test
    void fleeingLosesACasualMatchByForfeit() {
        PokemonBattle battle = match("doubles_50_casual", false);
        // No leads were chosen, so this battle started after the preview timed out, and the
        // doubles ladder asks for two leads.
        assertEquals(2, last(a, ArenaLeadPreviewPacket.class).leadCount());

        // Bob fleeing makes Alice the winner by forfeit, and the casual match adds a loss to Bob's
        // casual totals.
        Battles.flee(battle.getBattleId(), b.method_5667());
        assertTrue(last(a, PostMatchResultsPacket.class).victory());
        assertFalse(last(b, PostMatchResultsPacket.class).ranked());
        assertTrue(a.getReceivedMessageStrings().stream().anyMatch(m -> m.contains("VICTORY BY FORFEIT")));
        assertTrue(b.getReceivedMessageStrings().stream().anyMatch(m -> m.contains("DEFEAT BY FORFEIT")));
        assertEquals(1, StatsManager.getInstance().getCasualTotals(b.method_5667()).getLosses());
    }

    @Test
    void cancelOrAChangedPartyLeavesTheQueue() {
        startWithTwo();
        assertNull(join(a, "singles_50_casual"));
        // Players of different ladders are not paired.
        assertNull(join(b, "singles_ranked"));
        server.tick();
        assertNull(last(a, MatchFoundPacket.class));

        send(a, new CancelQueuePacket());
        // Cancelling sends an out-of-queue status and a message, and it leaves Bob as the only
        // player queued.
        assertFalse(last(a, QueueStatusPacket.class).inQueue());
        assertTrue(a.getReceivedMessageStrings().contains("[BattleHUB] You left the matchmaking queue."));
        assertEquals(1, MatchmakingQueue.getInstance().getTotalPlayersInQueue());
        // A second cancel when not queued gets its own message.
        send(a, new CancelQueuePacket());
        assertTrue(a.getReceivedMessageStrings().contains("[BattleHUB] You are not in any queue."));

        // The party is checked again at pairing: a team no longer valid is rejected out of the queue.
        Battles.giveParty(b, team("pikachu"));
        server.tick();
        // Bob is sent the team-size error and an out-of-queue status, and the queue is empty.
        assertTrue(last(b, QueueErrorPacket.class).errorMessage().contains("You need"));
        assertFalse(last(b, QueueStatusPacket.class).inQueue());
        assertEquals(0, MatchmakingQueue.getInstance().getTotalPlayersInQueue());
    }

    @Test
    void arenaRefusesWildSpawnsAndBlockEditsAndRestoresOfflinePlayers() throws Exception {
        server = TestHub.start();
        // Builds Carol's UUID from "OfflinePlayer:" and her name, so her entry in
        // pending_restores.json matches her when she connects.
        String carol = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Carol".getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
        writeConfig("pending_restores.json", "{\"" + carol + "\": {\"dimension\": \"minecraft:overworld\", \"x\": 100.5, \"y\": 70, \"z\": -3.5, \"yaw\": 0, \"pitch\": 0}}");
        // initialize reads the file written just above, and Carol is put at the stored x of 100.5
        // when she connects.
        OfflineRestoreManager.getInstance().initialize(server);
        class_3222 c = server.connect("Carol");
        assertEquals(100.5, c.method_23317());

        var arena = ArenaManager.getInstance().getArenaWorld();
        // Wild spawns are refused in the arena world but allowed in the other world at the same
        // coordinates.
        assertFalse(Battles.spawnWild(arena, 200, 100, 0));
        assertTrue(Battles.spawnWild(server.method_30002(), 200, 100, 0));
        class_2338 pos = new class_2338(200, 99, 0);
        // Breaking the block succeeds outside the arena; once Carol is moved into the arena, the
        // same break is refused.
        assertTrue(Host.breakBlock(c, pos));
        c.method_14251(arena, 200.5, 100, 0.5, 0f, 0f);
        assertFalse(Host.breakBlock(c, pos));
        // Using or attacking a block in the arena returns field_5814, and Carol is told that block
        // changes are disabled there.
        assertEquals(class_1269.field_5814, Host.useBlock(c, pos));
        assertEquals(class_1269.field_5814, Host.attackBlock(c, pos));
        assertTrue(c.getReceivedMessageStrings().contains("[BattleHUB] Structural modification (Block Place) is disabled inside the Arena."));
        // With permission level 2, Carol is allowed to break blocks in the arena again.
        c.setPermissionLevel(2);
        assertTrue(Host.breakBlock(c, pos));
    }
}
