// Stand-in driver for Cobblemon battles: tests and the example end battles, make Pokémon and parties through it.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;

public final class Battles {
    private Battles() {
    }

    /** A Pokémon at full health; types, when given, are set on its species (first primary, second secondary). */
    public static Pokemon pokemon(String species, int level, String... types) {
        Species s = PokemonSpecies.INSTANCE.getByName(species);
        if (types.length > 0) {
            s.setTypes(ElementalTypes.INSTANCE.get(types[0]), types.length > 1 ? ElementalTypes.INSTANCE.get(types[1]) : null);
        }
        Pokemon p = new Pokemon();
        p.setSpecies(s);
        p.setLevel(level);
        p.heal();
        return p;
    }

    /** Replaces the player's party with the team, in slot order. */
    public static PlayerPartyStore giveParty(class_3222 player, Pokemon... team) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        party.clearParty();
        for (Pokemon p : team) party.add(p);
        return party;
    }

    public static PokemonBattle battleOf(class_3222 player) {
        return BattleRegistry.getBattleByParticipatingPlayer(player);
    }

    /** The next turn; its log lines (e.g. "Squirtle used Water Gun!") reach the local client's battle log when it is in this battle. */
    public static void nextTurn(UUID battleId, String... log) {
        PokemonBattle battle = running(battleId);
        battle.setTurn(battle.getTurn() + 1);
        ClientBattle client = CobblemonClient.INSTANCE.getBattle();
        if (log.length > 0 && client != null && client.getBattleId().equals(battleId)) {
            client.getMessages().add(Arrays.stream(log).map(line -> class_2561.method_43470(line).method_30937()).toList());
        }
    }

    /**
     * When the local client's player fights in the battle (BattleRegistry calls this as it starts, Host for a new client player):
     * the client gets the battle, one side per actor, and each actor's active Pokémon (1, 2 or 3 by the format) are sent out
     * into the client world at their trainer's place, named in the client battle by their entity's uuid.
     */
    public static void toClient(PokemonBattle battle) {
        class_3222 local = Host.getLocalClient();
        class_638 world = ClientHost.client().field_1687;
        if (battle == null || local == null || world == null || battleOf(local) != battle) return;
        int slots = switch (battle.getFormat().getBattleType().getName()) {
            case "doubles" -> 2;
            case "triples" -> 3;
            default -> 1;
        };
        ClientBattle client = new ClientBattle(battle.getBattleId());
        int side = 0;
        for (BattleActor actor : battle.getActors()) {
            ClientBattleActor clientActor = new ClientBattleActor();
            client.getSides()[side++].getActors().add(clientActor);
            class_3222 trainer = local.method_5682().method_3760().method_14602(actor.getUuid());
            List<BattlePokemon> team = actor.getPokemonList();
            for (int slot = 0; slot < Math.min(slots, team.size()); slot++) {
                PokemonEntity entity = new PokemonEntity(world, team.get(slot).getEffectedPokemon());
                entity.setBattleId(battle.getBattleId());
                if (trainer != null) entity.method_5814(trainer.method_23317() + 2 * slot, trainer.method_23318(), trainer.method_23321());
                world.method_53875(entity);
                clientActor.getActivePokemon().add(new ActiveClientBattlePokemon(new ClientBattlePokemon(entity.method_5667())));
            }
        }
        CobblemonClient.INSTANCE.setBattle(client);
    }

    /** BattleRegistry calls this as the battle closes: a client in it loses the battle and its Pokémon leave the client world. */
    public static void closedOnClient(PokemonBattle battle) {
        ClientBattle client = CobblemonClient.INSTANCE.getBattle();
        if (client == null || !client.getBattleId().equals(battle.getBattleId())) return;
        CobblemonClient.INSTANCE.setBattle(null);
        class_638 world = ClientHost.client().field_1687;
        if (world == null) return;
        for (class_1297 e : world.method_18112()) {
            if (e instanceof PokemonEntity p && battle.getBattleId().equals(p.getBattleId())) p.method_31472();
        }
    }

    /**
     * Ends the battle: the actor holding winnerPlayerUuid wins (none when it is null).
     * Marks it ended, fires BATTLE_VICTORY, then removes it from the registry.
     */
    public static void end(UUID battleId, UUID winnerPlayerUuid) {
        PokemonBattle battle = running(battleId);
        List<BattleActor> winners = new ArrayList<>();
        for (BattleActor actor : battle.getActors()) {
            for (UUID id : actor.getPlayerUUIDs()) if (id.equals(winnerPlayerUuid)) winners.add(actor);
        }
        battle.setEnded(true);
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, winners));
        BattleRegistry.closeBattle(battle);
    }

    /** The player runs: fires BATTLE_FLED, then, in a PvP battle still running, the other player wins. */
    public static void flee(UUID battleId, UUID playerUuid) {
        PokemonBattle battle = running(battleId);
        PlayerBattleActor fleeing = null;
        UUID other = null;
        for (BattleActor actor : battle.getActors()) {
            if (actor.getUuid().equals(playerUuid)) fleeing = (PlayerBattleActor) actor;
            else other = actor.getUuid();
        }
        if (fleeing == null) throw new IllegalArgumentException("Player " + playerUuid + " is not in battle " + battleId);
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(battle, fleeing));
        if (!battle.getEnded() && battle.isPvP() && BattleRegistry.getBattle(battleId) != null) end(battleId, other);
    }

    /** A wild Pokémon entity about to spawn at the position; true when no POKEMON_ENTITY_SPAWN listener cancelled it. */
    public static boolean spawnWild(class_3218 world, double x, double y, double z) {
        PokemonEntity entity = new PokemonEntity(world, pokemon("rattata", 5));
        entity.method_5814(x, y, z);
        SpawnEvent<PokemonEntity> event = new SpawnEvent<>(entity);
        CobblemonEvents.POKEMON_ENTITY_SPAWN.emit(event);
        return !event.isCanceled();
    }

    /** Clears battles, parties, species, event subscribers and the client-side Cobblemon state. */
    public static void reset() {
        BattleRegistry.clear();
        Cobblemon.INSTANCE.getStorage().clear();
        PokemonSpecies.INSTANCE.clear();
        CobblemonEvents.clearAll();
        CobblemonClient.INSTANCE.setBattle(null);
    }

    private static PokemonBattle running(UUID battleId) {
        PokemonBattle battle = BattleRegistry.getBattle(battleId);
        if (battle == null) throw new IllegalArgumentException("No running battle " + battleId);
        return battle;
    }
}
