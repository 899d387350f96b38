// Stand-in for Cobblemon's BattleType: only the members this mod calls.
package com.cobblemon.mod.common.battles;

public interface BattleType {
    String getName();
}
