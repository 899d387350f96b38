// Stand-in for Cobblemon's BattleRegistry: the running battles by id (static, as this mod calls it); starts and closes reach the local client (standin.Battles).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    static void register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
        standin.Battles.toClient(battle);
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return battleId == null ? null : BATTLES.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        for (PokemonBattle battle : BATTLES.values()) {
            for (UUID id : battle.getPlayerUUIDs()) if (id.equals(playerId)) return battle;
        }
        return null;
    }

    /** Ends the battle without a winner (no victory event) and removes it, from the local client too. */
    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
        standin.Battles.closedOnClient(battle);
        if (!battle.getEnded()) battle.end();
    }

    /** Stand-in hook: the running battles. */
    public static Collection<PokemonBattle> getBattles() {
        return new ArrayList<>(BATTLES.values());
    }

    /** Stand-in hook: forgets every battle. */
    public static void clear() {
        BATTLES.clear();
    }
}
