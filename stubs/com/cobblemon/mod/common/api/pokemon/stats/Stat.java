// Stand-in for Cobblemon's Stat: only the members this mod calls.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
