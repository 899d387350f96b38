package cobblemon.battlehub.client;

import static org.junit.jupiter.api.Assertions.*;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;
import cobblemon.battlehub.network.SyncBracketPayload;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import standin.Battles;
import standin.ClientHost;
import standin.Host;

/** The client side of a match: queue and tournament prep overlays, intro and lead choice, the battle drawn and filmed (the mixins), post-match screens. */
class MatchScreensTest {


    private MinecraftServer start() {
        // Results queued while another test's screen was open stay in the static queue.
        while (PostMatchClientState.poll() != null) { }
        return TestHub.start();
    }

    private static String frame() {
        return String.join("\n", ClientHost.render().getDrawnTexts());
    }

    @Test
    void queueIntroLeadChoiceBattleAndResults() {
        MinecraftServer server = start();
        class_3222 a = server.connect("Alice");
        class_3222 b = server.connect("Bob");
        Pokemon[] team = new Pokemon[6];
        String[] species = {"bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "snorlax"};
        for (int i = 0; i < 6; i++) team[i] = Battles.pokemon(species[i], 50);
        // The leads below, named so in the log (the stand-in has no translations): Alice's Squirtle "Shelly", Bob's Gigantamax Bulbasaur "Titan".
        team[2].setNickname(class_2561.method_43470("Shelly"));
        team[0].setNickname(class_2561.method_43470("Titan"));
        // The gmax aspect makes Titan the giant that is drawn at half size in an arena.
        team[0].getAspects().add("gmax");
        Battles.giveParty(a, team);
        // clone() copies only the array, so both parties hold the same named Pokémon. Alice leads
        // Shelly from slot 2 and Bob leads Titan from slot 0, so the two drawn leads have distinct
        // names.
        Battles.giveParty(b, team.clone());

        Host.setLocalClient(a);
        ClientPlayNetworking.send(new JoinQueuePacket("singles_ranked", false));
        assertTrue(frame().contains("Searching Ranked Match..."));
        assertTrue(QueueStatusOverlay.getInstance().isRankedQueue());
        Host.setLocalClient(b);
        ClientPlayNetworking.send(new JoinQueuePacket("singles_ranked", false));
        Host.setLocalClient(a);
        // Matching happens on the tick. Alice is the local client, so the frame shows her view.
        server.tick();

        String matchFound = frame();
        assertTrue(matchFound.contains("MATCH FOUND!") && matchFound.contains("vs Bob"), matchFound);
        assertFalse(QueueStatusOverlay.getInstance().isVisible());
        assertInstanceOf(CinematicIntroScreen.class, ClientHost.client().field_1755);
        // 70 ticks carry the intro over into the lead preview.
        ClientHost.tick(70);
        assertInstanceOf(BattleLeadPreviewScreen.class, ClientHost.client().field_1755);
        String leads = frame();
        assertTrue(leads.contains("Alice (You)") && leads.contains("Bob (Opponent)") && leads.contains("Squirtle"), leads);
        Host.setLocalClient(b);
        // Bob picks over the network, since only Alice drives the screen.
        ClientPlayNetworking.send(new SelectArenaLeadPacket(0));
        Host.setLocalClient(a);

        // Slot 2 of the own column (left of centre), then the confirm button under the rows.
        int h = ClientHost.client().field_1755.field_22790, w = ClientHost.client().field_1755.field_22789;
        // Rows are 26 apart starting 80 above the centre. Slot 2 is at h/2 - 80 + 52 + 5 = h/2 -
        // 23, 5 px into the row and 100 left of centre.
        ClientHost.click(w / 2 - 100, h / 2 - 80 + 2 * 26 + 5);
        assertEquals(List.of(2), BattleTransitionOverlay.getInstance().getSelectedOwnSlots());
        ClientHost.click(w / 2, BattleTransitionOverlay.getConfirmButtonY(h) + 5);
        PokemonBattle battle = Battles.battleOf(a);
        // The first actor's lead is the Squirtle picked on screen.
        assertEquals("Squirtle", battle.getActors().iterator().next().getPokemonList().get(0).getOriginalPokemon().getSpecies().getName());

        // The battle start ends the transition, so the lead screen is gone when the results come.
        ClientHost.tick();
        // The client draws the battle's leads, the giant at half size in the arena.
        Map<String, class_332.DrawnModel> drawn = ClientHost.render().getDrawnModels().stream()
                .collect(Collectors.toMap(m -> m.entity().method_5477().getString(), m -> m));
        // m00 is the pose's x scale: 1 for Shelly and 0.5 for the giant Titan.
        assertEquals(1f, drawn.get("Shelly").pose().m00());
        assertEquals(0.5f, drawn.get("Titan").pose().m00());
        // A move of this battle starts the action shot on its Pokémon (8 blocks out, as a giant is in the battle);
        // one of another battle does not reach this client, so the shot stays.
        ClientState.cameraStyle = 1;
        Battles.nextTurn(battle.getBattleId(), "Shelly uses Water Gun!");
        ClientHost.tick();
        class_1297 shelly = drawn.get("Shelly").entity();
        assertEquals(8, distanceToCamera(shelly), 0.01);
        class_3222 c = server.connect("Carol"), d = server.connect("Dave");
        Battles.giveParty(c, team[0]);
        Battles.giveParty(d, team[1]);
        // A separate battle between Carol and Dave. Its move must not move this client's shot.
        var other = (SuccessfulBattleStart) BattleBuilder.INSTANCE.pvp1v1(c, d, null, null, BattleFormat.Companion.getGEN_9_SINGLES(), true, true);
        Battles.nextTurn(other.getBattle().getBattleId(), "Titan uses Vine Whip!");
        ClientHost.tick();
        assertEquals(8, distanceToCamera(shelly), 0.01);
        // A targeted move films its user, not the target named after it, from the side the user turned to.
        Battles.nextTurn(battle.getBattleId(), "Titan uses Vine Whip on Shelly!");
        ClientHost.tick();
        class_1297 titan = drawn.get("Titan").entity();
        assertEquals(8, distanceToCamera(titan), 0.01);
        // The camera is on Shelly's side of Titan.
        assertTrue(cameraToward(titan, shelly) > 0);
        ClientState.cameraStyle = 0;

        Battles.end(battle.getBattleId(), a.method_5667());
        String results = frame();
        // "vs  Bob" with two spaces, as the screen draws it.
        assertTrue(results.contains("VICTORY!") && results.contains("vs  Bob"), results);
        // Out of the arena a giant keeps its size.
        a.method_5814(0, 64, 0);
        b.method_5814(20, 64, 0);
        BattleBuilder.INSTANCE.pvp1v1(a, b, null, null, BattleFormat.Companion.getGEN_9_SINGLES(), true, true);
        List<class_332.DrawnModel> wild = ClientHost.render().getDrawnModels();
        // Both are drawn at scale 1 here, the giant included.
        assertEquals(List.of(1f, 1f), wild.stream().map(m -> m.pose().m00()).toList());
        // With the camera let in there too, a Pokémon facing east is filmed from the east.
        CinematicCamera.wildBattleCameraEnabled = true;
        ClientState.cameraStyle = 1;
        Battles.nextTurn(Battles.battleOf(a).getBattleId(), wild.get(0).entity().method_5477().getString() + " uses Tackle!");
        ClientHost.tick();
        assertTrue(cameraToward(wild.get(0).entity(), wild.get(1).entity()) > 0);
        // Both statics are reset, because later tests in the JVM share them.
        CinematicCamera.wildBattleCameraEnabled = false;
        ClientState.cameraStyle = 0;
    }

    @Test
    void queuedResultsAreShownOneAfterTheOther() {
        MinecraftServer server = start();
        class_3222 a = server.connect("Alice");
        Host.setLocalClient(a);
        // Results that come while another screen is open wait until the client finds none open.
        server.runCommand(a, "battlehub");
        ServerPlayNetworking.send(a, new PostMatchResultsPacket(true, true, "Bob", "Ranked Singles Lv. 50", 16, 1016, 3, 1, 2, 1, 4));
        ServerPlayNetworking.send(a, new PostMatchResultsPacket(false, false, "Carol", "Casual Singles Lv. 50", 0, 0, 0, 1, 0, 0, 0));
        assertFalse(ClientHost.client().field_1755 instanceof PostMatchScreen);
        // 256 is GLFW's Escape key. It closes the shell, and the following tick finds no screen
        // open and shows the first queued result.
        ClientHost.key(256);
        ClientHost.tick();

        assertInstanceOf(PostMatchScreen.class, ClientHost.client().field_1755);
        String first = frame();
        for (String s : List.of("VICTORY!", "vs  Bob", "+16  1016  Elo", "Great Ball", "3 - 1", "#1 / 4")) assertTrue(first.contains(s), s + " in " + first);
        assertFalse(first.contains("Carol"));

        // Escape on the first result brings up the second without waiting for a tick.
        ClientHost.key(256);
        String second = frame();
        for (String s : List.of("DEFEAT", "vs  Carol", "Casual match — no Elo change", "--")) assertTrue(second.contains(s), s + " in " + second);
        assertFalse(second.contains("Ball"));

        int h = ClientHost.client().field_1755.field_22790, w = ClientHost.client().field_1755.field_22789;
        // (h + 170) / 2 is the lower edge of a 170-tall panel centred on h/2. For example, h = 480
        // gives 325, and the click lands 20 above it at 305. With the queue empty, no screen is
        // left.
        ClientHost.click(w / 2, (h + 170) / 2 - 20);
        assertNull(ClientHost.client().field_1755);
    }

    @Test
    void prepOverlayCountsTheOwnMatchOfTheBlock() {
        MinecraftServer server = start();
        class_3222 a = server.connect("Alice");
        Host.setLocalClient(a);
        // Phase 1 holds another pair, both ready, then Alice's match, where she is ready.
        String matches = "[{\"blockId\":\"bloco_fase_1_1\",\"p1\":\"x\",\"p2\":\"y\",\"p1Ready\":true,\"p2Ready\":true},"
                + "{\"blockId\":\"bloco_fase_1_2\",\"p1\":\"" + a.method_5667() + "\",\"p2\":\"z\",\"p1Ready\":true}]";
        // The deadline is a minute ahead, so the block is still open when the overlay draws.
        ServerPlayNetworking.send(a, new SyncBracketPayload(matches, "bloco_fase_1", System.currentTimeMillis() + 60_000));
        String hud = frame();
        // Of the block's two matches only the other pair's is fully ready, because Alice's
        // opponent is not.
        assertTrue(hud.contains("1/2 Ready") && hud.contains("You: Ready"), hud);
        // Empty data clears the static bracket state for later tests.
        ServerPlayNetworking.send(a, new SyncBracketPayload("", "", 0));
    }

    /** Above 0 when the client's camera stands on the target's side of the entity. */
    private static double cameraToward(class_1297 entity, class_1297 target) {
        // Dot product of camera and target offsets from the entity on x and z only. It is positive
        // when they lie under 90° apart.
        class_1297 camera = ClientHost.client().method_1560();
        return (camera.method_23317() - entity.method_23317()) * (target.method_23317() - entity.method_23317())
                + (camera.method_23321() - entity.method_23321()) * (target.method_23321() - entity.method_23321());
    }

    /** Horizontal distance from the entity to the client's camera. */
    private static double distanceToCamera(class_1297 entity) {
        class_1297 camera = ClientHost.client().method_1560();
        // Ignores height: only x and z count.
        return Math.hypot(camera.method_23317() - entity.method_23317(), camera.method_23321() - entity.method_23321());
    }
}
