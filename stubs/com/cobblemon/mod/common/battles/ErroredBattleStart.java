// Stand-in for Cobblemon's ErroredBattleStart: a battle that was refused.
package com.cobblemon.mod.common.battles;

public final class ErroredBattleStart extends BattleStartResult {
}
