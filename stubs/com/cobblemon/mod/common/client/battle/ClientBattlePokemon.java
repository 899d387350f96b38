// Stand-in for Cobblemon's ClientBattlePokemon: only the members this mod calls.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public class ClientBattlePokemon {
    private final UUID uuid;

    public ClientBattlePokemon(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
}
