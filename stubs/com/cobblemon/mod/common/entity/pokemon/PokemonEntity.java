// Stand-in for Cobblemon's PokemonEntity: only the members this mod calls.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    /** getName: the Pokémon's nickname, else its species name (the battle log names it so). */
    @Override
    public class_2561 method_5477() { return pokemon.getNickname() != null ? pokemon.getNickname() : pokemon.getSpecies().getTranslatedName(); }

    /** Null for a Pokémon that is not sent out in a battle. */
    public UUID getBattleId() { return battleId; }
    public void setBattleId(UUID battleId) { this.battleId = battleId; }
}
