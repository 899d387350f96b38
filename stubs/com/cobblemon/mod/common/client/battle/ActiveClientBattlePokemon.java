// Stand-in for Cobblemon's ActiveClientBattlePokemon (one field slot): only the members this mod calls.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    /** Null for an empty slot. */
    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }
}
