// Stand-in for Cobblemon's PokemonStoreManager: one party per player uuid, kept for the JVM.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667());
    }

    public PlayerPartyStore getParty(UUID playerUuid) {
        return parties.computeIfAbsent(playerUuid, id -> new PlayerPartyStore());
    }

    /** Stand-in hook: forgets every party. */
    public void clear() {
        parties.clear();
    }
}
