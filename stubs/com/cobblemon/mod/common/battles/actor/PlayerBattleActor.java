// Stand-in for Cobblemon's PlayerBattleActor: only the members this mod calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {

    public PlayerBattleActor(class_3222 player, List<BattlePokemon> pokemonList) {
        super(player.method_5667(), pokemonList);
    }

    @Override
    public Iterable<UUID> getPlayerUUIDs() { return List.of(getUuid()); }
}
