// Stand-in for Cobblemon's Stats (the permanent stats a nature raises or lowers).
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats implements Stat { HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED }
