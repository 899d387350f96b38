// Stand-in for Cobblemon's BattleStartResult (sealed: SuccessfulBattleStart or ErroredBattleStart).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BattleStartResult {
    BattleStartResult() {
    }

    public BattleStartResult ifSuccessful(Function1<PokemonBattle, Unit> action) {
        return this;
    }

    public BattleStartResult ifErrored(Function1<ErroredBattleStart, Unit> action) {
        return this;
    }
}
