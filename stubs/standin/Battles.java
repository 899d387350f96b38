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
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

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

    public static void nextTurn(UUID battleId) {
        PokemonBattle battle = running(battleId);
        battle.setTurn(battle.getTurn() + 1);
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
