// Stand-in for Cobblemon's PokemonItem (the item showing a Pokémon's model): only the members this mod calls.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class PokemonItem {
    private PokemonItem() {
    }

    /** A stack of the cobblemon:pokemon_model item; the stand-in keeps no model data on it. */
    public static class_1799 from(Pokemon pokemon, int count) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pokemon_model")), count);
    }
}
