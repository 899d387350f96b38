// Stand-in for Cobblemon's BattlePokemon: only the members this mod calls.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;

    /** effectedPokemon is the one fighting: a clone when the battle clones parties, else the original. */
    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
    }

    public Pokemon getOriginalPokemon() { return originalPokemon; }
    public Pokemon getEffectedPokemon() { return effectedPokemon; }
}
