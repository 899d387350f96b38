// Stand-in for Cobblemon's BattleType: only the members this mod calls.
package com.cobblemon.mod.common.battles;

public interface BattleType {
    String getName();

    /** Pokémon each actor has on the field at once. */
    int getSlotsPerActor();
}
