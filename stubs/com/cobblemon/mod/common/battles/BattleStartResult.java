// Stand-in for Cobblemon's BattleStartResult (sealed: SuccessfulBattleStart or ErroredBattleStart).
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {
    BattleStartResult() {
    }
}
