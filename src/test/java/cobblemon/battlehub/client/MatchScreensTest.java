package cobblemon.battlehub.client;

import static org.junit.jupiter.api.Assertions.*;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Battles;
import standin.ClientHost;
import standin.Host;

/** The client side of a match: queue overlay, intro and lead choice, post-match screens, the mixins. */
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
        Battles.giveParty(a, team);
        Battles.giveParty(b, team.clone());

        Host.setLocalClient(a);
        ClientPlayNetworking.send(new JoinQueuePacket("singles_ranked", false));
        assertTrue(frame().contains("Searching Ranked Match..."));
        assertTrue(QueueStatusOverlay.getInstance().isRankedQueue());
        Host.setLocalClient(b);
        ClientPlayNetworking.send(new JoinQueuePacket("singles_ranked", false));
        Host.setLocalClient(a);
        server.tick();

        String matchFound = frame();
        assertTrue(matchFound.contains("MATCH FOUND!") && matchFound.contains("vs Bob"), matchFound);
        assertFalse(QueueStatusOverlay.getInstance().isVisible());
        assertInstanceOf(CinematicIntroScreen.class, ClientHost.client().field_1755);
        ClientHost.tick(70);
        assertInstanceOf(BattleLeadPreviewScreen.class, ClientHost.client().field_1755);
        String leads = frame();
        assertTrue(leads.contains("Alice (You)") && leads.contains("Bob (Opponent)") && leads.contains("Squirtle"), leads);
        Host.setLocalClient(b);
        ClientPlayNetworking.send(new SelectArenaLeadPacket(0));
        Host.setLocalClient(a);

        // Slot 2 of the own column (left of centre), then the confirm button under the rows.
        int h = ClientHost.client().field_1755.field_22790, w = ClientHost.client().field_1755.field_22789;
        ClientHost.click(w / 2 - 100, h / 2 - 80 + 2 * 26 + 5);
        assertEquals(List.of(2), BattleTransitionOverlay.getInstance().getSelectedOwnSlots());
        ClientHost.click(w / 2, BattleTransitionOverlay.getConfirmButtonY(h) + 5);
        PokemonBattle battle = Battles.battleOf(a);
        assertEquals("Squirtle", battle.getActors().iterator().next().getPokemonList().get(0).getOriginalPokemon().getSpecies().getName());

        // The battle start ends the transition, so the lead screen is gone when the results come.
        ClientHost.tick();
        Battles.end(battle.getBattleId(), a.method_5667());
        String results = frame();
        assertTrue(results.contains("VICTORY!") && results.contains("vs  Bob"), results);
    }

    @Test
    void queuedResultsAreShownOneAfterTheOther() {
        MinecraftServer server = start();
        class_3222 a = server.connect("Alice");
        Host.setLocalClient(a);
        ServerPlayNetworking.send(a, new PostMatchResultsPacket(true, true, "Bob", "Ranked Singles Lv. 50", 16, 1016, 3, 1, 2, 1, 4));
        ServerPlayNetworking.send(a, new PostMatchResultsPacket(false, false, "Carol", "Casual Singles Lv. 50", 0, 0, 0, 1, 0, 0, 0));

        assertInstanceOf(PostMatchScreen.class, ClientHost.client().field_1755);
        String first = frame();
        for (String s : List.of("VICTORY!", "vs  Bob", "+16  1016  Elo", "Great Ball", "3 - 1", "#1 / 4")) assertTrue(first.contains(s), s + " in " + first);
        assertFalse(first.contains("Carol"));

        ClientHost.key(256);
        String second = frame();
        for (String s : List.of("DEFEAT", "vs  Carol", "Casual match — no Elo change", "--")) assertTrue(second.contains(s), s + " in " + second);
        assertFalse(second.contains("Ball"));

        int h = ClientHost.client().field_1755.field_22790, w = ClientHost.client().field_1755.field_22789;
        ClientHost.click(w / 2, (h + 170) / 2 - 20);
        assertNull(ClientHost.client().field_1755);
    }

    @Test
    void mixinHandlersActOnTheCurrentBattleOnly() throws Exception {
        Host.reset();
        ClientHost.setPlayer("Ash", UUID.randomUUID());
        Map<String, Object> mixins = new HashMap<>();
        try (var in = getClass().getResourceAsStream("/cobblemon_battlehub.mixins.json")) {
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var name : config.getAsJsonArray("client")) {
                Class<?> type = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
                mixins.put(type.getSimpleName(), type.getDeclaredConstructor().newInstance());
            }
        }

        // A move line naming a Pokémon of the current battle aims the action camera at it; one of
        // another battle is ignored.
        class_638 world = ClientHost.client().field_1687;
        ClientBattle battle = new ClientBattle(UUID.randomUUID());
        CobblemonClient.INSTANCE.setBattle(battle);
        PokemonEntity ours = entity(world, "Blaze", battle.getBattleId());
        PokemonEntity stranger = entity(world, "Sparky", UUID.randomUUID());
        Object actionMixin = mixins.get("BattleActionPacketMixin");
        Method onMessage = actionMixin.getClass().getDeclaredMethod("onMessageAdded", Iterable.class, CallbackInfo.class);
        onMessage.setAccessible(true);
        Field attacker = CinematicCamera.class.getDeclaredField("currentAttacker");
        attacker.setAccessible(true);
        onMessage.invoke(actionMixin, List.of(line("Blaze used Ember!")), new CallbackInfo("add", false));
        assertSame(ours, attacker.get(null));
        // Another attacker would cut the running shot short, so staying on ours shows it was skipped.
        onMessage.invoke(actionMixin, List.of(line("Sparky used Thunderbolt!")), new CallbackInfo("add", false));
        assertSame(ours, attacker.get(null));
        CobblemonClient.INSTANCE.setBattle(null);

        // A giant is halved only while an arena battle is active; a plain Pokémon never is.
        Object rendererMixin = mixins.get("PokemonRendererMixin");
        Method shrink = rendererMixin.getClass().getDeclaredMethod("arena_shrinkDynamax", PokemonEntity.class, class_4587.class, float.class, CallbackInfo.class);
        shrink.setAccessible(true);
        PokemonEntity giant = entity(world, "Titan", null);
        giant.getPokemon().getAspects().add("gmax");
        class_4587 outside = new class_4587();
        shrink.invoke(rendererMixin, giant, outside, 0f, new CallbackInfo("scale", false));
        assertEquals(1f, outside.method_23760().method_23761().m00());
        BattleClientState.markTransitionStarted(200, 0, 0, 0);
        class_4587 inArena = new class_4587();
        class_4587 plain = new class_4587();
        shrink.invoke(rendererMixin, giant, inArena, 0f, new CallbackInfo("scale", false));
        shrink.invoke(rendererMixin, stranger, plain, 0f, new CallbackInfo("scale", false));
        BattleClientState.syncFromServer(0, -1);
        assertEquals(0.5f, inArena.method_23760().method_23761().m00());
        assertEquals(1f, plain.method_23760().method_23761().m00());
    }

    private static PokemonEntity entity(class_638 world, String nickname, UUID battleId) {
        Pokemon pokemon = Battles.pokemon("pikachu", 50);
        pokemon.setNickname(class_2561.method_43470(nickname));
        PokemonEntity entity = new PokemonEntity(world, pokemon);
        entity.setBattleId(battleId);
        world.method_53875(entity);
        return entity;
    }

    private static class_5481 line(String text) {
        return visitor -> text.codePoints().allMatch(cp -> visitor.accept(0, class_2583.field_24360, cp));
    }
}
