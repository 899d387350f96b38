// Stand-in for Cobblemon's BattleStartError: why a battle could not start, and for which player.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public final class BattleStartError {
    private final String reason;
    private final UUID playerUuid;

    private BattleStartError(String reason, UUID playerUuid) {
        this.reason = reason;
        this.playerUuid = playerUuid;
    }

    public static BattleStartError alreadyInBattle(UUID playerUuid) { return new BattleStartError("already_in_battle", playerUuid); }

    public static BattleStartError insufficientPokemon(UUID playerUuid) { return new BattleStartError("insufficient_pokemon", playerUuid); }

    public String getReason() { return reason; }
    public UUID getPlayerUuid() { return playerUuid; }

    @Override
    public String toString() { return reason + "(" + playerUuid + ")"; }
}
