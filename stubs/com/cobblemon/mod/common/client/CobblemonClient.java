// Stand-in for Cobblemon's CobblemonClient object: only the members this mod calls.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorageManager storage = new ClientStorageManager();
    private ClientBattle battle;

    private CobblemonClient() {
    }

    public ClientStorageManager getStorage() { return storage; }

    /** Null when the local player is not in a battle. */
    public ClientBattle getBattle() { return battle; }
    public void setBattle(ClientBattle battle) { this.battle = battle; }
}
